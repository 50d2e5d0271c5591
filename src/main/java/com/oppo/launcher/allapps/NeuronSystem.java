/*
 * Reaches the system class com.oplus.neuron.NeuronSystemManager through reflection so the launcher
 * can ask it for recommended apps. The private constructor runs once through the double-checked
 * getInstance, finds the needed methods by name and obtains the manager object from its static
 * getInstance. If the class or a method is missing, or the lookup throws, the fields stay null.
 * Each public method first checks the handles it needs and, when they are unavailable, returns
 * false or null or does nothing. Reflection failures are logged and swallowed, so callers must be
 * ready for a null list.
 */
package com.oppo.launcher.allapps;

import android.util.Log;

import com.oppo.launcher.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NeuronSystem {
    private static final String TAG = "NeuronSystem";

    private Object mNeuronSystemInstance = null;
    private Method mGetInstance = null;
    private Method mIsEnable = null;
    private Method mGetRecommendedApps = null;
    private Method mEnableRecommendedApps = null;

    public static final int MAX_PREDICTED_APPS_COUNT = 5;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NeuronSystem sNeuronSystem;

    private NeuronSystem() {
        // Resolve the system NeuronSystemManager methods by reflection
        try {
            Class cls = Class.forName("com.oplus.neuron.NeuronSystemManager");
            if (cls != null) {
                // Methods are matched by name only. If a name has overloads, the last one in the
                // array wins, and getDeclaredMethods returns them in no fixed order.
                Method[] declaredMethods = cls.getDeclaredMethods();
                int methodCount = declaredMethods.length;

                for (int i = 0; i < methodCount; ++i) {
                    Method method = declaredMethods[i];
                    if (method.getName().equals("getInstance")) {
                        mGetInstance = method;
                    } else if (method.getName().equals("isEnable")) {
                        mIsEnable = method;
                    } else if (method.getName().equals("getRecommendedApps")) {
                        mGetRecommendedApps = method;
                        Log.i(TAG, "getRecommendedApps find ");
                    } else if (method.getName().equals("enableRecommendedApps")) {
                        mEnableRecommendedApps = method;
                        Log.i(TAG, "enableRecommendedApps find ");
                    } else if (method.getName().equals("getPreloadedApps")) {
                        // getPreloadedApps is only logged when found; no handle is kept for it.
                        Log.i(TAG, "getPreloadedApps find ");
                    }
                }

                if (mGetInstance != null) {
                    // The manager's getInstance is called as a static method with no arguments. If
                    // it throws, the catch below leaves mNeuronSystemInstance null, and every
                    // public method then reports the feature as unavailable.
                    mNeuronSystemInstance = mGetInstance.invoke(null);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getDeclaredMethod E = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static NeuronSystem getInstance() {
        if (sNeuronSystem == null) {
            synchronized (NeuronSystem.class){
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (sNeuronSystem == null) {
                    sNeuronSystem = new NeuronSystem();
                }
            }
        }

        return sNeuronSystem;
    }

    public boolean isEnable() {
        // isEnable also requires the getRecommendedApps handle, so it reports false whenever
        // recommendations could not be fetched anyway.
        if (mNeuronSystemInstance == null) {
            DebugLog.e(TAG, "isEnable mNeuronSystemInstance is null");
            return false;
        } else if (mGetRecommendedApps == null) {
            DebugLog.e(TAG, "isEnable mGetRecommendedApps is null");
            return false;
        } else if (mIsEnable == null) {
            DebugLog.e(TAG, "mIsEnable is null");
            return false;
        } else {
            try {
                // isEnable is invoked with a null receiver, as a static method, unlike the other
                // calls, which pass the manager instance.
                return (boolean) mIsEnable.invoke(null);
            } catch (IllegalAccessException e) {
                DebugLog.e(TAG, "mIsEnable e :" + e);
            } catch (InvocationTargetException e) {
                DebugLog.e(TAG, "mIsEnable e :" + e);
            }

            return false;
        }
    }

    public void enableRecommendApps(boolean isEnable, List<String> list) {
        if (mNeuronSystemInstance == null) {
            DebugLog.e(TAG, "enableRecommendApps mNeuronSystemInstance is null");
        } else if (mEnableRecommendedApps == null) {
            DebugLog.e(TAG, "enableRecommendApps mEnableRecommendedApps is null");
        } else {
            try {
                // The flag and package list are passed in that order. Failures are only logged, so
                // the caller cannot tell whether the call took effect.
                mEnableRecommendedApps.invoke(mNeuronSystemInstance, isEnable, list);
            } catch (IllegalAccessException e) {
                DebugLog.e(TAG, "enableRecommendApps e = " + e);
            } catch (InvocationTargetException e) {
                DebugLog.e(TAG, "enableRecommendApps e = " + e);
            }

        }
    }

    public List<String> getRecommendedApps(int num) {
        if (mNeuronSystemInstance == null) {
            DebugLog.e(TAG, "getRecommendedApps mNeuronSystemInstance is null");
            return null;
        } else if (mGetRecommendedApps == null) {
            DebugLog.e(TAG, "getRecommendedApps mGetRecommendedApps is null");
            return null;
        } else {
            try {
                // num is passed through as the requested count. The raw List result is returned
                // unchecked, and it may itself be null.
                List ret = (List) mGetRecommendedApps.invoke(mNeuronSystemInstance, num);
                DebugLog.e(TAG, "call mGetRecommendedApps ok");
                return ret;
            } catch (IllegalAccessException | InvocationTargetException e) {
                DebugLog.e(TAG, "call mGetRecommendedApps ok");
                return null;
            }
        }
    }
}
