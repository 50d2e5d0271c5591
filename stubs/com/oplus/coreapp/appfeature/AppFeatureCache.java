// Stand-in for the vendor app feature SDK's cache modes.
package com.oplus.coreapp.appfeature;

public class AppFeatureCache {
    public enum CACHE_MODE {
        /** Answer from the values cached when the cache was enabled. */
        CACHE_ONLY,
        /** Ask the provider each time. */
        NO_CACHE
    }
}
