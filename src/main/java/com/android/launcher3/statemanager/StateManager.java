/*
 * Tracks an activity's current, stable, previous and rest states and moves it between them.
 * goToState either applies every state handler at once, or builds one AnimatorSet from all the
 * handlers' setStateWithAnimation calls, makes it the current animation and starts it. Start and
 * end callbacks update the state fields, then tell the activity and then the listeners. Only one
 * animation is current at a time: setCurrentAnimation and cancelAnimation drop the field before
 * cancelling. Handlers are collected from the activity on first use and cached until
 * recreateStateHandlers.
 */
package com.android.launcher3.statemanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.states.StateAnimationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a {@link StatefulActivity} between its states: each move runs the activity's state
 * handlers, at once or as one animation, and tells the listeners when it starts and ends.
 */
public class StateManager<STATE_TYPE extends BaseState<STATE_TYPE>> {

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final StatefulActivity<STATE_TYPE> mActivity;
    private final ArrayList<StateListener<STATE_TYPE>> mListeners = new ArrayList<>();
    private final STATE_TYPE mBaseState;

    /**
     * Null until getStateHandlers first collects them.
     */
    private StateHandler<STATE_TYPE>[] mStateHandlers;
    /**
     * Set when a move starts, so during an animation it already names the target.
     */
    private STATE_TYPE mState;
    /**
     * The state that back goes to, taken from getHistoryForState each time a new stable state is
     * reached.
     */
    private STATE_TYPE mLastStableState;
    /**
     * Changes only when a move ends.
     */
    private STATE_TYPE mCurrentStableState;
    private STATE_TYPE mLastColorState;
    /**
     * Null means the base state is the rest state; it is reset to null whenever the base state is
     * reached.
     */
    private STATE_TYPE mRestState;

    private AnimatorSet mCurrentAnimation;
    /**
     * The target of a move started by goToState, cleared when that move ends or is cancelled;
     * createAnimationToNewWorkspace leaves it null.
     */
    private STATE_TYPE mCurrentAnimationTarget;

    public StateManager(StatefulActivity<STATE_TYPE> activity, STATE_TYPE baseState) {
        mActivity = activity;
        mBaseState = baseState;
        mState = mLastStableState = mCurrentStableState = mLastColorState = baseState;
    }

    public STATE_TYPE getState() {
        return mState;
    }

    public STATE_TYPE getCurrentStableState() {
        return mCurrentStableState;
    }

    /** The state that the latest move started from. */
    public STATE_TYPE getLastColorState() {
        return mLastColorState;
    }

    public STATE_TYPE getLastState() {
        return mLastStableState;
    }

    public StateHandler<STATE_TYPE>[] getStateHandlers() {
        if (mStateHandlers == null) {
            ArrayList<StateHandler> handlers = new ArrayList<>();
            mActivity.collectStateHandlers(handlers);
            mStateHandlers = handlers.toArray(new StateHandler[handlers.size()]);
        }
        return mStateHandlers;
    }

    /** Drops the handlers, so they are collected again from the activity's current views. */
    public void recreateStateHandlers() {
        mStateHandlers = null;
    }

    public void addStateListener(StateListener<STATE_TYPE> listener) {
        mListeners.add(listener);
    }

    public void removeStateListener(StateListener<STATE_TYPE> listener) {
        mListeners.remove(listener);
    }

    /** Whether the activity has settled in {@code state}. */
    public boolean isInStableState(STATE_TYPE state) {
        // All three must agree, because mState changes as soon as a move starts. Midway from A to
        // B, mState is B while the stable state is still A.
        return mState == state && mCurrentStableState == state
                && (mCurrentAnimationTarget == null || mCurrentAnimationTarget == state);
    }

    public boolean isInTransition() {
        return mCurrentAnimation != null;
    }

    public void reapplyState() {
        reapplyState(false);
    }

