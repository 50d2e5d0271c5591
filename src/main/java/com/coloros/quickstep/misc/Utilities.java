/*
 * Static helpers used by the recents code. They read device setup state from system settings, give
 * screen bounds from display metrics and format sizes. They also inject key events, write through
 * a log method found by reflection, turn drawables into bitmaps and check rectangles for NaN
 * edges. The helpers are independent of one another, except that getUnitValue keeps one converter
 * in a static field.
 */
package com.coloros.quickstep.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.coloros.quickstep.utils.LogUtils;
import com.oplus.util.OplusUnitConversionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utilities {
    private static final String TAG = "Utilities";
    /**
     * Created lazily by getUnitValue and reused on every later call.
     */
    private static OplusUnitConversionUtils mConversionUtils;

    /**
     * True only when both the device-provisioned global setting and the user-setup-complete secure
     * setting are nonzero. A missing setting reads as 0 and yields false.
     */
    public static boolean isUserSetup(Context context) {
        ContentResolver cr = context.getContentResolver();
        int deviceProvisioned = Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED, 0);
        int userSetupComplete = Settings.Secure.getInt(cr, Settings.Secure.USER_SETUP_COMPLETE, 0);
        return (deviceProvisioned != 0) && (userSetupComplete !=0);
    }

    public static Rect getScreenRect(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public static String getUnitValue(Context context, long size) {
        // Built with the first caller's context; contexts passed on later calls are not used.
        if (mConversionUtils == null) {
            mConversionUtils = new OplusUnitConversionUtils(context);
        }
        return mConversionUtils.getUnitValue(size);
    }

    @Deprecated
    public static void sendHomeEvent() {
        // A down and an up with the same timestamp form one complete key press.
        long now = SystemClock.uptimeMillis();
        sendEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN, 0,now,now);
        sendEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP, 0,now, now);
    }

    @Deprecated
    public static void sendAppSwitchEvent() {
        long now = SystemClock.uptimeMillis();
        sendEvent(KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.ACTION_DOWN, 0,now,now);
        sendEvent(KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.ACTION_UP, 0,now,now);
    }

    private static void sendEvent(int code, int action, int flags,long currTime,long downTime) {
        LogUtils.d(TAG, "sendEvent: sendEvent action:"+action+",code:"+code+",flags:"+flags+",currTime:"+currTime);
        // Repeat count is 1 only when the long-press flag is passed; both callers pass 0 flags, so
        // it is 0.
        int repeatCount = (flags & KeyEvent.FLAG_LONG_PRESS) != 0 ? 1 : 0;
        KeyEvent event = new KeyEvent(downTime,currTime,action,code, repeatCount,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags | KeyEvent.FLAG_FROM_SYSTEM |
                KeyEvent.FLAG_VIRTUAL_HARD_KEY, InputDevice.SOURCE_KEYBOARD);
        // Async mode returns without waiting for the injected event to be dispatched.
        InputManager.getInstance().injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    /**
     * Looks up a static Log.p(String, String) by reflection and invokes it. If the method or class
     * is absent, or the call throws, it logs the failure at info level and returns without
     * throwing.
     */
    public static void logP(String tag, String msg) {
        try {
            Class logClass = Class.forName("android.util.Log");

            Method logM = logClass.getMethod("p", String.class, String.class);
            logM.invoke(null, tag, msg);
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "logP: NoSuchMethodException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.i(TAG, "logP: IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "logP: InvocationTargetException: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "logP: ClassNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "logP: Exception: " + e.getMessage());
        }
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        try {
            // Unwraps one DrawableWrapper layer so that the inner drawable can be checked for a
            // bitmap.
            if (drawable instanceof DrawableWrapper) {
                LogUtils.d("Utilities", "drawable2Bitmap: drawable2Bitmap: unwrapped icon drawable");
                drawable = ((DrawableWrapper)drawable).getDrawable();
            }

            // Returns the drawable's own bitmap instead of drawing a new one.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            // Renders at the drawable's intrinsic size. A drawable with no intrinsic size reports
            // -1, createBitmap then throws, and the catch returns null, as it also does for a null
            // drawable.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "drawable2Bitmap: e = " + e);
            return null;
        }
    }

    /**
     * True if any edge is NaN; infinite or inverted edges still count as valid.
     */
    public static boolean isInvalidRectF(RectF rectF) {
        return Float.isNaN(rectF.left)
                || Float.isNaN(rectF.top)
                || Float.isNaN(rectF.right)
                || Float.isNaN(rectF.bottom);
    }
}
