/*
 * Keeps the original app or folder icon hidden while a floating copy of it animates, then fades
 * the floating icon's badge in and restores the original. checkIconResult hides the original,
 * applies the loaded icon now or once loading finishes, and stores a CancellationSignal in
 * mLoadIconSignal. When the signal is cancelled, the original is restored and pending handler work
 * is dropped. When hideOriginal is false, the original also reappears by itself after a delay
 * scaled by the global animation duration scale. The runnable from getAnimEndRunnable either
 * restores the original and finishes, or starts createFadeAnimation, whose end listeners restore
 * the original and then call finish.
 */
package com.android.launcher3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ColorLauncherAppTransitionManagerImpl;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.FolderIcon;
import com.oppo.launcher.DebugLog;

public class ColorFloatingIconView extends FloatingIconView {

    private static final String TAG = "ColorFloatingIconView";

    /**
     * Base delay in milliseconds before the original icon is shown again; checkIconResult
     * multiplies it by the transition duration scale, so a scale of 0.5 gives 300 ms.
     */
    private static final int SHOW_APP_ICON_DELAY = 600;

    /**
     * The no-argument Handler uses the looper of the thread that builds this view; checkIconResult
     * and setIconVisible both clear all of its pending work before acting.
     */
    private Handler mHandler = new Handler();

    public ColorFloatingIconView(Context context) {
        super(context);
    }

