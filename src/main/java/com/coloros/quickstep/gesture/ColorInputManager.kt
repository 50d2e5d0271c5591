/*
 * Singleton that registers a binder callback with the "OPPOExService" system service, filters the
 * input events it delivers and forwards MotionEvents to a settable consumer on the main thread.
 * The callback drops events that are not MotionEvents. Until a down has been judged valid, it
 * drops every non-down event. It also drops events the interceptor reports as injected, then posts
 * the rest to the main handler. registerInputEvent and unregisterInputEvent use mHasRegistered to
 * skip repeated calls.
 */
package com.coloros.quickstep.gesture

import android.os.Handler
import android.os.IOplusExInputCallBack
import android.os.IOplusExService
import android.os.RemoteException
import android.os.ServiceManager
import android.view.InputEvent
import android.view.MotionEvent
import com.coloros.quickstep.gesture.helper.ColorInputInterceptHelper
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder
import com.oplus.common.utils.LogUtil
import java.util.function.Consumer

class ColorInputManager private constructor() {
    /**
     * Read inside the runnable posted to the main handler, possibly on a thread other than the one
     * that registered.
     */
    @Volatile
    private var mHasRegistered: Boolean = false

    /**
     * Written only by the interceptor's callback; while false, every event except a plain
     * ACTION_DOWN is dropped.
     */
    @Volatile
    private var mIsValidTouchEvent = false
    private val mMainHandler: Handler = Handler.getMain()
    /**
     * May be null when asInterface gets no binder; the ?. calls below then skip the remote call.
     */
    private val mExService: IOplusExService?
    private var mConsumer: Consumer<MotionEvent>? = null
    private val mInputReceiver: IOplusExInputCallBack.Stub = object : IOplusExInputCallBack.Stub() {
        override fun onInputEvent(inputEvent: InputEvent) {
            if (inputEvent !is MotionEvent) {
                LogUtils.w(TAG, "Unknown event $inputEvent")
                return
            }
            if (!mIsValidTouchEvent && inputEvent.action != MotionEvent.ACTION_DOWN) {
                LogUtil.i("QuickStep", TAG, "onInputEvent -> drop invalid event")
                return
            }
            val interceptor = ColorInputInterceptHelper.get()
            // The lambda lets the interceptor update mIsValidTouchEvent; a true return marks the
            // event as injected, so it is not forwarded.
            if (interceptor.interceptInjectEvent(inputEvent) { valid: Boolean ->
                    mIsValidTouchEvent = valid
                }) {
                LogUtil.i("QuickStep", TAG, "onInputEvent -> drop the event, because it's an injected event")
                return
            }
            if (inputEvent.action == MotionEvent.ACTION_DOWN) {
                LogUtils.d(
                    TAG,
                    "onInputEvent -> ACTION_DOWN, rawX = ${inputEvent.rawX} ,rawY = ${inputEvent.rawY}"
                )
            }
            // The consumer always runs on the main thread, after a delay, so registration can
            // change between receipt and delivery.
            mMainHandler.post {
                // Only downs are discarded once unregistered, so a gesture already under way still
                // reaches the consumer.
                if (!this@ColorInputManager.mHasRegistered && inputEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                    LogUtils.d(
                        TAG, "onInputEvent -> receiver are unregistered, so we don't "
                                + "consume down event"
                    )
                    return@post
                }
                mConsumer?.accept(inputEvent)
            }
        }
    }

    fun getMConsumer(): Consumer<MotionEvent>? {
        return mConsumer
    }

    fun setMConsumer(mConsumer: Consumer<MotionEvent>?) {
        this.mConsumer = mConsumer
    }

    fun registerInputEvent() {
        LogUtils.d(TAG, "registerInputEvent: mHasRegistered = $mHasRegistered")
        if (mHasRegistered) return
        try {
            mExService?.registerInputEvent(mInputReceiver)
            // Set only after the remote call returns without RemoteException, so a failed attempt
            // can be retried by calling again.
            mHasRegistered = true
        } catch (e: RemoteException) {
            LogUtils.w(TAG, "Failing registerInputEvent: $e")
        }
    }

    fun unregisterInputEvent() {
        LogUtils.d(TAG, "unregisterInputEvent: mHasRegistered = $mHasRegistered")
        if (!mHasRegistered) return
        try {
            mExService?.unregisterInputEvent(mInputReceiver)
            mHasRegistered = false
        } catch (e: RemoteException) {
            LogUtils.w(TAG, "Failing unregisterInputEvent: $e")
        }
    }

    fun hasRegistered(): Boolean {
        return mHasRegistered
    }

    companion object INSTANCE :
        SingletonHolder<ColorInputManager>(::ColorInputManager) {
        private const val TAG: String = "ColorInputManager"
    }

    init {
        mExService = IOplusExService.Stub.asInterface(ServiceManager.getService("OPPOExService"))
    }
}
