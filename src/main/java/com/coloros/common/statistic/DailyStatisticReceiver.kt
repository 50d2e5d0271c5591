/*
 * Receiver subscribed only to the system date-changed broadcast; DailyStatisticProxyManager
 * overrides onReceive to run its day check.
 */
package com.coloros.common.statistic

import android.content.Intent

import com.coloros.common.receiver.AbstractReceiver

open class DailyStatisticReceiver : AbstractReceiver() {

    override fun getActions(): Array<String> {
        return arrayOf(Intent.ACTION_DATE_CHANGED)
    }
}
