// Stand-in for the vendor app feature SDK: reads the features that the system's app feature
// provider (a content provider of the system's config manager) declares for this app, each with
// an optional string parameter. Where no provider is installed, no feature is declared.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppFeatureProviderUtils {
    public static final String AUTHORITY = "com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/app_feature");
    public static final String COLUMN_FEATURE_NAME = "featurename";
    public static final String COLUMN_PARAMETERS = "parameters";

    /** Feature name -> its parameters ("" when it has none); absent when not declared. */
    private final Map<String, String> mCache = new HashMap<>();
    private boolean mCacheOnly;

    public void enableAppFeatureCache(ContentResolver resolver, List<String> features, AppFeatureCache.CACHE_MODE mode) {
        synchronized (mCache) {
            mCache.clear();
            for (String feature : features) {
                String value = query(resolver, feature);
                if (value != null) {
                    mCache.put(feature, value);
                }
            }
            mCacheOnly = mode == AppFeatureCache.CACHE_MODE.CACHE_ONLY;
        }
    }

    public boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return read(resolver, feature) != null;
    }

    public String getString(ContentResolver resolver, String feature, String defaultValue) {
        String value = read(resolver, feature);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private String read(ContentResolver resolver, String feature) {
        synchronized (mCache) {
            if (mCacheOnly) {
                return mCache.get(feature);
            }
        }
        return query(resolver, feature);
    }

    private static String query(ContentResolver resolver, String feature) {
        try (Cursor cursor = resolver.query(CONTENT_URI, new String[] {COLUMN_PARAMETERS},
                COLUMN_FEATURE_NAME + "=?", new String[] {feature}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String parameters = cursor.getString(0);
                return parameters == null ? "" : parameters;
            }
        } catch (RuntimeException e) {
            // No provider answers: the feature is not declared.
        }
        return null;
    }
}
