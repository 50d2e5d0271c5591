/*
 * Bridges to an optional painter panel that is located at runtime by class name, so this code runs
 * whether or not the panel is present. Each paint method first re-fetches the panel singleton into
 * the shared static field. It then looks up a panel method by name and exact parameter types on
 * the singleton's class and invokes it. Reflection failures are caught and logged and the method
 * returns false; true means the invoke returned without throwing.
 */
package com.coloros.painteranimation;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

public class SimulationInteractor {
    private static final String TAG = "SimulationInteractor";
    /**
     * Overwritten on every lookup that reaches invoke, possibly with null; a lookup that throws
     * earlier leaves the previous value.
     */
    private static Object sAnimationPainterInstance;

    /**
     * Resolved with Class.forName, which throws when the panel is not on the classpath; the catch
     * turns that into a log line.
     */
    private static final String ANIMATION_PAINTER_CLASS_NAME =
            "com.coloros.painteranimationpanel.api.AnimPainterInstance";

    /**
     * The panel method names looked up below. The two animation overloads share one name and
     * differ only in parameter type.
     */
    private static final String METHOD_INSTANCE = "getInstance";
    private static final String METHOD_PAINTING_ANIM = "paintAnimation";
    private static final String METHOD_PAINTING_ANIM_SET = "paintAnimatorSet";
    private static final String METHOD_PAINTING_LIST_VIEW = "paintListView";
    private static final String METHOD_PAINTING_RECYCLE_VIEW = "paintRecyclerView";

    // Looks up the painter panel singleton by reflection; it is absent unless the panel is installed.
    public static void tryGetAnimationPainterInstance() {
        // Method.invoke ignores its receiver argument for a static method, so passing the Class
        // object works when getInstance is static.
        try {
            final Class<?> classOfPainter = Class.forName(ANIMATION_PAINTER_CLASS_NAME);
            final Method methodInstance = classOfPainter.getMethod(METHOD_INSTANCE);
            sAnimationPainterInstance = methodInstance.invoke(classOfPainter);
            if (sAnimationPainterInstance != null) {
                Log.i(TAG, "GetAnimationPainterInstance successful!!!" +
                        " sAnimationPainterInstance = " + sAnimationPainterInstance);
            } else {
                Log.i(TAG, "GetAnimationPainterInstance error!!!");
            }
        } catch (Exception ex) {
            Log.e(TAG, "tryGetAnimationPainterInstance error:" + ex.getMessage());
        }
    }

    /**
     * Does the same lookup through a getInstance that takes a Context; the paint methods below use
     * the no-argument form.
     */
    public static void tryGetAnimationPainterInstance(Context context) {
        try {
            final Class<?> classOfPainter = Class.forName(ANIMATION_PAINTER_CLASS_NAME);
            final Method methodInstance = classOfPainter.getMethod(METHOD_INSTANCE, Context.class);
            sAnimationPainterInstance = methodInstance.invoke(classOfPainter, context);
            if (sAnimationPainterInstance != null) {
                Log.i(TAG, "GetSimulationInstance successful!!!" +
                        " sAnimationPainterInstance = " + sAnimationPainterInstance);
            } else {
                Log.i(TAG, "GetSimulationInstance error!!!");
            }
        } catch (Exception ex) {
            Log.e(TAG, "tryGetAnimationPainterInstance error:" + ex.getMessage());
        }
    }

    /**
     * Sends an AnimatorSet to the panel's set-specific method.
     */
    public static boolean tryPaintAnimation(String sceneName, String propertyName,
                                            AnimatorSet target) {
        tryGetAnimationPainterInstance();

        if (sAnimationPainterInstance != null) {
            try {
                final Class<?> classDefinition = sAnimationPainterInstance.getClass();
                // getDeclaredMethod searches only the singleton's own class, not its superclasses,
                // and throws when there is no exact match, which lands in the catch.
                final Method methodOfPainting =
                        classDefinition.getDeclaredMethod(METHOD_PAINTING_ANIM_SET,
                                String.class, String.class, AnimatorSet.class);
                if (methodOfPainting != null) {
                    methodOfPainting.invoke(sAnimationPainterInstance, sceneName, propertyName, target);
                    Log.i(TAG, "tryPaintAnimation successful!!!");
                    return true;
                } else {
                    Log.i(TAG, "tryPaintAnimation error!!!");
                }
            } catch (Exception ex) {
                Log.e(TAG, "tryPaintAnimation error:" + ex.getMessage());
            }
        }
        return false;
    }

