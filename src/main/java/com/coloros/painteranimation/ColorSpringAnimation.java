/*
 * Wraps an androidx SpringAnimation in a ValueAnimator subtype so a spring can be registered with
 * the painter panel under a scene and property name. Every setter records its value in a field and
 * also forwards it to the inner spring. Those recorded values let clone, setFloatValueHolder and
 * setTargetAndProperty build a fresh SpringAnimation with the same spring force, bounds, velocity,
 * start value and listeners. Painting is attempted only from setUniquePaintingName and setSpring,
 * and only when a name is pending and the instance is initialized; the pending flag is then
 * cleared. Playback calls such as start, cancel and skipToEnd go straight to the inner spring.
 */
package com.coloros.painteranimation;

import android.animation.ValueAnimator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;

public class ColorSpringAnimation extends ValueAnimator implements VeriableModeInterface {
    /**
     * The live spring that control calls forward to. setFloatValueHolder and setTargetAndProperty
     * swap in a rebuilt instance that has its own new SpringForce.
     */
    private SpringAnimation mAnimation;

    /**
     * Last final position from a constructor or setSpring. restart puts it back on the spring, and
     * animateToFinalPosition does not update it.
     */
    private float mFinalPosition;

    private float mMaxValue = Float.MAX_VALUE;

    /**
     * Field initializers run in order, so this reads mMaxValue after it is set and starts at
     * -Float.MAX_VALUE.
     */
    private float mMinValue = -mMaxValue;
    /**
     * Derived from the property in initPropertyWithTarget, set to 1 in initProperty, and
     * overwritten by setMinimumVisibleChange.
     */
    private float mMinVisibleChange;

    private float mStartVelocity = 0;
    private float mStartValue = 0;
    /**
     * While false, rebuilt springs get no start value and so read it from their property when
     * started.
     */
    private boolean mStartValueSet = false;
    /**
     * Rebuilt springs copy the inner threshold only after setMinimumVisibleChange; otherwise they
     * keep the one their own constructor chose.
     */
    private boolean mMinVisibleChangeSet = false;

    /**
     * Records the target and property for later rebuilds and picks a visible-change threshold by
     * property. Rotations get 0.1, alpha and both scales get 1/256 (0.00390625), and every other
     * property gets 1.
     */
    private <K> void initPropertyWithTarget(K object, final FloatPropertyCompat<K> propertyCompat) {
        mTarget = object;
        mProperty = propertyCompat;

        // These are reference checks against DynamicAnimation's shared constants, so a separately
        // created rotation property falls to the default of 1.
        if (mProperty == DynamicAnimation.ROTATION || mProperty == DynamicAnimation.ROTATION_X ||
                mProperty == DynamicAnimation.ROTATION_Y) {
            mMinVisibleChange = 0.1f;
        } else if (mProperty == DynamicAnimation.ALPHA) {
            mMinVisibleChange = 1f / 256f;
        } else if (mProperty == DynamicAnimation.SCALE_X || mProperty == DynamicAnimation.SCALE_Y) {
            mMinVisibleChange = 1f / 256f;
        } else {
            mMinVisibleChange = 1f;
        }
    }

    /**
     * Null for FloatValueHolder-based instances, whose mProperty ignores the object it is given.
     */
    private Object mTarget;
    private FloatPropertyCompat mProperty;

    private String mSceneName = "";
    private String mPropertyName = "";

    /**
     * True once a final position is known, from a final-position constructor, setSpring, a rebuild
     * or setInitialized.
     */
    private boolean mInitialized = false;

    /**
     * Hands over the inner SpringAnimation rather than this, which selects the SpringAnimation
     * overload in SimulationInteractor. The flag is cleared before the call and the result is not
     * checked, so each pending name triggers one attempt.
     */
    private void tryPaintAnimation() {
        if (mInitialized && mNeedPaintAnim) {
            mNeedPaintAnim = false;
            SimulationInteractor.tryPaintAnimation(mSceneName, mPropertyName, getInternalAnimation());
        }
    }

    private boolean mNeedPaintAnim = false;

