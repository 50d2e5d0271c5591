package com.coloros.common.settings.search

/**
 * This is used to operate the {AbsSettingsSearchProxy} which is related to search system.
 */
class SettingsSearchProxyManager private constructor() {

    private val mProxies = ArrayList<AbsSettingsSearchProxy>()

    /**
     * Init all of proxy with {AbsSettingsSearchProxy}.
     */
    fun init(proxies: ArrayList<AbsSettingsSearchProxy>) {
        // Appends without clearing, so a second init duplicates every proxy and its search rows.
        mProxies.addAll(proxies)
    }

    /**
     * Gets the size of all of proxies.
     */
    fun getDataSize(): Int {
        return mProxies.size
    }

    fun getProxies(): MutableList<AbsSettingsSearchProxy> {
        // Returns the backing list itself, so changes made by callers alter what the provider
        // reports.
        return mProxies
    }

    /**
     * Gets the specific proxy with {@param index}.
     */
    fun getProxy(index: Int): AbsSettingsSearchProxy {
        // Throws IndexOutOfBoundsException for an index outside 0 until getDataSize().
        return mProxies[index]
    }

    companion object {
        private const val TAG = "SettingsSearchProxyManager"
        @Volatile
        private var sInstance: SettingsSearchProxyManager? = null

        /**
         * Gets the instance.
         */
        fun getInstance(): SettingsSearchProxyManager {
            // Double-checked locking. Because the field is volatile, threads that skip the lock
            // see the constructed instance.
            if (sInstance == null) {
                synchronized(SettingsSearchProxyManager::class.java) {
                    if (sInstance == null) {
                        sInstance = SettingsSearchProxyManager()
                    }
                }
            }
            return sInstance!!
        }
    }
}