    /** Applies the current state again, cancelling the running move if asked. */
    public void reapplyState(boolean cancelCurrentAnimation) {
        // Read before cancelling, so a cancelled move still gets its end callback once the state
        // is applied again.
        boolean wasInAnimation = mCurrentAnimation != null;
        if (cancelCurrentAnimation) {
            cancelAnimation();
        }
        // When a move is running and was not cancelled, nothing is applied again.
        if (mCurrentAnimation == null) {
            for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
                handler.setState(mState);
            }
            if (wasInAnimation) {
                onStateTransitionEnd(mState);
            }
        }
    }

    public void goToState(STATE_TYPE state) {
        goToState(state, mActivity.shouldAnimateStateChange());
    }

    public void goToState(STATE_TYPE state, boolean animated) {
        goToState(state, animated, null);
    }

    public void goToState(STATE_TYPE state, boolean animated, Runnable onCompleteRunnable) {
        // The activity can refuse animation even when the caller asks for it.
        animated &= mActivity.shouldAnimateStateChange();
        // Already there with nothing running: only the callback runs. Midway through a move into
        // the same state, the move starts over instead.
        if (mState == state && mCurrentAnimation == null) {
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
            return;
        }
        // Taken before cancelling, for the start callback that may run later.
        STATE_TYPE fromState = mState;
        cancelAnimation();

        if (!animated) {
            onStateTransitionStart(fromState, state);
            for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
                handler.setState(state);
            }
            onStateTransitionEnd(state);
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
            return;
        }

        StateAnimationConfig config = new StateAnimationConfig();
        config.duration = state.getTransitionDuration(mActivity);
        AnimatorSet anim = createAnimationToNewWorkspaceInternal(state, config);
        // The start is reported when the animator really starts, so listeners see the state change
        // together with the animation.
        anim.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                onStateTransitionStart(fromState, state);
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                onStateTransitionEnd(state);
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        // The target is set afterwards because setCurrentAnimation cancels, and cancelling clears
        // the target.
        setCurrentAnimation(anim);
        mCurrentAnimationTarget = state;
        anim.start();
    }

    /** Goes to {@code state} after {@code delay} ms, animated. */
    public void goToState(STATE_TYPE state, long delay) {
        // Posted on the main looper; the state at run time decides whether anything changes.
        mUiHandler.postDelayed(() -> goToState(state, true), delay);
    }

    /**
     * Builds, without playing it, the animation that the state handlers make from
     * {@code fromState}'s values to {@code toState}'s.
     */
    public AnimatorSet createAtomicAnimation(STATE_TYPE fromState, STATE_TYPE toState,
            StateAnimationConfig config) {
        // Handlers are first set to fromState at once, so the animators they build start from its
        // values.
        for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
            handler.setState(fromState);
        }
        PendingAnimation builder = new PendingAnimation(config.duration);
        for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
            handler.setStateWithAnimation(toState, config, builder);
        }
        return builder.buildAnim();
    }

    /**
     * A controller that plays the move to {@code state} by fraction; the move ends in
     * {@code state} when the controller reaches its end.
     */
    public AnimatorPlaybackController createAnimationToNewWorkspace(STATE_TYPE state,
            long duration, int animComponents) {
        StateAnimationConfig config = new StateAnimationConfig();
        config.duration = duration;
        config.animFlags = animComponents;
        config.userControlled = true;
        STATE_TYPE fromState = mState;
        // This animation is never made current, so isInTransition stays false and moveToRestState
        // is not blocked while the caller plays it.
        cancelAnimation();
        AnimatorSet anim = createAnimationToNewWorkspaceInternal(state, config);
        AnimatorPlaybackController controller = AnimatorPlaybackController.wrap(anim, duration);
        // The start is reported at once because the caller drives progress; the end is reported
        // only when the controller runs its end action.
        onStateTransitionStart(fromState, state);
        controller.setEndAction(() -> onStateTransitionEnd(state));
        return controller;
    }

    private AnimatorSet createAnimationToNewWorkspaceInternal(STATE_TYPE state,
            StateAnimationConfig config) {
        PendingAnimation builder = new PendingAnimation(config.duration);
        for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
            handler.setStateWithAnimation(state, config, builder);
        }
        return builder.buildAnim();
    }

    /**
     * Makes {@code anim} the running move; {@code childAnimations} are parts of the current one
     * that it takes over, so they are not cancelled.
     */
    public void setCurrentAnimation(AnimatorSet anim, Animator... childAnimations) {
        // When the running animation is one of the children, it is detached first, so the cancel
        // below leaves it playing inside the new set.
        for (Animator child : childAnimations) {
            if (child == mCurrentAnimation) {
                mCurrentAnimation = null;
                break;
            }
        }
        cancelAnimation();
        mCurrentAnimation = anim;
        mCurrentAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Identity check, so an older animation ending late can't clear a newer one.
                if (mCurrentAnimation == animation) {
                    mCurrentAnimation = null;
                    mCurrentAnimationTarget = null;
                }
            }
        });
    }

    public void cancelAnimation() {
        if (mCurrentAnimation != null) {
            AnimatorSet anim = mCurrentAnimation;
            // Cleared before cancel, so the end listener fired by the cancel sees another current
            // animation and leaves the fields alone.
            mCurrentAnimation = null;
            mCurrentAnimationTarget = null;
            anim.cancel();
        }
    }

    private void onStateTransitionStart(STATE_TYPE fromState, STATE_TYPE state) {
        // Moves into the same state keep the earlier source.
        if (fromState != state) {
            mLastColorState = fromState;
        }
        mState = state;
        mActivity.onStateSetStart(mState);
        // Listeners run newest first; going backwards by index also lets a listener remove itself
        // during the call.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionStart(state);
        }
    }

    private void onStateTransitionEnd(STATE_TYPE state) {
        // History changes only with the stable state: going from A to B sets the last state to
        // B.getHistoryForState(A).
        if (state != mCurrentStableState) {
            mLastStableState = state.getHistoryForState(mCurrentStableState);
            mCurrentStableState = state;
        }
        mActivity.onStateSetEnd(state);
        // Reaching the base state drops any rest-state override.
        if (state == mBaseState) {
            setRestState(null);
        }
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionComplete(state);
        }
    }

    /** Goes back to the rest state, animated when the activity is shown. */
    public void moveToRestState() {
        if (mCurrentAnimation != null && mCurrentAnimationTarget != null) {
            // A running move already goes somewhere.
            return;
        }
        // Animated only when the activity allows it, as goToState checks.
        goToState(getRestState());
    }

    /** Goes to the rest state at once, cancelling any running move. */
    public void forceMoveToRestState() {
        cancelAnimation();
        goToState(getRestState(), false);
    }

    public STATE_TYPE getRestState() {
        return mRestState == null ? mBaseState : mRestState;
    }

    public void setRestState(STATE_TYPE restState) {
        mRestState = restState;
    }

    /** Applies a state to some of the activity's views, at once or into an animation. */
    public interface StateHandler<STATE_TYPE> {

        void setState(STATE_TYPE state);

        void setStateWithAnimation(STATE_TYPE toState, StateAnimationConfig config,
                PendingAnimation animation);
    }

    /** Told when a move between states starts and when it is complete. */
    public interface StateListener<STATE_TYPE> {

        default void onStateTransitionStart(STATE_TYPE toState) { }

        default void onStateTransitionComplete(STATE_TYPE finalState) { }
    }
}
