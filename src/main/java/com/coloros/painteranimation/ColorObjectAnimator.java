package com.coloros.painteranimation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeConverter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

import java.util.ArrayList;

/*
 * Wrapper around ObjectAnimator that delegates all animator calls to the
 * internal animator. After {@link #setUniquePaintingName(String, String)} the
 * internal animator is passed to the painter once an interpolator has been set.
 **/
public class ColorObjectAnimator extends ValueAnimator implements VeriableModeInterface {

    /**
     * Target of every delegating override. Any ValueAnimator method not overridden here acts on
     * the wrapper's own unused state, not on this animator. A null here makes the delegating calls
     * throw NullPointerException.
     */
    private ObjectAnimator mAnimation;
    private String mSceneName = "";
    private String mPropertyName = "";
    /**
     * Set by setUniquePaintingName and cleared when the request is served, so each
     * setUniquePaintingName call reaches the painter at most once.
     */
    private boolean mNeedPaintAnim = false;
    /**
     * Becomes true on the first setInterpolator call, even with a null interpolator, and is never
     * reset. Clones start with it false.
     */
    private boolean mInitialized = false;

    /**
     * Creates a ColorObjectAnimator with a new empty {@link ObjectAnimator}.
     */
    public ColorObjectAnimator() {
        mAnimation = new ObjectAnimator();
    }

    /**
     * Creates a ColorObjectAnimator wrapping the given
     * {@link android.animation.ObjectAnimator}.
     */
    public ColorObjectAnimator(ObjectAnimator objAnimator) {
        mAnimation = objAnimator;
    }
    /**
     * The property is set before any values, because ObjectAnimator builds its value holder from
     * the property known when values are first set. ofObject relies on this order.
     */
    private <T> ColorObjectAnimator(T target, Property<T, ?> property) {
        mAnimation = new ObjectAnimator();
        mAnimation.setTarget(target);
        mAnimation.setProperty(property);
    }

    /**
     * String-named counterpart used by ofObject(Object, String, TypeEvaluator, Object...), with
     * the same ordering rule.
     */
    private ColorObjectAnimator(Object target, String propertyName) {
        mAnimation = new ObjectAnimator();
        mAnimation.setTarget(target);
        mAnimation.setPropertyName(propertyName);
    }

    /**
     * Returns the frame delay shared by all animations.
     *
     * @return the frame delay in milliseconds
     */
    public static long getFrameDelay() {
        return ValueAnimator.getFrameDelay();
    }

