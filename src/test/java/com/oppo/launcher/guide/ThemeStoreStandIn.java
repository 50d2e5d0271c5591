/*
 * Registered under AUTHORITY by AppGuideTest, this provider answers the guide query through call.
 * Through openFile it writes and returns the card image that the key_image_uri value names.
 */
package com.oppo.launcher.guide;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the theme store for the app guide: its provider answers the launcher's guide query with a
 * summary and the URI of a card image, and serves that image.
 */
public class ThemeStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.heytap.themestore.appguide";
    public static final String SUMMARY = "New themes every week";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Only method_getAppGuideInfo for the theme store's package gets data; any other method or
        // package gets an empty Bundle. extras is read without a null check, so a matching call
        // must pass it.
        if ("method_getAppGuideInfo".equals(method)
                && "com.heytap.themestore".equals(extras.getString("key_package_name"))) {
            result.putBoolean("key_enabled", true);
            result.putString("key_summary", SUMMARY);
            // The URI points back at this provider, so loading the card calls openFile with last
            // path segment card.png.
            result.putString("key_image_uri", "content://" + AUTHORITY + "/card.png");
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Each open writes a fresh cache file named by the URI's last path segment, replacing any
        // earlier copy, then opens it read-only.
        File card = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        // A 120 by 80 bitmap filled with one colour. PNG is lossless, so the quality of 100 is
        // ignored.
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(card)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The IOException is wrapped because FileNotFoundException is the only checked
            // exception openFile declares.
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/png, matching the card that openFile serves.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
