/*
 * Lets a subclass supply four proxy collections, for settings features, settings values, settings
 * search and daily statistics, and initConfig passes each one that is not null to the singleton of
 * its matching manager. Each manager gets the collection object that the subclass returned.
 */
package com.coloros.common

import android.content.Context

import androidx.collection.ArraySet

import com.coloros.common.settings.feature.AbsSettingsFeatureProxy
import com.coloros.common.settings.feature.SettingsFeatureProxyManager
import com.coloros.common.settings.search.AbsSettingsSearchProxy
import com.coloros.common.settings.search.SettingsSearchProxyManager
import com.coloros.common.settingsvalue.AbsSettingsValueProxy
import com.coloros.common.settingsvalue.SettingsValueProxyManager
import com.coloros.common.statistic.AbsDailyStatisticProxy
import com.coloros.common.statistic.DailyStatisticProxyManager

/**
 * 配置类
 * 子类需实现对应的方法返回配置类
 */
abstract class ProxyConfig {

    /**
     * 初始化
     *
     * @param context 上下文
     */
    open fun initConfig(context: Context) {
        // A null return skips that manager's init call, while an empty collection is still passed
        // on. The four groups are set up in this fixed order, and a subclass that overrides this
        // method without calling super leaves all four managers uninitialised.
        initSettingsFeatureProxy()?.apply {
            SettingsFeatureProxyManager.getInstance().init(this)
        }
        initSettingsValueProxy()?.apply {
            SettingsValueProxyManager.getInstance().init(this)
        }
        initSettingsSearchProxy()?.apply {
            SettingsSearchProxyManager.getInstance().init(this)
        }
        initDailyStatisticProxy()?.apply {
            DailyStatisticProxyManager.getInstance().init(this)
        }
    }

    /**
     * 初始化SettingsFeatureProxy
     */
    abstract fun initSettingsFeatureProxy(): ArrayList<AbsSettingsFeatureProxy>?

    /**
     * 初始化AbsSettingsValueProxy
     */
    abstract fun initSettingsValueProxy(): ArraySet<AbsSettingsValueProxy>?

    /**
     * 初始化AbsSettingsSearchProxy
     */
    abstract fun initSettingsSearchProxy(): ArrayList<AbsSettingsSearchProxy>?

    /**
     * 初始化AbsDailyStatisticProxy
     */
    abstract fun initDailyStatisticProxy(): ArraySet<AbsDailyStatisticProxy>?
}