    public ColorFloatingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorFloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the fade is running, a new gesture's ACTION_DOWN is not consumed, so touches reach
        // the views underneath instead of the icon that is fading out.
        if (mFadeAnimatorSet != null && mFadeAnimatorSet.isRunning()
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            DebugLog.d(TAG, "onTouchEvent fade animator running, return false");
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Creates an animation which fades this view from the background icon to actual icon.
     */
    @Override
    protected AnimatorSet createFadeAnimation(final View originalView, final DragLayer dragLayer) {
        // Every child animator is started together through play() and runs for 200 ms; the
        // listeners below run in the order they were added when the set ends.
        final AnimatorSet fadeAnimation = new AnimatorSet();
        fadeAnimation.setDuration(200);
        fadeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // The original icon is restored before finish(dragLayer) removes this floating view,
            // so the icon does not disappear for a frame.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (originalView instanceof BubbleTextView) {
                    ((BubbleTextView) originalView).setIconVisibleForFIView(true);
                } else {
                    originalView.setVisibility(View.VISIBLE);
                }
                finish(dragLayer);
            }
        });
        ValueAnimator valueAnimator;

        // The badge alpha is animated up to 255 and the view is redrawn on each frame; folder
        // icons are excluded and show their dot through animateDotScale at the end instead.
        if (mBadge != null && !(mOriginalIcon instanceof FolderIcon)) {
            valueAnimator =
                    ObjectAnimator.ofInt(mBadge, LauncherAnimUtils.DRAWABLE_ALPHA, 255);
            valueAnimator.addUpdateListener(animation -> invalidate());
            fadeAnimation.play(valueAnimator);
        }
        if (originalView instanceof BubbleTextView) {
            final BubbleTextView btv = (BubbleTextView) originalView;
            fadeAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ensure dot is set properly after this point.
                    btv.setForceHideDot(false);
                }
            });
        }
        if (originalView instanceof FolderIcon) {
            final FolderIcon folderIcon = (FolderIcon) originalView;
            fadeAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // update the folder icon
                    folderIcon.setIconVisible(true);
                    if (folderIcon.hasDot()) {
                        folderIcon.animateDotScale(0f, 1f);
                    }
                }
            });
        }
        // The 0.99 to 1 alpha step on the original view is barely visible, but it gives the set
        // something to play for its 200 ms so the end listeners run after that time.
        if (fadeAnimation.getChildAnimations().size() <= 0) {
            // keep at least one animator in the set
            valueAnimator = ObjectAnimator.ofFloat(originalView, ALPHA, .99f, 1f);
            fadeAnimation.play(valueAnimator);
        }
        return fadeAnimation;
    }

    /**
     * Cancelling any delayed showOriginalView first means the original is restored only once, here
     * and immediately.
     */
    private void setIconVisible(View originalView) {
        DebugLog.debug(TAG, "setIconVisible");
        mHandler.removeCallbacksAndMessages(null);
        showOriginalView(originalView);
    }

    /**
     * Reverses each of the hiding steps used in checkIconResult, by view type, and sets VISIBLE
     * first so plain views reappear too.
     */
    private static void showOriginalView(View originalView) {
        originalView.setVisibility(View.VISIBLE);
        if (originalView instanceof BubbleTextView) {
            ((BubbleTextView) originalView).setIconVisibleForFIView(true);
            ((BubbleTextView) originalView).setForceHideDot(false);
        } else if (originalView instanceof FolderIcon) {
            ((FolderIcon) originalView).setIconVisible(true);
        }
    }

    @Override
    protected void checkIconResult(final View originalView, boolean hideOriginal) {
        // Cancelling this signal stops a pending onIconLoaded callback from applying the icon. If
        // hideOriginal was false, cancelling also restores the original through setIconVisible.
        final CancellationSignal signal = new CancellationSignal();
        // With hideOriginal false, the original is hidden right away, but only until the delayed
        // show below runs or the signal is cancelled.
        if (!hideOriginal) {
            if (originalView instanceof BubbleTextView) {
                BubbleTextView bubbleTextView = (BubbleTextView) originalView;
                bubbleTextView.setIconVisibleForFIView(false);
                bubbleTextView.setForceHideDot(true);
            } else if (originalView instanceof FolderIcon) {
                FolderIcon folderIcon = (FolderIcon) originalView;
                folderIcon.setIconVisible(false);
            } else {
                originalView.setVisibility(View.INVISIBLE);
            }
            signal.setOnCancelListener(() -> setIconVisible(originalView));

            // Clearing earlier callbacks keeps repeated calls from stacking several delayed shows;
            // only the latest delay applies.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> showOriginalView(originalView),
                    (long) (SHOW_APP_ICON_DELAY * ColorLauncherAppTransitionManagerImpl.sDurationScale));
        }
        // In this case mLoadIconSignal keeps its previous value, because the method returns before
        // the assignment at the end.
        if (mIconLoadResult == null) {
            Log.w(TAG, "No icon load result found in checkIconResult");
            return;
        }
        // The lock on the result object makes the isIconLoaded check and the onIconLoaded
        // assignment one step, as seen by whoever takes the same lock.
        synchronized (mIconLoadResult) {
            if (mIconLoadResult.isIconLoaded) {
                setIcon(mIconLoadResult.drawable, mIconLoadResult.badge, mIconLoadResult.iconOffset);
                // keep the original view hidden during the animation.
                if (hideOriginal) {
                    if (originalView instanceof BubbleTextView) {
                        BubbleTextView bubbleTextView = (BubbleTextView) originalView;
                        bubbleTextView.setIconVisibleForFIView(false);
                        bubbleTextView.setForceHideDot(true);
                    } else if (originalView instanceof FolderIcon) {
                        FolderIcon folderIcon = (FolderIcon) originalView;
                        folderIcon.setIconVisible(false);
                    } else {
                        originalView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // apply the icon and hide the original view once the icon has loaded.
                mIconLoadResult.onIconLoaded = () -> {
                    // if cancel loading app icon, don't set icon and badge.
                    if (signal.isCanceled()) {
                        // A cancelled load leaves the floating view and the original untouched,
                        // because cancellation already restored the original.
                        return;
                    }

                    // isIconLoaded is checked again because the callback may run without a
                    // drawable being ready; the view is still made visible and the original hidden
                    // either way.
                    if (mIconLoadResult.isIconLoaded) {
                        setIcon(mIconLoadResult.drawable, mIconLoadResult.badge,
                                mIconLoadResult.iconOffset);
                    }
                    // In this callback the original is hidden whatever hideOriginal was, unlike
                    // the already-loaded branch above.
                    setVisibility(VISIBLE);
                    if (originalView instanceof BubbleTextView) {
                        BubbleTextView bubbleTextView = (BubbleTextView) originalView;
                        bubbleTextView.setIconVisibleForFIView(false);
                        bubbleTextView.setForceHideDot(true);
                    } else if (originalView instanceof FolderIcon) {
                        FolderIcon folderIcon = (FolderIcon) originalView;
                        folderIcon.setIconVisible(false);
                    } else {
                        originalView.setVisibility(View.INVISIBLE);
                    }
                };
            }
        }
        // Stored on the view so the caller can cancel the pending load and the delayed restore
        // later.
        mLoadIconSignal = signal;
    }

    /**
     * Builds the end-of-transition action as a runnable, so it can be kept in v.mEndRunnable and
     * run later. hideOriginal selects the path: if it is false, the view simply finishes. If it is
     * true, finalShowOriginal chooses between restoring the original at once and starting the
     * fade.
     */
    protected static Runnable getAnimEndRunnable(final boolean finalShowOriginal,
            boolean hideOriginal, final DragLayer dragLayer, final FloatingIconView v,
            final View originalView) {
        return () -> {
            // Clearing mEndRunnable first means a second run would not find this action still
            // pending.
            v.mEndRunnable = null;

            if (hideOriginal) {
                if (finalShowOriginal) {
                    if (originalView instanceof BubbleTextView) {
                        ((BubbleTextView) originalView).setIconVisibleForFIView(true);
                        ((BubbleTextView) originalView).setForceHideDot(false);
                    } else if (originalView instanceof FolderIcon) {
                        ((FolderIcon) originalView).setIconVisible(true);
                    } else {
                        originalView.setVisibility(View.VISIBLE);
                    }
                    // no fade animation. so need to restore the hidden original app
                    // view immediately by finish in this runnable.
                    v.finish(dragLayer);
                } else {
                    // The fade animator is kept in mFadeAnimatorSet so onTouchEvent can see that
                    // it is running; its end listener restores the original and calls finish.
                    v.mFadeAnimatorSet = v.createFadeAnimation(originalView, dragLayer);
                    v.mFadeAnimatorSet.start();
                }
            } else {
                v.finish(dragLayer);
            }
        };
    }

    /**
     * Same three-way choice as getAnimEndRunnable, run immediately, but the restore branch only
     * sets VISIBLE and does not reset BubbleTextView's icon flag or dot.
     */
    private static void runAnimEnd(final FloatingIconView v, boolean hideOriginal,
            boolean finalShowOriginal, final View originalView, final DragLayer dragLayer) {
        v.mEndRunnable = null;

        if (hideOriginal) {
            if (finalShowOriginal) {
                // no fade animation. so need to restore the hidden original app
                // view immediately by finish in this runnable.
                originalView.setVisibility(View.VISIBLE);
                v.finish(dragLayer);
            } else {
                v.mFadeAnimatorSet = v.createFadeAnimation(originalView, dragLayer);
                v.mFadeAnimatorSet.start();
            }
        } else {
            v.finish(dragLayer);
        }
    }

}