    /**
     * Copies the recorded configuration onto a spring built for another target. A new SpringForce
     * is made so the two animations never share one force, and that step is skipped while no
     * spring exists. Listeners come from the tracked lists, so only those added through this
     * wrapper carry over.
     */
    private void cloneSpringWithoutProperty(SpringAnimation targetAnim) {
        if (mAnimation.getSpring() != null) {
            final SpringForce targetSpring = new SpringForce();
            targetSpring.setFinalPosition(mAnimation.getSpring().getFinalPosition());
            targetSpring.setStiffness(mAnimation.getSpring().getStiffness());
            targetSpring.setDampingRatio(mAnimation.getSpring().getDampingRatio());

            targetAnim.setSpring(targetSpring);
        }
        if (mMinVisibleChangeSet) {
            targetAnim.setMinimumVisibleChange(mAnimation.getMinimumVisibleChange());
        }
        targetAnim.setMinValue(mMinValue);
        targetAnim.setMaxValue(mMaxValue);
        targetAnim.setStartVelocity(mStartVelocity);
        if (mStartValueSet) {
            targetAnim.setStartValue(mStartValue);
        }

        for (DynamicAnimation.OnAnimationEndListener endListener : mEndListeners) {
            targetAnim.addEndListener(endListener);
        }

        for (DynamicAnimation.OnAnimationUpdateListener updateListener : mUpdateListeners) {
            targetAnim.addUpdateListener(updateListener);
        }
    }

    /**
     * Performs the same copy as cloneSpringWithoutProperty but through the target's own setters,
     * so the copy records every value for its own rebuilds. Its setSpring call does not paint
     * because the copy has no pending name yet. The closing setInitialized(true) lets a later
     * setUniquePaintingName paint it at once.
     */
    private void cloneColorSpringWithoutProperty(ColorSpringAnimation targetAnim) {
        if (mAnimation.getSpring() != null) {
            final SpringForce targetSpring = new SpringForce();
            targetSpring.setFinalPosition(mAnimation.getSpring().getFinalPosition());
            targetSpring.setStiffness(mAnimation.getSpring().getStiffness());
            targetSpring.setDampingRatio(mAnimation.getSpring().getDampingRatio());

            targetAnim.setSpring(targetSpring);
        }
        if (mMinVisibleChangeSet) {
            targetAnim.setMinimumVisibleChange(mAnimation.getMinimumVisibleChange());
        }
        targetAnim.setMinValue(mMinValue);
        targetAnim.setMaxValue(mMaxValue);
        targetAnim.setStartVelocity(mStartVelocity);
        if (mStartValueSet) {
            targetAnim.setStartValue(mStartValue);
        }

        for (DynamicAnimation.OnAnimationEndListener endListener : mEndListeners) {
            targetAnim.addEndListener(endListener);
        }

        for (DynamicAnimation.OnAnimationUpdateListener updateListener : mUpdateListeners) {
            targetAnim.addUpdateListener(updateListener);
        }

        targetAnim.setInitialized(true);
    }

    /**
     * Without a final position the spring has no SpringForce, so the instance stays uninitialized
     * until setSpring. The explicit false is needed because initProperty does not touch the flag.
     */
    public ColorSpringAnimation(FloatValueHolder behavior) {
        mAnimation = new SpringAnimation(behavior);
        initProperty(behavior);
        mInitialized = false;
    }

    /**
     * With a final position the spring is ready, so a later setUniquePaintingName paints
     * immediately.
     */
    public ColorSpringAnimation(FloatValueHolder behavior, float finalPosition) {
        mAnimation = new SpringAnimation(behavior).setSpring(new SpringForce(finalPosition));
        initProperty(behavior);
        mFinalPosition = finalPosition;
        mInitialized = true;
    }

    /**
     * Stays uninitialized until setSpring, as with the holder constructor that takes no final
     * position.
     */
    public <K> ColorSpringAnimation(final K object, final FloatPropertyCompat<K> property) {
        mAnimation = new SpringAnimation(object, property);
        initPropertyWithTarget(object, property);
        mInitialized = false;
    }

