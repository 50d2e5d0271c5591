/*
 * Keeps a single process-wide record of whether the most recently added input device counts as a
 * mouse. Callers register it as an input-device listener and unregister it later. Each added
 * device recomputes the flag through isMouse, any removal clears it, and isOTGConnectMouse reads
 * it.
 */
package com.oppo.launcher;

import android.hardware.input.InputManager;
import android.view.InputDevice;

public class LauncherInputDeviceManager implements InputManager.InputDeviceListener{
    private static final String TAG = "LauncherInputDeviceManager";
    /**
     * Volatile, together with the double-checked lock in getInstance, so that exactly one instance
     * is created and other threads see it fully built.
     */
    private static volatile LauncherInputDeviceManager sInstance = null;
    private InputManager mInputManager = null;
    private boolean mIsOTGConnectMouse = false;

    public static LauncherInputDeviceManager getInstance() {
        if (null == sInstance) {
            synchronized (LauncherInputDeviceManager.class) {
                if (null == sInstance) {
                    sInstance = new LauncherInputDeviceManager();
                }
            }
        }
        return sInstance;
    }

    private LauncherInputDeviceManager() {
        mInputManager = InputManager.getInstance();
    }

    public void registerInputDeviceListener() {
        if(mInputManager != null){
            // A null handler makes the callbacks arrive on the calling thread's looper.
            mInputManager.registerInputDeviceListener(this, null);
        }
    }

    public void unRegisterInputDeviceListener() {
        if(mInputManager != null){
            mInputManager.unregisterInputDeviceListener(this);
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        DebugLog.debug(TAG, " onInputDeviceAdded deviceId =  " + deviceId);
        // Reset first, so adding a non-mouse device after a mouse clears the flag.
        mIsOTGConnectMouse = false;
        InputDevice dev = InputDevice.getDevice(deviceId);
        if (dev != null && isMouse(dev)) {
            mIsOTGConnectMouse = true;
        }
        DebugLog.debug(TAG, "onInputDeviceAdded mIsOTGConnectMouse: " + mIsOTGConnectMouse);
    }

    public final boolean isMouse(InputDevice dev) {
        if (dev == null) return false;
        // Every bit of the 8194 mask must be present, and the device must not be a full keyboard.
        // It must also not carry both the full 1025 mask and the full 16777232 mask at once.
        return (dev.getSources() & 8194) == 8194 &&
                !dev.isFullKeyboard() &&
                !((dev.getSources() & 1025) == 1025 && (dev.getSources() & 16777232) == 16777232);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        DebugLog.debug(TAG, " onInputDeviceRemoved deviceId =  " + deviceId);
        // Any removal clears the flag, even if a different mouse device is still attached.
        mIsOTGConnectMouse = false;
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    public boolean isOTGConnectMouse() {
        return mIsOTGConnectMouse;
    }
}
