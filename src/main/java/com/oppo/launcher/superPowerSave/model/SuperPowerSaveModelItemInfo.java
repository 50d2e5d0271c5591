/*
 * Converts one grid cell between three forms: JSON for the preferences, which is the white-list
 * JSON plus the title, and a Parcel. Writing and reading each form use the same keys or field
 * order, so any change to one side must be matched on the other. Reading white-list JSON returns
 * null when there is no package; the other keys fall back to -1 for the cells, null for the class
 * and 0 for the user.
 */
package com.oppo.launcher.superPowerSave.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * One stored cell of the super power save grid: the app (package, class, user) placed at
 * (cellX, cellY). It is kept in the launcher preferences as JSON (toJsonForSharePrefs), handed to
 * the app picker as a Parcelable, and backed up in the white-list JSON (toJsonForWhiteList).
 * Older versions stored it as a serialized object, hence Serializable.
 */
public class SuperPowerSaveModelItemInfo implements Serializable, Parcelable {
    /**
     * Serialization compares this number with the stored object's; if they differ, reading the
     * object fails.
     */
    private static final long serialVersionUID = 1L;

    private static final String KEY_CELL_X = "cellX";
    private static final String KEY_CELL_Y = "cellY";
    private static final String KEY_PACKAGE = "packageName";
    private static final String KEY_CLASS = "className";
    private static final String KEY_USER = "userIdentifier";
    private static final String KEY_TITLE = "title";

    public int cellX = -1;
    public int cellY = -1;
    public String packageName;
    public String className;
    public int userIdentifier;
    public CharSequence title;

    public SuperPowerSaveModelItemInfo() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; the title comes back as a
     * String.
     */
    private SuperPowerSaveModelItemInfo(Parcel in) {
        cellX = in.readInt();
        cellY = in.readInt();
        packageName = in.readString();
        className = in.readString();
        userIdentifier = in.readInt();
        title = in.readString();
    }

    /**
     * Builds on the white-list form and adds the title only when one is set, so otherwise the key
     * is absent rather than null.
     */
    public JsonObject toJsonForSharePrefs() {
        JsonObject json = toJsonForWhiteList();
        if (title != null) {
            json.addProperty(KEY_TITLE, title.toString());
        }
        return json;
    }

    public static SuperPowerSaveModelItemInfo parseForSharePrefs(JsonObject json) {
        // A null from parseForWhiteList passes through, so an entry with no package yields null
        // whether or not it has a title.
        SuperPowerSaveModelItemInfo info = parseForWhiteList(json);
        if (info != null && json.has(KEY_TITLE)) {
            info.title = json.get(KEY_TITLE).getAsString();
        }
        return info;
    }

    /** The cell and app, without the title, which follows the device's language. */
    public JsonObject toJsonForWhiteList() {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_CELL_X, cellX);
        json.addProperty(KEY_CELL_Y, cellY);
        json.addProperty(KEY_PACKAGE, packageName);
        json.addProperty(KEY_CLASS, className);
        json.addProperty(KEY_USER, userIdentifier);
        return json;
    }

    /** Null when the object names no package. */
    public static SuperPowerSaveModelItemInfo parseForWhiteList(JsonObject json) {
        JsonElement pkg = json.get(KEY_PACKAGE);
        if (pkg == null || pkg.isJsonNull()) {
            return null;
        }
        SuperPowerSaveModelItemInfo info = new SuperPowerSaveModelItemInfo();
        info.packageName = pkg.getAsString();
        // A missing or JSON-null class name becomes null.
        info.className = json.has(KEY_CLASS) && !json.get(KEY_CLASS).isJsonNull()
                ? json.get(KEY_CLASS).getAsString() : null;
        info.cellX = json.has(KEY_CELL_X) ? json.get(KEY_CELL_X).getAsInt() : -1;
        info.cellY = json.has(KEY_CELL_Y) ? json.get(KEY_CELL_Y).getAsInt() : -1;
        info.userIdentifier = json.has(KEY_USER) ? json.get(KEY_USER).getAsInt() : 0;
        return info;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cellX);
        dest.writeInt(cellY);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeInt(userIdentifier);
        // writeString accepts null, so a missing title stays null after createFromParcel.
        dest.writeString(title == null ? null : title.toString());
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild items from a Parcel and newArray to make
     * arrays of them.
     */
    public static final Creator<SuperPowerSaveModelItemInfo> CREATOR = new Creator<SuperPowerSaveModelItemInfo>() {
        @Override
        public SuperPowerSaveModelItemInfo createFromParcel(Parcel in) {
            return new SuperPowerSaveModelItemInfo(in);
        }

        @Override
        public SuperPowerSaveModelItemInfo[] newArray(int size) {
            return new SuperPowerSaveModelItemInfo[size];
        }
    };

    @Override
    public String toString() {
        // The title is left out.
        return "SuperPowerSaveModelItemInfo{" + cellX + "," + cellY + " " + packageName + "/"
                + className + " user=" + userIdentifier + "}";
    }
}