    public <K> ColorSpringAnimation(final K object, final FloatPropertyCompat<K> property,
                                    float finalPosition) {
        mAnimation = new SpringAnimation(object, property, finalPosition);

        initPropertyWithTarget(object, property);

        mFinalPosition = finalPosition;
        mInitialized = true;
    }

    private SpringAnimation getInternalAnimation() {
        return mAnimation;
    }

    /**
     * Makes mProperty a wrapper that reads and writes the holder, so rebuilds can use the
     * target-and-property constructor with a null target.
     */
    private void initProperty(FloatValueHolder floatValueHolder) {
        mTarget = null;
        // Wraps the holder in a property so clones can rebuild the animation without a target.
        mProperty = new FloatPropertyCompat("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return floatValueHolder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                floatValueHolder.setValue(value);
            }
        };
        mMinVisibleChange = 1f;
    }

    /**
     * The tracked list keeps each listener once even if it is added twice, while the inner
     * animation is told every time.
     */
    public ColorSpringAnimation addEndListener(DynamicAnimation.OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        mAnimation.addEndListener(listener);
        return this;
    }

    public ColorSpringAnimation addUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        if (!mUpdateListeners.contains(updateListener)) {
            mUpdateListeners.add(updateListener);
        }
        mAnimation.addUpdateListener(updateListener);
        return this;
    }

    /**
     * Moves the running spring's target without updating mFinalPosition, so restart still returns
     * to the last constructor or setSpring value.
     */
    public void animateToFinalPosition(float finalPosition) {
        mAnimation.animateToFinalPosition(finalPosition);
    }

    public boolean canSkipToEnd() {
        return mAnimation.canSkipToEnd();
    }

    public void cancel() {
        mAnimation.cancel();
    }

    /**
     * Builds a new instance from the recorded target and property instead of a shallow copy, so
     * the copy owns its own SpringAnimation. Painting names are not copied. A holder-based copy
     * drives the same holder through the wrapper property.
     */
    @Override
    public ColorSpringAnimation clone() {
        final ColorSpringAnimation result = new ColorSpringAnimation(mTarget, mProperty);
        cloneColorSpringWithoutProperty(result);
        return result;
    }

    /**
     * The copy is already initialized, so setting its names paints it at once under the same scene
     * and property name.
     */
    public ColorSpringAnimation cloneWithPaintingName() {
        final ColorSpringAnimation result = new ColorSpringAnimation(mTarget, mProperty);
        cloneColorSpringWithoutProperty(result);
        result.setUniquePaintingName(mSceneName, mPropertyName);
        return result;
    }

    public float getMinimumVisibleChange() {
        return mAnimation.getMinimumVisibleChange();
    }

    public String getPaintingPropertyName() {
        return mPropertyName;
    }

    public String getPaintingSceneName() {
        return mSceneName;
    }

    public SpringForce getSpring() {
        return mAnimation.getSpring();
    }

    public boolean isRunning() {
        return mAnimation.isRunning();
    }

    /**
     * Detaches tracked listeners from the inner spring but keeps the lists, which the rebuild
     * methods have already copied to the new spring.
     */
    public void removeAllListeners() {
        for (DynamicAnimation.OnAnimationEndListener listener : mEndListeners) {
            mAnimation.removeEndListener(listener);
        }

        for (DynamicAnimation.OnAnimationUpdateListener updateListener : mUpdateListeners) {
            mAnimation.removeUpdateListener(updateListener);
        }
    }

    /**
     * The slot is nulled rather than removed, so the tracked list keeps its size and order.
     */
    public void removeEndListener(DynamicAnimation.OnAnimationEndListener onAnimationEndListener) {
        removeEntry(mEndListeners, onAnimationEndListener);
        mAnimation.removeEndListener(onAnimationEndListener);
    }

    public void removeUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        removeEntry(mUpdateListeners, updateListener);
        mAnimation.removeUpdateListener(updateListener);
    }

    /**
     * Needs a spring: with no final position set, getSpring returns null. Recorded values are
     * reapplied, so if no start value was ever set the spring starts from 0, and the same velocity
     * is reused each time.
     */
    public void restart() {
        mAnimation.setStartValue(mStartValue);
        mAnimation.getSpring().setFinalPosition(mFinalPosition);
        mAnimation.setStartVelocity(mStartVelocity);
        mAnimation.start();
    }

    /**
     * The order of steps matters. The copy reads mAnimation and the listeners before the swap, and
     * removeAllListeners runs while mAnimation still points at the old spring, so listeners end up
     * only on the new one. initProperty resets the threshold field to 1, but the copy already took
     * its threshold from the old spring.
     */
    public void setFloatValueHolder(FloatValueHolder floatValueHolder) {
        final SpringAnimation targetSpring = new SpringAnimation(floatValueHolder);
        cloneSpringWithoutProperty(targetSpring);
        initProperty(floatValueHolder);
        removeAllListeners();
        mAnimation = null;

        mAnimation = targetSpring;
        mInitialized = true;
    }

    /**
     * Used by cloneColorSpringWithoutProperty to mark a copy ready for painting.
     */
    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public ColorSpringAnimation setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        mAnimation.setMaxValue(maxValue);
        return this;

    }

    public ColorSpringAnimation setMinValue(float minValue) {
        mMinValue = minValue;
        mAnimation.setMinValue(minValue);
        return this;
    }

    public ColorSpringAnimation setMinimumVisibleChange(float minimumVisibleChange) {
        mMinVisibleChange = minimumVisibleChange;
        mMinVisibleChangeSet = true;
        mAnimation.setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    public void setPaintingPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public void setPaintingSceneName(String sceneName) {
        mSceneName = sceneName;
    }

    /**
     * Records the final position for restart, marks the instance initialized and paints if a name
     * is already pending.
     */
    public ColorSpringAnimation setSpring(SpringForce force) {
        mAnimation.setSpring(force);
        mFinalPosition = force.getFinalPosition();
        mInitialized = true;

        tryPaintAnimation();
        return this;
    }

    /**
     * The parameter shadows the field, so this. is required for the assignment.
     */
    public ColorSpringAnimation setStartValue(float mStartValue) {
        this.mStartValue = mStartValue;
        mStartValueSet = true;
        mAnimation.setStartValue(mStartValue);
        return this;
    }

    public ColorSpringAnimation setStartVelocity(float startVelocity) {
        mStartVelocity = startVelocity;
        mAnimation.setStartVelocity(startVelocity);
        return this;
    }

    // Nulls out the entry instead of removing it from the list.
    private static <K> void removeEntry(ArrayList<K> arrayList, K entry) {
        // indexOf matches by equals and finds the first occurrence; an absent entry gives -1 and
        // changes nothing.
        final int id = arrayList.indexOf(entry);
        if (id >= 0) {
            arrayList.set(id, null);
        }
    }
    /**
     * Performs the same rebuild as setFloatValueHolder for any target and property, and re-derives
     * the threshold field from the new property.
     */
    public void setTargetAndProperty(Object object, FloatPropertyCompat property) {
        SpringAnimation targetSpring = new SpringAnimation(object, property);
        cloneSpringWithoutProperty(targetSpring);
        initPropertyWithTarget(object, property);
        removeAllListeners();
        mAnimation = null;

        mAnimation = targetSpring;
        mInitialized = true;
    }

    /**
     * Paints now if the instance is initialized; otherwise the pending flag waits for setSpring.
     */
    @Override
    public void setUniquePaintingName(String sceneName, String propertyName) {
        mSceneName = sceneName;
        mPropertyName = propertyName;
        mNeedPaintAnim = true;
        tryPaintAnimation();
    }

    public void skipToEnd() {
        mAnimation.skipToEnd();
    }

    public void start() {
        mAnimation.start();
    }

    /**
     * These lists mirror the listeners added through this wrapper so that rebuilds and clones can
     * reattach them. Removed entries leave null slots.
     */
    private final ArrayList<DynamicAnimation.OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private final ArrayList<DynamicAnimation.OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();
}
