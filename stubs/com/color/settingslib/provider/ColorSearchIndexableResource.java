// Stand-in for the vendor Settings library's ColorSearchIndexableResource: the framework's
// SearchIndexableResource.
package com.color.settingslib.provider;

import android.provider.SearchIndexableResource;

public class ColorSearchIndexableResource extends SearchIndexableResource {

    public ColorSearchIndexableResource(int rank, int xmlResId, String className, int iconResId) {
        super(rank, xmlResId, className, iconResId);
    }
}
