/*
 * Relays an incoming action as a broadcast addressed to this app's own package, then closes. Only
 * when the referrer equals HOST_GA and that package's signature equals SIGNATURE_GA does either
 * known action produce its broadcast. Any other action or caller ends with nothing sent.
 */
package com.coloros.quickstep.locksetting.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.quickstep.util.SignatureUtils
import com.coloros.gdxlite.Debugger

/**
 * 页面处理来自GA的跳转返回事件
 */
class GoogleActionsActivity: AppCompatActivity() {
    companion object{
        const val TAG = "GoogleActionsActivity"
        const val GA_CLEAN_ACTION = "com.coloros.quickstep.action.GABREENOCLEAN"
        const val GA_GOTORECENT_ACTION = "com.coloros.quickstep.action.GAENTER"
        const val ACTION = "com.coloros.quickstep.locksetting.ui.GACLEAN"
        const val HOST_GA = "com.google.android.googlequicksearchbox"
        const val SIGNATURE_GA = "7e0f77a911ca01371fc013ef2668f7933490a492026d12bae946ece03f3321dd"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val reflectReferrer = SignatureUtils.reflectGetReferrer(this)
        val signature = SignatureUtils.getSignature(this, HOST_GA)
        Debugger.i(TAG, "reflectGetReferrer -$reflectReferrer," +
                "signature - $signature，referere:$referrer")
        // Both checks must pass; a matching referrer alone sends nothing.
        if (reflectReferrer == HOST_GA && signature == SIGNATURE_GA){
            val action = intent.action
            if (action.equals(GA_GOTORECENT_ACTION)) {
                val intent = Intent().apply {
                    setPackage(packageName)
                    setAction("com.action.GAENTER")
                }
                sendBroadcast(intent)
            } else if (action.equals(GA_CLEAN_ACTION)) {
                val intent = Intent().apply {
                    setPackage(packageName)
                    setAction("com.action.GABREENOCLEAN")
                }
                sendBroadcast(intent)
            }
        }
        // Runs on every path, including rejected callers and unknown actions.
        finish()
    }
}
