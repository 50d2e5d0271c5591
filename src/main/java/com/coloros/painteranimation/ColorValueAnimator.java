/*
 * Adds a painting name to a plain ValueAnimator and reports the animator to the painter panel. The
 * static factories mirror ValueAnimator's own and return this subtype. Painting needs both a
 * pending name from setUniquePaintingName and a call to setInterpolator, the only place
 * mInitialized becomes true. Whichever of the two comes second triggers one attempt, passing this
 * so the ValueAnimator overload in SimulationInteractor is used.
 */
package com.coloros.painteranimation;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

public class ColorValueAnimator extends ValueAnimator implements VeriableModeInterface {

    private String mSceneName = "";
    private String mPropertyName = "";

    private boolean mNeedPaintAnim = false;
    private boolean mInitialized = false;

    public static ColorValueAnimator ofArgb(int...values) {
        ColorValueAnimator anim = new ColorValueAnimator();
        anim.setIntValues(values);
        // The ArgbEvaluator blends the int values as packed colors, channel by channel, rather
        // than as plain numbers.
        anim.setEvaluator(new ArgbEvaluator());
        return anim;
    }

    public static ColorValueAnimator ofFloat(float...values) {
        ColorValueAnimator anim = new ColorValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    public static ColorValueAnimator ofInt(int...values) {
        ColorValueAnimator anim = new ColorValueAnimator();
        anim.setIntValues(values);
        return anim;
    }

    public static ColorValueAnimator ofObject(TypeEvaluator evaluator, Object...values) {
        ColorValueAnimator anim = new ColorValueAnimator();
        anim.setObjectValues(values);
        anim.setEvaluator(evaluator);
        return anim;
    }

    public static ColorValueAnimator ofPropertyValuesHolder(PropertyValuesHolder...values) {
        ColorValueAnimator anim = new ColorValueAnimator();
        anim.setValues(values);
        return anim;
    }

    private void tryPaintAnimator(){
        if(!mNeedPaintAnim || !mInitialized){
            return ;
        }

        // The flag is cleared before the call and the result is ignored, so each pending name gets
        // a single attempt.
        mNeedPaintAnim = false;
        SimulationInteractor.tryPaintAnimation(mSceneName, mPropertyName, this);
    }

    @Override
    public ColorValueAnimator clone() {
        // The shallow copy carries the names and both flags, but clone itself does not paint.
        final ColorValueAnimator anim = (ColorValueAnimator) super.clone();
        return anim;
    }

    public ColorValueAnimator cloneWithPaintingName() {
        final ColorValueAnimator anim = (ColorValueAnimator) super.clone();
        // A copy of an initialized animator is painted at once here.
        anim.setUniquePaintingName(mSceneName, mPropertyName);
        return anim;
    }

    public String getPaintingPropertyName() {
        return mPropertyName;
    }

    public String getPaintingSceneName() {
        return mSceneName;
    }

    public void setInterpolator(TimeInterpolator value) {
        super.setInterpolator(value);
        mInitialized = true;
        tryPaintAnimator();
    }
    public void setPaintingPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public void setPaintingSceneName(String sceneName) {
        mSceneName = sceneName;
    }

    public void setUniquePaintingName(String sceneName, String propertyName) {
        mSceneName = sceneName;
        mPropertyName = propertyName;
        mNeedPaintAnim = true;
        tryPaintAnimator();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ColorValueAnimator@");
        sb.append(Integer.toHexString(hashCode()));
        sb.append(", internal anim :");
        sb.append(super.toString());
        sb.append("; scene = ");
        sb.append(mSceneName);
        sb.append("; property = ");
        sb.append(mPropertyName);
        return sb.toString();
    }

}
