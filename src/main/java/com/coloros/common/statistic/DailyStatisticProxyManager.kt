/*
 * Singleton that runs every registered AbsDailyStatisticProxy when the calendar day has moved
 * forward since the last check. A check runs once at registration and again on each date-changed
 * broadcast. It compares the time stored in private SharedPreferences with the current time by
 * year and day of year, then saves the current time.
 */
package com.coloros.common.statistic

import android.content.Context
import android.content.Intent

import androidx.collection.ArraySet

import java.util.Calendar
import java.util.function.Supplier

class DailyStatisticProxyManager private constructor() {

    companion object {
        private const val SP_NAME = "DAILY_STATISTIC_RECORD"
        private const val SP_KEY_LAST_TIME = "last_time"

        @Volatile
        private var sInstance: DailyStatisticProxyManager? = null

        fun getInstance(): DailyStatisticProxyManager {
            if (sInstance == null) {
                synchronized(DailyStatisticProxyManager::class.java) {
                    if (sInstance == null) {
                        sInstance = DailyStatisticProxyManager()
                    }
                }
            }
            return sInstance!!
        }
    }

    private val mProxies = ArraySet<AbsDailyStatisticProxy>()
    private val mCurrentTime = Supplier {
        System.currentTimeMillis()
    }
    private val mReceiver = object : DailyStatisticReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkDateForStatistic(context)
        }
    }

    fun init(proxies: ArraySet<AbsDailyStatisticProxy>) {
        mProxies.addAll(proxies)
    }

    fun registerDailyStatisticListener(context: Context) {
        mReceiver.register(context)

        checkDateForStatistic(context)
    }

    private fun checkDateForStatistic(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // With no stored value the default 0 is the epoch, so the first check sees an earlier year
        // and runs the proxies.
        val lastTime = sp.getLong(SP_KEY_LAST_TIME, 0)
        val lastCal = Calendar.getInstance()
        lastCal.timeInMillis = lastTime
        val lastYear = lastCal.get(Calendar.YEAR)
        val lastDayOfYear = lastCal.get(Calendar.DAY_OF_YEAR)

        val currentTime = mCurrentTime.get()
        val nowCal = Calendar.getInstance()
        nowCal.timeInMillis = currentTime
        val nowYear = nowCal.get(Calendar.YEAR)
        val nowDayOfYear = nowCal.get(Calendar.DAY_OF_YEAR)

        // The time is saved before the comparison, whether or not the proxies run, so if the clock
        // is set back the earlier time becomes the new baseline.
        sp.edit().putLong(SP_KEY_LAST_TIME, currentTime).apply()
        // Example: the last check was on day 365 of one year and now is day 1 of the next, so the
        // year is larger and the proxies run. A second check on the same day of the same year does
        // nothing.
        if (nowYear > lastYear || (nowYear == lastYear && nowDayOfYear > lastDayOfYear) ) {
            onStatistic(context)
        }
    }

    private fun onStatistic(context: Context) {
        mProxies.forEach {
            it.onStatistic(context)
        }
    }
}