    /**
     * Wraps {@link ObjectAnimator#ofArgb(Object, Property, int...)}.
     *
     * @param target The object whose property is to be animated.
     * @param xyProperty The property being animated.
     * @param alpha The color values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static <T> ColorObjectAnimator ofArgb(T target,
            Property<T, Integer> xyProperty, int... alpha) {
        // Like every factory returning a wrapper, the result has empty painting names and is not
        // initialized. Painting waits for both setUniquePaintingName and setInterpolator.
        ObjectAnimator objAnimator = ObjectAnimator.ofArgb(target, xyProperty, alpha);
        return new ColorObjectAnimator(objAnimator);
    }

    /**
     * Wraps {@link ObjectAnimator#ofArgb(Object, String, int...)}.
     *
     * @param target The object whose property is to be animated.
     * @param xyPropertyName The name of the property being animated.
     * @param alpha The color values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator
                  ofArgb(Object target, String xyPropertyName, int... alpha) {
        ObjectAnimator anim = ObjectAnimator.ofArgb(target, xyPropertyName, alpha);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Wraps {@link ObjectAnimator#ofFloat(Object, Property, Property, Path)}.
     *
     * @param target The object whose properties are to be animated.
     * @param xProperty The property animated by the x coordinate of the path.
     * @param yProperty The property animated by the y coordinate of the path.
     * @param path The Path object used to describe the animation motion.
     * @return ColorObjectAnimator The new animator.
     */
    public static <T> ColorObjectAnimator
                  ofFloat(T target, Property<T, Float> xProperty, Property<T, Float> yProperty, Path path) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(target, xProperty, yProperty, path);
        return new ColorObjectAnimator(animation);
    }

    /**
     * Wraps {@link ObjectAnimator#ofFloat(Object, Property, float...)}.
     *
     * @param target The object whose property is to be animated.
     * @param property The property being animated.
     * @param alpha The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static <T> ColorObjectAnimator ofFloat(T target, Property<T, Float> property,
            float... alpha) {
        return new ColorObjectAnimator(ObjectAnimator.ofFloat(target, property, alpha));
    }

    /**
     * Wraps {@link ObjectAnimator#ofFloat(Object, String, String, Path)}.
     *
     * @param target The object whose properties are to be animated.
     * @param xPropertyName The property animated by the x coordinate of the path.
     * @param yPropertyName The property animated by the y coordinate of the path.
     * @param path The Path object used to describe the animation motion.
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator
                  ofFloat(Object target, String xPropertyName, String yPropertyName, Path path) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, xPropertyName, yPropertyName, path);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Wraps {@link ObjectAnimator#ofFloat(Object, String, float...)}.
     *
     * @param target The object whose property is to be animated.
     * @param propertyName The name of the property being animated.
     * @param alpha The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator ofFloat(Object target, String propertyName, float... alpha) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, propertyName, alpha);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Wraps {@link ObjectAnimator#ofInt(Object, Property, Property, Path)}.
     *
     * @param target The object whose properties are to be animated.
     * @param xProperty The property animated by the x coordinate of the path.
     * @param yProperty The property animated by the y coordinate of the path.
     * @param path The Path object used to describe the animation motion.
     * @return ColorObjectAnimator The new animator.
     */
    public static <T> ColorObjectAnimator
                  ofInt(T target, Property<T, Integer> xProperty, Property<T, Integer> yProperty, Path path) {
        ObjectAnimator anim = ObjectAnimator.ofInt(target, xProperty, yProperty, path);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Wraps {@link ObjectAnimator#ofInt(Object, Property, int...)}.
     *
     * @param target The object whose property is to be animated.
     * @param positionProperty The property being animated.
     * @param alpha The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static <T> ColorObjectAnimator ofInt(T target, Property<T, Integer> positionProperty,
            int... alpha) {
        ObjectAnimator anim = ObjectAnimator.ofInt(target, positionProperty, alpha);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Wraps {@link ObjectAnimator#ofInt(Object, String, String, Path)}.
     *
     * @param target The object whose properties are to be animated.
     * @param xPropertyName The property animated by the x coordinate of the path.
     * @param yPropertyName The property animated by the y coordinate of the path.
     * @param path The Path object used to describe the animation motion.
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator
                  ofInt(Object target, String xPropertyName, String yPropertyName, Path path) {
        ObjectAnimator anim = ObjectAnimator.ofInt(target, xPropertyName, yPropertyName, path);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Wraps {@link ObjectAnimator#ofInt(Object, String, int...)}.
     *
     * @param target The object whose property is to be animated.
     * @param propertyName The name of the property being animated.
     * @param alpha The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator ofInt(Object target, String propertyName, int... alpha) {
        ObjectAnimator anim = ObjectAnimator.ofInt(target, propertyName, alpha);
        return new ColorObjectAnimator(anim);
    }

    /**
     * Creates an animator for a multi-float property from converted values.
     *
     * @param target The object whose property is to be animated.
     * @param propertyName The name of the property being animated.
     * @param converter The type converter to use in this case.
     * @param evaluator The type evaluator to use to calculate intermediate values
     * between the converted values.
     * @param values The values to animate between.
     */
    @SafeVarargs
    public static <T> ColorObjectAnimator ofMultiFloat(Object target, String propertyName,
            TypeConverter<T, float[]> converter, TypeEvaluator<T> evaluator, T... values) {
        PropertyValuesHolder pvh = PropertyValuesHolder
                .ofMultiFloat(propertyName, converter, evaluator, values);
        // Goes through ofPropertyValuesHolder so the result is a wrapper that can take a painting
        // name.
        return ofPropertyValuesHolder(target, pvh);
    }

    /**
     * Creates an animator for a multi-float property along a path.
     *
     * @param target The object whose property is to be animated.
     * @param propertyName The name of the property being animated.
     * @param path The Path object used to describe the animation motion.
     */
    public static ColorObjectAnimator ofMultiFloat(Object target, String propertyName,
            Path path) {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofMultiFloat(propertyName, path);
        return ofPropertyValuesHolder(target, pvh);
    }

    /**
     * Creates an animator for a multi-float property.
     *
     * @param target The object whose property is to be animated.
     * @param propertyName The name of the property being animated.
     * @param values Each entry holds the parameters of one value of the animation.
     */
    public static ColorObjectAnimator ofMultiFloat(Object target, String propertyName,
            float[][] values) {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofMultiFloat(propertyName, values);
        return ofPropertyValuesHolder(target, pvh);
    }

    /**
     * Creates a plain {@link ObjectAnimator} for a multi-int property from converted values.
     *
     * @param target The object whose property is to be animated.
     * @param propertyName The name of the property being animated.
     * @param converter The type converter to use in this case.
     * @param evaluator The type evaluator to use to calculate intermediate values.
     * @param values The values to animate between.
     * @return ObjectAnimator The new animator.
    */
    @SafeVarargs
    public static <T> ObjectAnimator ofMultiInt(Object target, String propertyName,
            TypeConverter<T, int[]> converter, TypeEvaluator<T> evaluator, T... values) {
        // Unlike the other factories this returns a plain ObjectAnimator. No painting name can be
        // set on the result unless it is wrapped with the ObjectAnimator constructor.
        return ObjectAnimator.ofPropertyValuesHolder(target,
                       PropertyValuesHolder.ofMultiInt(propertyName, converter, evaluator, values));
    }

    /**
     * Creates an animator for a multi-int property along a path.
     *
     * @param target The object whose property is to be animated.
     * @param magicInt The name of the property being animated.
     * @param path The Path object used to describe the animation motion.
     */
    public static ColorObjectAnimator ofMultiInt(Object target, String magicInt, Path path) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiInt(magicInt, path));
    }

    /**
     * Creates an animator for a multi-int property.
     *
     * @param target The object whose property is to be animated.
     * @param magicIntegerMulti The name of the property being animated.
     * @param values Each entry holds the parameters of one value of the animation.
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator ofMultiInt(Object target, String magicIntegerMulti,
            int[][] values) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiInt(magicIntegerMulti, values));
    }

    /**
     * Creates an animator for a property from values converted by the given converter.
     *
     * @param target The object whose property is to be animated.
     * @param property The property being animated.
     * @param converter Converts the animated values to the property type.
     * @param evaluator Determines how values are interpolated.
     * @param values The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    @SafeVarargs
    public static <T, V, P> ColorObjectAnimator ofObject(T target, Property<T, P> property,
            TypeConverter<V, P> converter, TypeEvaluator<V> evaluator, V... values) {
        return ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofObject(property, converter, evaluator, values));
    }

    /**
     * Creates an animator for a property along a path.
     *
     * @param target The object whose property is to be animated.
     * @param property The property being animated.
     * @param converter Converts the path points to the property type.
     * @param path The Path object used to describe the animation motion.
     * @return ColorObjectAnimator The new animator.
     */
    public static <T, V> ColorObjectAnimator ofObject(T target, Property<T, V> property,
            TypeConverter<PointF, V> converter, Path path) {
        return ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofObject(property, converter, path));
    }

    /**
     * Creates an animator for a property between the given values.
     *
     * @param target The object whose property is to be animated.
     * @param property The property being animated.
     * @param evaluator Determines how values are interpolated.
     * @param values The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    @SafeVarargs
    public static <T, V> ColorObjectAnimator ofObject(T target, Property<T, V> property,
            TypeEvaluator<V> evaluator, V... values) {
        ColorObjectAnimator anim = new ColorObjectAnimator(target, property);
        // Values go in before the evaluator. ObjectAnimator applies an evaluator only to a value
        // holder that already exists, so the reverse order would leave the default evaluator in
        // place.
        anim.mAnimation.setObjectValues(values);
        anim.mAnimation.setEvaluator(evaluator);
        return anim;
    }

    /**
     * Creates an animator for a named property along a path.
     *
     * @param target The object whose property is to be animated.
     * @param xyPropertyName The name of the property being animated.
     * @param converter Converts the path points to the property type.
     * @param path The Path object used to describe the animation motion.
     * @return ColorObjectAnimator The new animator.
    */
    public static ColorObjectAnimator ofObject(Object target, String xyPropertyName,
            TypeConverter<PointF, ?> converter, Path path) {
        return ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofObject(xyPropertyName, converter, path));
    }

    /**
     * Creates an animator for a named property between the given values.
     *
     * @param target The object whose property is to be animated.
     * @param xyPropName The name of the property being animated.
     * @param evaluator Determines how values are interpolated.
     * @param values The values to animate between.
     * @return ColorObjectAnimator The new animator.
     */
    public static  ColorObjectAnimator ofObject(Object target, String xyPropName,
            TypeEvaluator evaluator, Object... values) {
        ColorObjectAnimator anim = new ColorObjectAnimator(target, xyPropName);
        // The wrapper setters delegate straight to the internal animator, so the
        // values-before-evaluator rule of the Property variant holds here too.
        anim.setObjectValues(values);
        anim.setEvaluator(evaluator);
        return anim;
    }

    /**
     * Creates an animator for the given target and value holders.
     *
     * @return ColorObjectAnimator The new animator.
     */
    public static ColorObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        // Target and holders go straight to the internal animator. Names stay empty and
        // mInitialized stays false.
        ColorObjectAnimator anim = new ColorObjectAnimator();
        anim.mAnimation.setTarget(target);
        anim.mAnimation.setValues(values);
        return anim;
    }

    /**
     * Utility method that sets the same frame delay for all animations.
     *
     * @param frameDelay The frame delay for all animations, in milliseconds.
     */
    public static void setFrameDelay(long frameDelay) {
        // The frame delay is global to ValueAnimator, so this affects every animator in the
        // process, wrapped or not.
        ValueAnimator.setFrameDelay(frameDelay);
    }

    // Passes the animator to the painter once a painting name and an interpolator are both set.
    private void tryPaintAnimator() {
      // Both call orders reach the painter. Names then interpolator paints inside setInterpolator;
      // interpolator then names paints inside setUniquePaintingName.
      if ((mNeedPaintAnim) && mInitialized) {
        // Cleared before the hand-over so a later setInterpolator does not pass the animator
        // again. Only a new setUniquePaintingName raises another request.
        mNeedPaintAnim = false;
        SimulationInteractor.tryPaintAnimation(mSceneName, mPropertyName, mAnimation);
      }
    }

    /** {@inheritDoc} */
    @Override
    public void addListener(Animator.AnimatorListener listener) {
        mAnimation.addListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addPauseListener(Animator.AnimatorPauseListener listener) {
        mAnimation.addPauseListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        mAnimation.addUpdateListener(updateListener);
    }

    /**{@inheritDoc}*/
    @Override
    public void cancel() {
        mAnimation.cancel();
    }

    /**
     * Clones the internal animator. Painting names are not copied.
     */
    @Override
    public ColorObjectAnimator clone() {
        // The fresh ObjectAnimator from the default constructor is replaced by the clone. Names
        // stay empty and mInitialized stays false, even though the cloned animator keeps the
        // source interpolator.
        ColorObjectAnimator anim = new ColorObjectAnimator();
        anim.mAnimation = mAnimation.clone();
        return anim;
    }

    /**
     * Clones the internal animator and sets the same painting names on the clone.
     */
    public ColorObjectAnimator cloneWithPaintingName() {
        // Unlike ColorAnimatorSet, the names go through setUniquePaintingName, so a painting
        // request is left pending. Because the clone is not initialized, the request reaches the
        // painter only when setInterpolator is called on the clone.
        ColorObjectAnimator anim = new ColorObjectAnimator();
        anim.mAnimation = mAnimation.clone();
        anim.setUniquePaintingName(mSceneName, mPropertyName);
        return anim;
    }

    /** {@inheritDoc} */
    @Override
    public void end() {
        mAnimation.end();
    }

    /** {@inheritDoc} */
    @Override
    public void setCurrentFraction(float fraction) {
        mAnimation.setCurrentFraction(fraction);
    }

    /**
     * Sets whether the internal animator cancels other animators with the same
     * target and properties when it starts.
     */
    public void setAutoCancel(boolean cancel) {
        mAnimation.setAutoCancel(cancel);
    }

    /** {@inheritDoc} */
    @Override
    public void setCurrentPlayTime(long playTime) {
        mAnimation.setCurrentPlayTime(playTime);
    }

    /**
     * Sets the length of the animation.
     *
     * @param duration The length of the animation, in milliseconds.
     * @return ColorObjectAnimator This object.
     */
    @Override
    public ColorObjectAnimator setDuration(long duration) {
        mAnimation.setDuration(duration);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void setEvaluator(TypeEvaluator value) {
        mAnimation.setEvaluator(value);
    }

    /** {@inheritDoc} */
    @Override
    public void setFloatValues(float... values) {
        mAnimation.setFloatValues(values);
    }

    @Override
    public void setIntValues(int... args) {
        mAnimation.setIntValues(args);
    }

    /**
     * Sets the interpolator and marks this animator as initialized, which lets
     * a pending painting request go through.
     */
    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimation.setInterpolator(interpolator);
        // The flag is set after delegating so the painter receives the animator with the
        // interpolator already applied. Any call counts, including one with null.
        mInitialized = true;
        tryPaintAnimator();
    }

    /** {@inheritDoc} */
    @Override
    public void setObjectValues(Object... values) {
        mAnimation.setObjectValues(values);
    }

    /**
     * Stores the name only. Unlike setUniquePaintingName it neither raises a painting request nor
     * hands anything to the painter; setPaintingSceneName behaves the same.
     */
    @Override
    public void setPaintingPropertyName(String psName) {
        mPropertyName = psName;
    }

    @Override
    public void setPaintingSceneName(String psName) {
        mSceneName = psName;
    }

    /**
     * Sets the property that is being animated.
     */
    public void setProperty(Property property) {
        mAnimation.setProperty(property);
    }

    /**
     * Sets the name of the property that will be animated.
     * @param propertyName The name of the property being animated.
     */
    public void setPropertyName(String propertyName) {
        mAnimation.setPropertyName(propertyName);
    }

    @Override
    public void setRepeatCount(int count) {
        mAnimation.setRepeatCount(count);
    }

    @Override
    public void setRepeatMode(int mode) {
        mAnimation.setRepeatMode(mode);
    }

    /**
     * Sets the amount of time, in milliseconds, to delay processing of the
     * animation after a call to start().
     *
     * @param delay The amount of the delay of start, in milliseconds.
     */
    @Override
    public void setStartDelay(long delay) {
        mAnimation.setStartDelay(delay);
    }

    /**
     * Sets the target object of the internal animator.
     * @param target Object to animate.
     */
    @Override
    public void setTarget(Object target) {
        mAnimation.setTarget(target);
    }

    /**
     * Sets the scene and property names and requests painting of the internal
     * animator; the request is served once an interpolator has been set.
     * @param sceneName Name of the scene being painted.
     * @param propertyName Name of the property being painted in the scene.
     */
    @Override
    public void setUniquePaintingName(String sceneName, String propertyName) {
        // Names are stored before the request so the painter and the getters see the new pair.
        // Once the animator is initialized, each call paints immediately, so repeated calls pass
        // the animator again every time.
        mSceneName = sceneName;
        mPropertyName = propertyName;
        mNeedPaintAnim = true;
        tryPaintAnimator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValues(PropertyValuesHolder... holders) {
        mAnimation.setValues(holders);
    }

    /** {@inheritDoc} */
    @Override
    public void setupEndValues() {
        mAnimation.setupEndValues();
    }

    /** {@inheritDoc} */
    @Override
    public void setupStartValues() {
        mAnimation.setupStartValues();
    }

    /** {@inheritDoc} */
    @Override
    public void start() {
        mAnimation.start();
    }

    @Override
    public String toString() {
        String retValue = "ColorObjectAnimator@" + Integer.toHexString(hashCode())
               + ", "
               + "internal anim :"
               + mAnimation.toString()
               + "; "
               + "scene = " + mSceneName
               + "; property = " + mPropertyName;
        return retValue;
    }

    /** {@inheritDoc} */
    @Override
    public Object getAnimatedValue() {
        return mAnimation.getAnimatedValue();
    }

    /** {@inheritDoc} */
    @Override
    public Object getAnimatedValue(String propertyName) {
        return mAnimation.getAnimatedValue(propertyName);
    }

    /** {@inheritDoc} */
    @Override
    public float getAnimatedFraction() {
        return mAnimation.getAnimatedFraction();
    }

    /** {@inheritDoc} */
    @Override
    public long getCurrentPlayTime() {
        return mAnimation.getCurrentPlayTime();
    }

    /** {@inheritDoc} */
    @Override
    public long getDuration() {
        return mAnimation.getDuration();
    }

    /**
     * Returns the internal animator.
     *
     * @return ObjectAnimator The internal animator.
     */
    public ObjectAnimator getInternalAnim() {
        // ColorAnimatorSet.ColorBuilder uses this to unwrap. Calls made on the returned animator
        // bypass the wrapper; setInterpolator on it does not mark this wrapper initialized or
        // serve a pending painting request.
        return mAnimation;
    }

    /** {@inheritDoc} */
    @Override
    public TimeInterpolator getInterpolator() {
        return mAnimation.getInterpolator();
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<Animator.AnimatorListener> getListeners() {
        return mAnimation.getListeners();
    }

    /**
     * @return The property name used for painting.
     */
    @Override
    public String getPaintingPropertyName() {
        return mPropertyName;
    }

    /**
     * @return The scene name used for painting.
     */
    @Override
    public String getPaintingSceneName() {
        return mSceneName;
    }

    /**
     * @return The name of the property animated by the internal animator.
     */
    public String getPropertyName() {
        return mAnimation.getPropertyName();
    }

    /** {@inheritDoc} */
    @Override
    public int getRepeatCount() {
        return mAnimation.getRepeatCount();
    }

    /** {@inheritDoc} */
    @Override
    public int getRepeatMode() {
        return mAnimation.getRepeatMode();
    }

    /** {@inheritDoc} */
    @Override
    public long getStartDelay() {
        return mAnimation.getStartDelay();
    }

    /**
     * @return The target object of the internal animator.
     */
    public Object getTarget() {
        return mAnimation.getTarget();
    }

    /** {@inheritDoc} */
    @Override
    public long getTotalDuration() {
        return mAnimation.getTotalDuration();
    }

    /** {@inheritDoc} */
    @Override
    public PropertyValuesHolder[] getValues() {
        return mAnimation.getValues();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPaused() {
        return mAnimation.isPaused();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRunning() {
        return mAnimation.isRunning();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStarted() {
        return mAnimation.isStarted();
    }

    /** {@inheritDoc} */
    @Override
    public void pause() {
        mAnimation.pause();
    }

    /** {@inheritDoc} */
    @Override
    public void removeAllListeners() {
        mAnimation.removeAllListeners();
    }

    /** {@inheritDoc} */
    @Override
    public void removeAllUpdateListeners() {
        mAnimation.removeAllUpdateListeners();
    }

    /** {@inheritDoc} */
    @Override
    public void removeListener(Animator.AnimatorListener listener) {
        mAnimation.removeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removePauseListener(Animator.AnimatorPauseListener listener) {
        mAnimation.removePauseListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        mAnimation.removeUpdateListener(updateListener);
    }

    /** {@inheritDoc} */
    @Override
    public void resume() {
        mAnimation.resume();
    }

    /** {@inheritDoc} */
    @Override
    public void reverse() {
        mAnimation.reverse();
    }
}
