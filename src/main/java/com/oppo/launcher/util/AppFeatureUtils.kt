/*
 * Answers launcher feature questions by querying keyed features through the inherited
 * AppFeatureProviderUtils helpers with the application content resolver. init must run first: it
 * stores the context that every getter reads and registers the key list with the feature cache in
 * CACHE_ONLY mode. A getter used before init fails on the uninitialized lateinit field. Most
 * getters return isFeatureSupport for one key, the nav-state and ad-region getters read a string
 * value instead, and each getter queries again on every access rather than keeping its own copy.
 */
package com.oppo.launcher.util

import android.content.Context
import com.oplus.coreapp.appfeature.AppFeatureCache
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object AppFeatureUtils: AppFeatureProviderUtils() {

    /**
     * Holds the application context rather than the caller's, so the singleton never keeps an
     * Activity or other short-lived context reachable.
     */
    private lateinit var appContext: Context

    private const val FEATURE_DEFAULT_DRAWER_MODE = "com.oppo.launcher.DEFAULT_DRAWER_MODE"
    private const val FEATURE_LAYOUT_MYOPPO_INFOLDER = "com.oppo.launcher.LAYOUT_MYOPPO_INFOLDER"
    private const val FEATURE_COTA_TMOBILE_CUSTOM = "com.oppo.launcher.TMOBILE_CUSTOM"
    private const val FEATURE_OVERLAY_DISABLED = "com.oppo.launcher.OVERLAY_DISABLED"
    private const val FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF = "com.oppo.launcher.DEFAULT_ADD_TO_WORKSPACE_OFF"
    private const val FEATURE_OVERLAY_GOOGLE_DISCOVER = "com.oppo.launcher.OVERLAY_GOOGLE_DISCOVER"

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext

        // Lists the key of every getter below, including the keys declared at the bottom of the
        // object; a getter whose key is left out of this list would query a key that was never
        // passed to enableAppFeatureCache.
        val features = listOf(
            FEATURE_OVERLAY_GOOGLE_DISCOVER,
            FEATURE_DEFAULT_DRAWER_MODE,
            FEATURE_LOAD_POSITION_ITEMS_ONLY,
            FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF,
            FEATURE_CUSTOMIZE_SEARCH_BOX_DISABLED,
            FEATURE_OVERLAY_DISABLED,
            FEATURE_CMCC_CUSTOM,
            FEATURE_CN_VERSION,
            FEATURE_COTA_TMOBILE_CUSTOM,
            FEATURE_COMPANY_CUSTOM_DEFINE_VERSION,
            FEATURE_LAYOUT_MYOPPO_INFOLDER,
            FEATURE_LOW_GAUSSIAN_BLUR,
            FEATURE_DEFAULT_NAV_STATE_STRING,
            FEATURE_FAST_CLEAR_FOR_CAMERA,
            FEATURE_RM_AD_REGION,
            FEATURE_BROWSER_WIDGET_BURIED_POINT,
            FEATURE_RM_DISABLE_ADD_BROWSER_WIDGET_WHEN_OTA
        )
        enableAppFeatureCache(appContext.contentResolver, features, AppFeatureCache.CACHE_MODE.CACHE_ONLY)
    }

    val isDefaultDrawerMode: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_DEFAULT_DRAWER_MODE)

    val isSupportGoogleOverlay: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_OVERLAY_GOOGLE_DISCOVER)

    val isOverlayDisabled: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_OVERLAY_DISABLED)

    val isLoadPositionItemsOnly: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_LOAD_POSITION_ITEMS_ONLY)

    /**
     * Inverted, because the feature switches the option off: when the OFF feature is not
     * supported, this returns true.
     */
    val isDefaultAddToWorkspace: Boolean
        get() = !isFeatureSupport(appContext.contentResolver, FEATURE_DEFAULT_ADD_TO_WORKSPACE_OFF)

    val isCmccCustom: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_CMCC_CUSTOM)

    val isCustomizeSearchBoxDisabled: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_CUSTOMIZE_SEARCH_BOX_DISABLED)

    val isDefaultCNVersion: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_CN_VERSION)

    val isLayoutMyOppoInFolder: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_LAYOUT_MYOPPO_INFOLDER)

    val isTmobileCustom: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_COTA_TMOBILE_CUSTOM)

    val isCompanyWebCustomizeVersion: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_COMPANY_CUSTOM_DEFINE_VERSION)

    /**
     * 是否支持系统模糊变低
     */
    val isLowGaussianBlur: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_LOW_GAUSSIAN_BLUR)

    /**
     * The fallback is also virtualkey, so a device with no value for the nav-state key counts as
     * using virtual keys, and any other stored string gives false.
     */
    val isDefaultNavVirtualKey: Boolean
        get() = "virtualkey" == getString(appContext.contentResolver, FEATURE_DEFAULT_NAV_STATE_STRING, "virtualkey")

    val isFastClearForCamera: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_FAST_CLEAR_FOR_CAMERA)

    /**
     * RLM广告地区
     */
    val rLMAdRegion: String
        get() = getString(appContext.contentResolver, FEATURE_RM_AD_REGION, "")

    /**
     * 浏览器组件埋点
     */
    val isBrowserWidgetBuriedPoint: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_BROWSER_WIDGET_BURIED_POINT)

    /**
     * 系统升级过程中不添加浏览器组件到桌面
     */
    val isDisableAddBrowserWidgetWhenOTA: Boolean
        get() = isFeatureSupport(appContext.contentResolver, FEATURE_RM_DISABLE_ADD_BROWSER_WIDGET_WHEN_OTA)

    /**
     * These are compile-time constants, so init and the getters can use them even though they are
     * declared after them.
     */
    private const val FEATURE_CN_VERSION = "com.oppo.launcher.CN_VERSION"
    private const val FEATURE_CMCC_CUSTOM = "com.oppo.launcher.CMCC_CUSTOM"
    private const val FEATURE_LOAD_POSITION_ITEMS_ONLY = "com.oppo.launcher.LOAD_POSITION_ITEMS_ONLY"
    private const val FEATURE_CUSTOMIZE_SEARCH_BOX_DISABLED = "com.oplus.searchbox.disable"
    private const val FEATURE_COMPANY_CUSTOM_DEFINE_VERSION = "com.android.settings.custom_define_version"
    private const val FEATURE_LOW_GAUSSIAN_BLUR = "com.oppo.launcher.LOW_GAUSSIAN_BLUR"
    private const val FEATURE_DEFAULT_NAV_STATE_STRING = "com.android.systemui.default_nav_state"
    private const val DEFAULT_NAV_STATE_VIRTUAL_KEY = "virtualkey"
    private const val FEATURE_FAST_CLEAR_FOR_CAMERA = "athena.fastclear.from.launcher"
    private const val FEATURE_RM_AD_REGION = "com.oppo.launcher.ad_region"
    private const val FEATURE_BROWSER_WIDGET_BURIED_POINT = "com.oppo.launcher.browser_widget_buried_point"
    private const val FEATURE_RM_DISABLE_ADD_BROWSER_WIDGET_WHEN_OTA = "com.android.launcher.disable_add_browser_widget_when_ota_R"
}