    /**
     * ColorValueAnimator reaches this overload by passing itself.
     */
    public static boolean tryPaintAnimation(String sceneName, String propertyName,
                                            ValueAnimator target) {
        tryGetAnimationPainterInstance();

        if (sAnimationPainterInstance != null) {
            try {
                final Class<?> classDefinition = sAnimationPainterInstance.getClass();
                // Uses the same method name as the SpringAnimation overload; the ValueAnimator
                // parameter type selects which panel overload is found.
                final Method methodOfPainting =
                        classDefinition.getDeclaredMethod(METHOD_PAINTING_ANIM,
                                String.class, String.class, ValueAnimator.class);
                if (methodOfPainting != null) {
                    methodOfPainting.invoke(sAnimationPainterInstance, sceneName, propertyName, target);
                    Log.i(TAG, "tryPaintAnimation successful!!!");
                    return true;
                } else {
                    Log.i(TAG, "tryPaintAnimation error!!!");
                }
            } catch (Exception ex) {
                Log.e(TAG, "tryPaintAnimation error:" + ex.getMessage());
            }
        }
        return false;
    }
    /**
     * ColorSpringAnimation reaches this overload with its inner SpringAnimation.
     */
    public static boolean tryPaintAnimation(String sceneName, String propertyName,
                                            SpringAnimation target) {
        tryGetAnimationPainterInstance();

        if (sAnimationPainterInstance != null) {
            try {
                final Class<?> classDefinition = sAnimationPainterInstance.getClass();
                final Method methodOfPainting =
                        classDefinition.getDeclaredMethod(METHOD_PAINTING_ANIM,
                                String.class, String.class, SpringAnimation.class);
                if (methodOfPainting != null) {
                    methodOfPainting.invoke(sAnimationPainterInstance, sceneName, propertyName, target);
                    Log.i(TAG, "tryPaintAnimation successful!!!");
                    return true;
                } else {
                    Log.i(TAG, "tryPaintAnimation error!!!");
                }
            } catch (Exception ex) {
                Log.e(TAG, "tryPaintAnimation error:" + ex.getMessage());
            }
        }
        return false;
    }

    /**
     * Follows the same pattern for a ListView, keyed by scene name only, with no property name.
     */
    public static boolean tryPaintListView(String sceneName, ListView target) {
        boolean ret = false;
        tryGetAnimationPainterInstance();

        if (sAnimationPainterInstance != null) {
            try {
                final Class<?> classDefinition = sAnimationPainterInstance.getClass();
                final Method methodOfPainting =
                        classDefinition.getDeclaredMethod(METHOD_PAINTING_LIST_VIEW,
                                String.class, ListView.class);
                if (methodOfPainting != null) {
                    methodOfPainting.invoke(sAnimationPainterInstance, sceneName, target);
                    ret = true;
                    Log.i(TAG, "tryPaintListView successful!!!");
                } else {
                    Log.i(TAG, "tryPaintListView error!!!");
                }
            } catch (Exception ex) {
                Log.e(TAG, "tryPaintListView error:" + ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Follows the same pattern for a RecyclerView, keyed by scene name only.
     */
    public static boolean tryPaintRecyclerView(String sceneName, RecyclerView target) {
        boolean ret = false;
        tryGetAnimationPainterInstance();
        if (sAnimationPainterInstance != null) {
            try {
                final Class<?> classDefinition = sAnimationPainterInstance.getClass();
                final Method methodOfPainting =
                        classDefinition.getDeclaredMethod(METHOD_PAINTING_RECYCLE_VIEW,
                                String.class, RecyclerView.class);
                if (methodOfPainting != null) {
                    methodOfPainting.invoke(sAnimationPainterInstance, sceneName, target);
                    ret = true;
                    Log.i(TAG, "tryPaintRecyclerView successful!!!");
                } else {
                    Log.i(TAG, "tryPaintRecyclerView error!!!");
                }
            } catch (Exception ex) {
                Log.e(TAG, "tryPaintRecyclerView error:" + ex.getMessage());
            }
        }
        return ret;
    }
}
