/*
 * Single-method callback that AbstractReceiver calls for each broadcast it receives.
 */
package com.coloros.common.receiver

import android.content.Context
import android.content.Intent

fun interface IReceiverListener {
    fun onReceive(context: Context?, intent: Intent?)
}
