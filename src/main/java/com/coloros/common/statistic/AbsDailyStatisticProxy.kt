/*
 * Base for work that DailyStatisticProxyManager runs when the calendar day advances.
 */
package com.coloros.common.statistic

import android.content.Context

abstract class AbsDailyStatisticProxy {

    protected val TAG = javaClass.simpleName

    abstract fun onStatistic(context: Context)
}
