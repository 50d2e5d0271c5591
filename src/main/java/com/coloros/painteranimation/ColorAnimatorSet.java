package com.coloros.painteranimation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wrapper around {@link AnimatorSet} that delegates all animator calls to the
 * internal set. Calling {@link #setUniquePaintingName(String, String)} hands the
 * internal set to the painter under the given scene and property names.
 */


public class ColorAnimatorSet extends Animator implements VeriableModeInterface {
    /**
     * Every delegating method dereferences this set, so passing null to the wrapping constructor
     * or to setAnimSet makes later calls throw NullPointerException.
     */
    private AnimatorSet mAnimSet = null;
    private String mSceneName = "";
    private String mPropertyName = "";

    /**
     * Builder forwarding to {@link AnimatorSet.Builder} of the internal set.
     * {@link ColorObjectAnimator} arguments are replaced by their internal
     * {@link android.animation.ObjectAnimator}.
     */
    public class ColorBuilder {
        /**
         * Fixed at construction from the enclosing wrapper's current mAnimSet. A later setAnimSet
         * does not move this builder, which keeps adding to the previous set.
         */
        private AnimatorSet.Builder mBuilder;

        /**
         * Sets up the anchor animation to play when the given animation ends.
         *
         * @param anim the animation that the anchor animation waits for.
         * @return ColorBuilder
         */
        public ColorBuilder after(Animator anim) {
            // A ColorObjectAnimator is unwrapped so the set schedules the ObjectAnimator that all
            // wrapper calls delegate to. The wrapper's own inherited animator state is never
            // configured. before and with unwrap the same way.
            if (anim instanceof ColorObjectAnimator) {
                mBuilder.after(((ColorObjectAnimator) anim).getInternalAnim());
            } else {
                mBuilder.after(anim);
            }
            return this;
        }

        /**
         * Sets up the anchor animation to play after the given delay.
         *
         * @param delay The delay in milliseconds.
         * @return ColorBuilder
         */
        public ColorBuilder after(long delay) {
            mBuilder.after(delay);
            return this;
        }

        /**
         * Sets up the given animation to play when the anchor animation ends.
         *
         * @param anim The animation that plays after the anchor animation.
         * @return ColorBuilder
         */
        public ColorBuilder before(Animator anim) {
            if (anim instanceof ColorObjectAnimator) {
                mBuilder.before(((ColorObjectAnimator) anim).getInternalAnim());
            } else {
                mBuilder.before(anim);
            }
            return this;
        }

        /**
         * Sets up the given animation to play together with the anchor animation.
         *
         * @param anim the animation that plays together with the anchor animation.
         * @return ColorBuilder
         */
        public ColorBuilder with(Animator anim) {
            if (anim instanceof ColorObjectAnimator) {
                mBuilder.with(((ColorObjectAnimator) anim).getInternalAnim());
            } else {
                mBuilder.with(anim);
            }
            return this;
        }

        /**
         * Creates a builder whose anchor animation is the given one.
         *
         * @param anim The anchor animation.
         */
        public ColorBuilder(Animator anim) {
            // The anchor is unwrapped in the same way. Any other Animator type, including
            // ColorAnimatorSet, is passed to play as it is.
            if (anim instanceof ColorObjectAnimator) {
                mBuilder = mAnimSet.play(((ColorObjectAnimator) anim).getInternalAnim());
            } else {
                mBuilder = mAnimSet.play(anim);
            }
        }
    }

    /**
     * Creates a ColorAnimatorSet with a new empty {@link AnimatorSet}.
     */
    public ColorAnimatorSet() {
        mAnimSet = new AnimatorSet();
    }

    /**
     * Creates a ColorAnimatorSet wrapping the given set.
     * @param animSet The {@link AnimatorSet} to delegate to.
     */
    public ColorAnimatorSet(AnimatorSet animSet) {
        mAnimSet = animSet;
    }

    /** {@inheritDoc} */
    @Override
    public void addListener(Animator.AnimatorListener listener) {
        mAnimSet.addListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addPauseListener(Animator.AnimatorPauseListener listener) {
        mAnimSet.addPauseListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void cancel() {
        mAnimSet.cancel();
    }

    /**
     * Clones the internal set. Painting names are not copied.
     * @return ColorAnimatorSet This object cloned.
     */
    @Override
    public ColorAnimatorSet clone() {
        // The clone keeps empty scene and property names and is not handed to the painter.
        return new ColorAnimatorSet(mAnimSet.clone());

    }

    /**
     * Clones the internal set and copies the painting names.
     * The returned set does not call setUniquePaintingName.
     */
    public ColorAnimatorSet cloneWithPaintingName() {
        // Names are copied into the fields directly, so the clone is not handed to the painter.
        // Calling setUniquePaintingName on it does that.
        ColorAnimatorSet anim = new ColorAnimatorSet(mAnimSet.clone());
        anim.mSceneName = mSceneName;
        anim.mPropertyName = mPropertyName;
        return  anim;

    }

    /** {@inheritDoc} */
    @Override
    public void end() {
        mAnimSet.end();
    }

    /**
     * Gets the list of child animations of this AnimatorSet.
     * @return ArrayList<Animator> ArrayList of animation.
     */
    public ArrayList<Animator> getChildAnimations() {
        // Children added through ColorBuilder appear here as their internal ObjectAnimator, not as
        // the ColorObjectAnimator wrapper.
        return mAnimSet.getChildAnimations();
    }

    /**
     * Returns the current position of this animation.
     * @return long Total elapsed position of current animation.
     */
    public long getCurrentPlayTime() {
        return mAnimSet.getCurrentPlayTime();
    }

    /** {@inheritDoc} */
    @Override
    public long getDuration() {
        return mAnimSet.getDuration();
    }

    /**
     * Gets the internal AnimatorSet.
     * @return AnimatorSet internal AnimatorSet.
     */
    public AnimatorSet getInternalAnimSet() {
        // Changes made directly on the returned set also show through this wrapper, since every
        // call delegates to it.
        return mAnimSet;
    }

    /** {@inheritDoc} */
    @Override
    public TimeInterpolator getInterpolator() {
        return mAnimSet.getInterpolator();
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<Animator.AnimatorListener> getListeners() {
        return mAnimSet.getListeners();
    }

    /**
     * Getter for property name.
     * @return String
     */
    @Override
    public String getPaintingPropertyName() {
        return mPropertyName;
    }

    /**
     * Getter for scene name.
     * @return String
     */
    @Override
    public String getPaintingSceneName() {
        return mSceneName;
    }

    /** {@inheritDoc} */
    @Override
    public long getStartDelay() {
        return mAnimSet.getStartDelay();
    }

    /** {@inheritDoc} */
    @Override
    public long getTotalDuration() {
        return mAnimSet.getTotalDuration();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPaused() {
        return mAnimSet.isPaused();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRunning() {
        return mAnimSet.isRunning();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStarted() {
        return mAnimSet.isStarted();
    }

    /** {@inheritDoc} */
    @Override
    public void pause() {
       mAnimSet.pause();
    }

    /**
     * Creates a builder anchored on the given animation.
     * @param anim The anchor animation.
     * @return ColorBuilder, or null if anim is null.
     */
    public ColorBuilder play(Animator anim) {
        // A null anchor yields null instead of a builder, so a chained call such as
        // play(null).with(a) throws NullPointerException.
        if (null != anim) {
            return new ColorBuilder(anim);
        } else {
            return null;
        }
    }

    /**
     * Convenience method to play a group of animations sequentially.
     * @param items List of animation.
     */
    public void playSequentially(List<Animator> items) {
        mAnimSet.playSequentially(items);
    }

    /**
     * Convenience method to play a group of animations sequentially.
     * @param items Animations to play.
     */
    public void playSequentially(Animator... items) {
        mAnimSet.playSequentially(items);
    }

    /**
     * Convenience method to play a group of animations together.
     * @param items Animations to play.
     */
    public void playTogether(Collection<Animator> items) {
        mAnimSet.playTogether(items);
    }

    /**
     * Convenience method to play a group of animations together.
     * @param items Animations to play.
     */
    public void playTogether(Animator... items) {
        mAnimSet.playTogether(items);
    }

    /** {@inheritDoc} */
    @Override
    public void removeAllListeners() {
        mAnimSet.removeAllListeners();
    }

    /** {@inheritDoc} */
    @Override
    public void removeListener(Animator.AnimatorListener listener) {
        mAnimSet.removeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removePauseListener(Animator.AnimatorPauseListener listener) {
        mAnimSet.removePauseListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void resume() {
        mAnimSet.resume();
    }

    /** {@inheritDoc} */
    @Override
    public void reverse() {
        mAnimSet.reverse();
    }

    /**
     * Replaces the internal AnimatorSet.
     */
    public void setAnimSet(AnimatorSet set) {
        // Listeners, children and settings added to the previous set stay on it, and a painter
        // that already received the previous set keeps that one. The painting names are kept and
        // nothing is handed to the painter here.
        mAnimSet = set;
    }

    /**
     * Sets the position of the internal AnimatorSet to the specified point in time.
     * @param playTime Set the internal AnimatorSet playing time to this value.
     */
    public void setCurrentPlayTime(long playTime) {
        mAnimSet.setCurrentPlayTime(playTime);
    }

    /**
     * Sets the length of the animation.
     *
     * @param duration The length of the animation, in milliseconds.
     * @return ColorAnimatorSet This object.
     */
    @Override
    public ColorAnimatorSet setDuration(long duration) {
        mAnimSet.setDuration(duration);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimSet.setInterpolator(interpolator);
    }

    /** {@inheritDoc} */
    @Override
    public void setPaintingPropertyName(String property) {
        // Only stores the name. Nothing is handed to the painter until setUniquePaintingName is
        // called; the same holds for setPaintingSceneName.
        mPropertyName = property;
    }

    /** {@inheritDoc} */
    @Override
    public void setPaintingSceneName(String psName) {
        mSceneName = psName;
    }

    /** {@inheritDoc} */
    @Override
    public void setStartDelay(long startDelay) {
        mAnimSet.setStartDelay(startDelay);
    }

    /**
     * Sets the target object of the internal AnimatorSet.
     * @param target Object to animate.
     */
    @Override
    public void setTarget(Object target) {
        mAnimSet.setTarget(target);
    }

    /**
     * Sets the scene and property names and passes the internal set to the painter.
     * {@inheritDoc}
     */
    @Override
    public void setUniquePaintingName(String sceneName, String propertyName) {
        // Names are stored before the hand-over so the getters already report them. The current
        // internal set is passed on every call, without waiting for an interpolator as
        // ColorObjectAnimator does. A set installed later by setAnimSet is not passed unless this
        // is called again.
        mPropertyName = propertyName;
        mSceneName = sceneName;
        SimulationInteractor.tryPaintAnimation(mSceneName, mPropertyName, mAnimSet);
    }

    /** {@inheritDoc} */
    @Override
    public void setupEndValues() {
        mAnimSet.setupEndValues();
    }

    /** {@inheritDoc} */
    @Override
    public void setupStartValues() {
        mAnimSet.setupStartValues();
    }

    /** {@inheritDoc} */
    @Override
    public void start() {
        mAnimSet.start();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The text starts with "AnimatorSet@" and this wrapper's hash code, not the internal
        // set's. The internal set's own text follows in braces.
        String retValue = "AnimatorSet@" + Integer.toHexString(hashCode()) + "; "
                          + "scene = " + mSceneName
                          + "; property =" + mPropertyName
                          + "{";
        retValue += mAnimSet.toString() + "}";
        return retValue;
    }
}
