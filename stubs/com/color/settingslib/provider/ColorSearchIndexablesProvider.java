// Stand-in for the vendor Settings library's ColorSearchIndexablesProvider: the framework's
// SearchIndexablesProvider, which answers the Settings search's queries for this app's screens.
package com.color.settingslib.provider;

import android.provider.SearchIndexablesProvider;

public abstract class ColorSearchIndexablesProvider extends SearchIndexablesProvider {
}
