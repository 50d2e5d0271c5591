package com.android.launcher3.model.data;

import android.os.UserHandle;

/**
 * Represents a package: its label and icon, as shown for its widgets in the picker.
 */
public class PackageItemInfo extends ItemInfoWithIcon {

    /** The package name of the item. */
    public final String packageName;

    public PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }

    public PackageItemInfo(String packageName, UserHandle user) {
        this.packageName = packageName;
        this.user = user;
    }

    public PackageItemInfo(PackageItemInfo copy) {
        this.packageName = copy.packageName;
        this.title = copy.title;
        this.bitmap = copy.bitmap;
        this.user = copy.user;
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " packageName=" + packageName;
    }

    @Override
    public PackageItemInfo clone() {
        return new PackageItemInfo(this);
    }
}
