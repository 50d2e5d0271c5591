/*
 * Runs the launcher's "icon fallen" gesture on the current workspace page. As a drag moves
 * forward, the page's icons, folders and widgets are moved, shrunk and faded, and the hotseat and
 * page indicator slide down and fade out. initIconFallenPara must run first: it sets
 * mPageIndicator, the end scales, pivots and distances. After that, iconFallenWithDistance is
 * called for each drag step and collects the moved views into mFallenList. iconFallenAuto animates
 * the rest of the way, and iconFallenComplete enters the ICON_FALLEN_DOWN state. While the icons
 * are down, iconFallenScale enlarges the icon under the finger and performFallenIconClick launches
 * it. resetFallenlIconsPostision animates everything back and then clears the shared list and the
 * touch and focus state.
 */
package com.android.launcher3.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.ActivityNotFoundException;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.touch.ItemClickHandler;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.VibratorUtils;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.util.IconFallenUtils;
import com.oppo.launcher.util.LauncherUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance is kept per process through getInstance. It holds the workspace and launcher given
 * when it was first created, and all gesture state lives in its fields.
 */
public class ColorIconFallenAnimationManager {

    private static final String TAG = "ColorIconFallenAnimationManager";
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile ColorIconFallenAnimationManager sInstance;
    private Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    /**
     * Alpha last applied to the indicator, hotseat and labels during the drag, on a scale of 0 to
     * 1. The auto and reset animations use it as their start value.
     */
    private float mAlpha;
    /**
     * Set by cancelAutoFallen. AnimatorSet.cancel also fires onAnimationEnd, so the end listener
     * in iconFallenAuto reads this flag to skip completing the gesture.
     */
    private boolean mIsCancelAutoFallen;

    /**
     * Defaults of 1.0 and 1.1 apply until initIconFallenPara computes the real scales from the
     * device profile.
     */
    private float mFallenCompletedStateScale = KEY_ITEM_FALLEN_FINISH_SCALE_64;
    private float mFallenIconFocusedScale = mFallenCompletedStateScale + KEY_ITEM_SCALE_DELTA;

    /**
     * Views moved by the current gesture: the hotseat, the current page's cell layout, and its
     * icons, folders and widgets. The contains checks keep duplicates out.
     * resetAllWithoutAnimation clears the list.
     */
    private ArrayList<View> mFallenList = new ArrayList<>();
    /**
     * Null until initIconFallenPara sets it. The drag, auto, complete and reset methods all
     * dereference it.
     */
    private View mPageIndicator;

    /**
     * Replaced by a new set at each auto start and each cancel, so cancelAutoFallen only ever
     * stops the latest run.
     */
    private AnimatorSet mAutoFallenAnimatorSet = new AnimatorSet();
    /**
     * Icon or folder that iconFallenScale last found under the finger. performFallenIconClick
     * launches it.
     */
    private View mLastTouchedView;

    /**
     * Divisors for a widget's pivot X when the grid has 4 rows. For example, in left-to-right
     * layout with a non-left direction and a width of 500 px, the pivot is 500 / 5 = 100.
     */
    private float mWidgetScalePivotX46LTR = 5;
    private float mWidgetScalePivotX46RTL = 3;

    /**
     * Divisors for grids with 5 or 6 rows. In left-to-right layout the pivot is width * 2 / 7, so
     * a 700 px widget gets a pivot of 200.
     */
    private float mWidgetScalePivotX56LTR = 7;
    private float mWidgetScalePivotX56RTL = 3;

    /**
     * mAnimaIn grows the focused icon. mAnimaOut shrinks the previously focused one.
     * mUnFocusKeyView is the view mAnimaOut last shrank, and it is snapped to its final size
     * before a new shrink begins.
     */
    private ValueAnimator mAnimaIn;
    private ValueAnimator mAnimaOut;
    private View mFocusKeyView;
    private View mUnFocusKeyView;
    /**
     * Current downward offset of the hotseat and page indicator. The reset animation starts from
     * it.
     */
    private float mHotseatTransY;

    /**
     * Only the top two thirds of an icon's height count as a hit. For a 120 px icon, that is the
     * first 80 px below its end position.
     */
    private float mTouchScaleRadio = 1.0f / 1.5f;
    private int[] mTouchPosition = new int[2];

    /**
     * Set when the launched item is a folder. The reset then leaves the hotseat and indicator
     * alpha alone and sets the indicator invisible at the end.
     */
    private boolean mIconFallenTouchUpOnFolderFlag = false;

    /**
     * Flag switched only by the start and end methods below. This class itself never reads it
     * except through isHandingIconFallenState.
     */
    private boolean mHandingIconFallenState = false;

    public ColorIconFallenAnimationManager(ColorWorkspace workspace, Launcher launcher) {
        mWorkspace = workspace;
        mLauncher = launcher;
    }

    /**
     * Only the arguments of the call that creates the instance are kept. Later calls return that
     * instance and ignore their arguments.
     */
    public static ColorIconFallenAnimationManager getInstance(ColorWorkspace workspace,
                                                              Launcher launcher) {
        if (sInstance == null) {
            synchronized (ColorIconFallenAnimationManager.class) {
                if (sInstance == null) {
                    sInstance = new ColorIconFallenAnimationManager(workspace, launcher);
                }
            }
        }
        return sInstance;
    }

    /**
     * The next getInstance call builds a fresh instance with the workspace and launcher it is
     * given.
     */
    public static void resetInstance() {
        sInstance = null;
    }

    /**
     * Animates every collected view back over 330 ms: translation to 0, scale to 1, alpha and text
     * alpha to 1. When the animation ends, values are snapped, the list is cleared, the launcher
     * returns to NORMAL from the fallen state, and touch and focus state is dropped.
     */
    public void resetFallenlIconsPostision() {
        DebugLog.d(TAG, "resetFallenlIconsPostision");

        AnimatorSet animatorSet = new AnimatorSet();
        Interpolator interpolator = AnimationConstant.TOUCH_ICON_FALLEN_RESET_INTERPOLATOR;
        int duration = 330;

        // The indicator and hotseat are restored only in the fallen or NORMAL state. In any other
        // state they are left as they are.
        if (isInstateIconFallen() || mLauncher.isInState(LauncherState.NORMAL)) {
            if (!mIconFallenTouchUpOnFolderFlag) {
                // The indicator is shown only when the dynamic indicator is not supported;
                // otherwise it is set GONE while its alpha still animates.
                mPageIndicator.setVisibility(LauncherUtil.isSupportDynamicIndicator(mLauncher)
                        ? View.GONE : View.VISIBLE);
                performValueAnimation(animatorSet, duration, interpolator,
                        mPageIndicator, View.ALPHA, mAlpha, 1f);
            }
            performValueAnimation(animatorSet, duration, interpolator,
                    mPageIndicator, View.TRANSLATION_Y, mHotseatTransY, 0f);
        }

        for (final View view : mFallenList) {
            if (view instanceof Hotseat) {
                if (isInstateIconFallen() || mLauncher.isInState(LauncherState.NORMAL)) {
                    if (!mIconFallenTouchUpOnFolderFlag) {
                        view.setVisibility(View.VISIBLE);
                        performValueAnimation(animatorSet, duration, interpolator,
                                view, View.ALPHA, mAlpha, 1f);
                    }
                    performValueAnimation(animatorSet, duration, interpolator,
                            view, View.TRANSLATION_Y, mHotseatTransY, 0f);
                }
            } else if(view instanceof ColorBubbleTextView) {
                // Label alpha runs from the last drag alpha (mAlpha) back to 1. The icon's
                // position and scale are animated back separately.
                resetFallenIconState(animatorSet, duration, interpolator, view);

                ObjectAnimator textAnim = ObjectAnimator.ofFloat((ColorBubbleTextView) view,
                        BubbleTextView.TEXT_ALPHA_PROPERTY, mAlpha, 1f);
                textAnim.setDuration(duration);
                textAnim.setInterpolator(interpolator);
                animatorSet.play(textAnim);
                // The dot switch is set to false on every frame, so the badge state follows the
                // label's return.
                textAnim.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ((ColorBubbleTextView) view).onAppUpdateDotSwitchChangeWhenIconFallen(false);
                    }
                });
            } else if (view instanceof FolderIcon) {
                resetFallenIconState(animatorSet, duration, interpolator, view);
                // Folder labels use their own text alpha animator, built with true for the fade-in
                // direction.
                ObjectAnimator objectAnimator = ((FolderIcon) view).getFolderName()
                        .createTextAlphaAnimator(true);
                objectAnimator.setDuration(duration);
                objectAnimator.setInterpolator(interpolator);
                animatorSet.play(objectAnimator);
            } else {
                // Cell layouts and widgets fade from their current alpha back to 1, as well as
                // moving back to their place.
                resetFallenIconState(animatorSet, duration, interpolator, view);
                performValueAnimation(animatorSet, duration, interpolator, view, View.ALPHA,
                        view.getAlpha(),1f);
            }
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snapping to final values ensures every view ends exactly at rest, even ones
                // whose animators did not reach it. This call also clears mFallenList.
                resetAllWithoutAnimation();
                if (isInstateIconFallen()) {
                    mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
                }
                // After a folder is launched, the indicator is made invisible, overriding the
                // alpha of 1 that resetAllWithoutAnimation just set.
                if (mIconFallenTouchUpOnFolderFlag) {
                    DebugLog.d(TAG, "set hotseat invisible because touch up on folder");
                    mPageIndicator.setVisibility(View.INVISIBLE);
                }
                mIconFallenTouchUpOnFolderFlag = false;
                mLastTouchedView = null;
                mFocusKeyView = null;
                mUnFocusKeyView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Animates the view back to no translation and a scale of 1.
     */
    private void resetFallenIconState(AnimatorSet animatorSet, int duration,
                                      Interpolator interpolator, final View view) {
        initFallenIconAnimationState(animatorSet, duration, interpolator, view,
                0f, 0f, 1f);
    }

    /**
     * Adds four animators from the view's current values to the given translation and uniform
     * scale. Because they share one set, they run together.
     */
    private void initFallenIconAnimationState(AnimatorSet animatorSet, int duration,
                                              Interpolator interpolator, final View view,
                                              float transX, float transY, float scale) {
        performValueAnimation(animatorSet, duration, interpolator, view,
                View.TRANSLATION_X, view.getTranslationX(), transX);
        performValueAnimation(animatorSet, duration, interpolator, view,
                View.TRANSLATION_Y, view.getTranslationY(), transY);
        performValueAnimation(animatorSet, duration, interpolator, view, View.SCALE_X,
                view.getScaleX(), scale);
        performValueAnimation(animatorSet, duration, interpolator, view, View.SCALE_Y,
                view.getScaleY(), scale);
    }

    /**
     * Builds one float animator, adds it to the set with play so it starts alongside the others,
     * and returns it so callers can attach listeners.
     */
    private ObjectAnimator performValueAnimation(AnimatorSet animatorSet, int duration,
                                                 Interpolator interpolator, final View view,
                                                 Property<View, Float> property,
                                                 float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property, from, to);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        animatorSet.play(objectAnimator);
        // For the indicator or hotseat alpha: if the launcher enters OVERVIEW during the
        // animation, the view is forced to alpha 1 and the animator stops.
        if (property == View.ALPHA && (view instanceof PageIndicator || view instanceof Hotseat)) {
            objectAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW) {
                        view.setAlpha(1);
                        animation.cancel();
                    }
                }
            });
        }
        return objectAnimator;
    }

    /**
     * Puts every collected view straight back to rest. Clearing the list afterwards means the next
     * gesture collects its views again.
     */
    private void resetAllWithoutAnimation() {
        if (isInstateIconFallen() || mLauncher.isInState(LauncherState.NORMAL)) {
            mPageIndicator.setTranslationY(0);
            mPageIndicator.setAlpha(1);
        }

        for (View view : mFallenList) {
            view.setTranslationY(0);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
            // The hotseat is only made visible again in the fallen or NORMAL state, matching the
            // check used for the indicator above.
            if (view instanceof Hotseat) {
                if (isInstateIconFallen() || mLauncher.isInState(LauncherState.NORMAL)) {
                    view.setVisibility(View.VISIBLE);
                }
            } else if (view instanceof ColorBubbleTextView) {
                ((ColorBubbleTextView) view).setTextAlpha(1);
                view.setVisibility(View.VISIBLE);
                ((ColorBubbleTextView) view).resetShadowLayer();
            } else if (view instanceof ColorFolderIcon) {
                ((ColorFolderIcon) view).setTextAlpha(1);
                view.setVisibility(View.VISIBLE);
                ((ColorFolderIcon) view).getFolderName().resetShadowLayer();
            } else {
                // Views other than the hotseat, icons and folders, such as widgets and the page
                // layout, are reset through their view alpha.
                view.setAlpha(1);
            }
        }
        // The all-apps handle hidden at the start of the gesture is shown again.
        setDrawerHandleVisibility(View.VISIBLE, 1f);
        mFallenList.clear();
    }

    public boolean isInstateIconFallen() {
        return mLauncher.getStateManager().getState() == ColorBaseLauncherState.ICON_FALLEN_DOWN;
    }

    /**
     * Hit-tests the touch point against each icon's and folder's fallen end position and enlarges
     * the icon that was hit. If nothing is hit, the current focus is shrunk and forgotten. When
     * ClickUtils.clickableIconFallen(67L) returns false, the touch is ignored.
     */
    public void iconFallenScale(float x, float y) {
        if (!ClickUtils.clickableIconFallen(67L)) return;
        DebugLog.d(TAG, "iconFallenScale start" + "  x = " + x + " y = " + y);

        boolean hasFoundScaleIcon = false;
        int iconHeight = 0;
        int iconWidth = 0;
        for (View view : mFallenList) {
            ItemInfo info = (ItemInfo) view.getTag();
            // The hotseat, cell layouts and widgets are never focus targets.
            if ((view instanceof Hotseat) || (view instanceof ShortcutAndWidgetContainer) || (info instanceof LauncherAppWidgetInfo)) {
                continue;
            }
            // Width and height are taken once, from the first icon or folder, and used for every
            // item's hit box.
            if (iconHeight == 0 && iconWidth == 0
                    && ((view instanceof BubbleTextView) || (view instanceof FolderIcon))) {
                iconHeight = view.getHeight();
                iconWidth = view.getWidth();
                // With 2 columns or 4 rows, the hit width is half the view width. For example, a
                // 300 px view gets a 150 px hit width.
                if (UiConfig.getCols() == 2 || UiConfig.getRows() == 4) {
                    iconWidth = view.getWidth() / ICON_FALLEN_COL_TWO_RADIO;
                }
            }
            // getEndPos returns the item's fallen position as {x, y}. The hit box spans x to x +
            // iconWidth and y to y + iconHeight * 2/3.
            mTouchPosition = IconFallenUtils.getEndPos(view);
            //The criterion for judging a touch to scale
            if (mTouchPosition[0] <= x && x <= mTouchPosition[0] + iconWidth
                    && (mTouchPosition[1] + iconHeight * mTouchScaleRadio) >= y
                    && y>= mTouchPosition[1]) {
                //Only Do Scale Operation For Application And Folder
                if ((view instanceof BubbleTextView) || (view instanceof FolderIcon)) {
                    // Touching the same icon again does not restart its grow animation, but the
                    // search still ends as a hit.
                    if (mLastTouchedView != view) {
                        DebugLog.d(TAG, "iconFallenScale view cellx = "
                                + info.cellX + " celly = " + info.cellY + " title="+ info.title);

                        // These are the same pivots initIconFallenPara sets, so the focus scale
                        // grows around the same point as the fall.
                        view.setPivotX(view.getWidth() / 2f);
                        view.setPivotY(IconFallenUtils.getScaleCenterY());
                        // The old focus starts shrinking before the new one starts growing.
                        if (mFocusKeyView != null) {
                            DebugLog.debug(TAG, "clearKeyViewFocus before");
                            clearKeyViewFocus();
                        }
                        focusKeyView(view);
                        mLastTouchedView = view;
                    }
                    hasFoundScaleIcon = true;
                    break;
                }
            }
        }
        // Nothing was hit. clearKeyViewFocus reads mFocusKeyView, so it runs before the field is
        // nulled.
        if(!hasFoundScaleIcon) {
            DebugLog.debug(TAG,"iconFallenScale hasFoundScaleIcon false");
            clearKeyViewFocus();
            mLastTouchedView = null;
            mFocusKeyView = null;
        }
    }

    /**
     * Shrinks the current focus from the focused scale to the completed scale over 66 ms. First,
     * the view shrunk last time is snapped to the completed scale. With no focus, only that snap
     * happens. This method does not null mFocusKeyView; callers do that.
     */
    public void clearKeyViewFocus() {
        final View focusView = mFocusKeyView;
        if (focusView != null) {
            // A running shrink is cancelled before mAnimaOut is reused. Its end listener then
            // snaps its own view.
            if (mAnimaOut != null && mAnimaOut.isRunning()) {
                mAnimaOut.cancel();
            }
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "clearKeyViewFocusDelay focusView " + focusView);
            }
            setAppIconNormalSize(mUnFocusKeyView);
            mUnFocusKeyView = focusView;
            mAnimaOut = ValueAnimator.ofFloat(0f, 1f);
            mAnimaOut.setDuration(CLEAR_ICON_FOUCE_ANIMATION_TIME);
            mAnimaOut.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
            mAnimaOut.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    // With a completed scale of 0.92, progress from 0 to 1 takes the scale from
                    // 1.02 down to 0.92.
                    focusView.setScaleX(mFallenIconFocusedScale - KEY_ITEM_SCALE_DELTA * progress);
                    focusView.setScaleY(mFallenIconFocusedScale - KEY_ITEM_SCALE_DELTA * progress);
                }
            });
            mAnimaOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.d(TAG, "clearKeyViewFocusDelay onAnimationEnd focusView " + focusView);
                    setAppIconNormalSize(focusView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mAnimaOut.start();
        } else {
            setAppIconNormalSize(mUnFocusKeyView);
        }
    }

    /**
     * Null-safe snap to the fallen size. The focus methods use it to leave every icon they touched
     * at mFallenCompletedStateScale.
     */
    private void setAppIconNormalSize(View unFocusView) {
        if (unFocusView != null) {
            DebugLog.d(TAG, "setAppIconNormalSize focusView " + unFocusView);
            unFocusView.setScaleX(mFallenCompletedStateScale);
            unFocusView.setScaleY(mFallenCompletedStateScale);
        }
    }

    /**
     * Makes the given view the focus and grows it from the completed scale to 0.1 above it over
     * 100 ms, with a haptic pulse. Asking for the view that is already focused does nothing.
     */
    private void focusKeyView(final View focusView) {
        DebugLog.d(TAG, "focusKeyView + " + focusView);

        View lastFocusView = mFocusKeyView;
        if (lastFocusView == focusView) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "same focus view return");
            }
            return;
        } else {
            mFocusKeyView = focusView;
        }

        // If the previous icon is still growing, it is stopped and snapped back, so only one icon
        // is enlarged at a time.
        if (mAnimaIn != null && mAnimaIn.isRunning() && lastFocusView != null) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "mAnimaIn is playing return");
            }
            mAnimaIn.cancel();
            setAppIconNormalSize(lastFocusView);
        }

        // The new focus starts from the completed scale, even if it was partway through an earlier
        // shrink.
        setAppIconNormalSize(mFocusKeyView);

        mAnimaIn = ValueAnimator.ofFloat(0f, 1f);
        mAnimaIn.setDuration(100L);
        mAnimaIn.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mAnimaIn.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                focusView.setScaleX(mFallenCompletedStateScale + (KEY_ITEM_SCALE_DELTA) * progress);
                focusView.setScaleY(mFallenCompletedStateScale + (KEY_ITEM_SCALE_DELTA) * progress);
            }
        });
        mAnimaIn.start();
        VibratorUtils.vibrate(mLauncher, 0);
        DebugLog.d(TAG, "focusKeyView mAnimaIn start");
    }

    /**
     * Launches the last touched icon or folder, but only while in the fallen state. If the launch
     * fails, a toast is shown. In every case the icon returns to the completed scale and the touch
     * and focus are cleared.
     */
    public void performFallenIconClick() {
        try {
            if (mLastTouchedView != null && isInstateIconFallen()) {
                startActivity(mLastTouchedView);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mLauncher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(mLauncher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch ");
        }
        setAppIconNormalSize(mLastTouchedView);
        mLastTouchedView = null;
        mFocusKeyView = null;
    }

    /**
     * The click is handed to the launcher's normal click handler. The folder flag is then set to
     * match the item, which changes how the later reset treats the hotseat and indicator.
     */
    private void startActivity(View v) {
        ItemClickHandler.INSTANCE.onClick(v);

        if (v instanceof FolderIcon) {
            mIconFallenTouchUpOnFolderFlag = true;
        } else {
            mIconFallenTouchUpOnFolderFlag = false;
        }
    }

    /**
     * Ends the drag. It enters ICON_FALLEN_DOWN if the launcher is not already there, then hides
     * the drawer handle and indicator. Each icon and folder is placed at its end position for the
     * given direction at the completed scale, and that position is recorded for the hit tests in
     * iconFallenScale.
     */
    public void iconFallenComplete(int direction) {
        DebugLog.d(TAG, "iconFallenComplete fallenList" + mFallenList.size());

        if (!isInstateIconFallen()) {
            mLauncher.getStateManager().goToState(ColorBaseLauncherState.ICON_FALLEN_DOWN, false);
        }

        setDrawerHandleVisibility(View.INVISIBLE, 0.0f);
        mPageIndicator.setAlpha(0f);

        Iterator<View> iterator = mFallenList.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            // Nothing is done for the hotseat here. Cell layouts and widgets in the list are also
            // left as the drag put them.
            if (view instanceof Hotseat) {
            } else if (view instanceof ColorBubbleTextView) {
                ((ColorBubbleTextView) view).onAppUpdateDotSwitchChangeWhenIconFallen(true);
                IconFallenUtils.setFallenIconEndPos(mLauncher, direction, view, mFallenCompletedStateScale);
                IconFallenUtils.initItemFallenEndPosition(view);
            } else if (view instanceof FolderIcon) {
                IconFallenUtils.setFallenIconEndPos(mLauncher, direction, view, mFallenCompletedStateScale);
                IconFallenUtils.initItemFallenEndPosition(view);
            }
        }
    }

    // init parameters
    public void initIconFallenPara(int direction, float thresholdValue) {
        // Must run before any drag step. It sets mPageIndicator, the end and focus scales, the
        // icon row info, the scale pivots and the fall distances, all for the current page only.
        setDrawerHandleVisibility(View.INVISIBLE, 0.0f);

        DeviceProfile idp = mLauncher.getDeviceProfile();
        mPageIndicator = mWorkspace.getPageIndicator();
        // Icons larger than 50 dp fall to a smaller end scale: 0.12 less for each extra 10 dp. For
        // example, with density 3 and a 180 px icon: (180 - 150) / 30 * 0.12 = 0.12, so the end
        // scale is 0.80 and the focused scale is 0.90. The density check guards the division.
        if (idp != null && idp.mIconVisiableSizePx > (int) (50 * idp.mDensity) && 10 * idp.mDensity != 0.0f) {
            mFallenCompletedStateScale = KEY_ITEM_FALLEN_FINISH_SCALE_65
                    - (idp.mIconVisiableSizePx - 50 * idp.mDensity) / (10 * idp.mDensity)
                    * (KEY_ITEM_SCALE_DELTA * 1.2f);
        } else {
            mFallenCompletedStateScale = KEY_ITEM_FALLEN_FINISH_SCALE_65;
        }
        mFallenIconFocusedScale = mFallenCompletedStateScale + KEY_ITEM_SCALE_DELTA;

        // Row info goes to IconFallenUtils before the per-item distances are set up.
        initIconLinesInfo();
        View currentPage = mWorkspace.getPageAt(mWorkspace.getCurrentPage());
        // Only the current page's layout is processed. The hotseat and other pages are skipped.
        for (CellLayout cellLayout : mWorkspace.getWorkspaceAndHotseatCellLayouts()) {
            if (cellLayout instanceof Hotseat) {
                continue;
            }
            if (cellLayout != currentPage) {
                continue;
            }
            ShortcutAndWidgetContainer shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
            int itemCount = shortcutsAndWidgets.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View view = shortcutsAndWidgets.getChildAt(i);
                IconFallenUtils.initItemFallenDistance(view);
                if (view instanceof ColorBubbleTextView) {
                    // Icons and folders scale around their horizontal centre and a shared vertical
                    // point. Their label shadow is removed for the duration of the fall.
                    view.setPivotX(view.getWidth() / 2f);
                    view.setPivotY(IconFallenUtils.getScaleCenterY());

                    ((ColorBubbleTextView) view).clearShadowLayer();
                } else if (view instanceof FolderIcon) {
                    view.setPivotX(view.getWidth() / 2f);
                    view.setPivotY(IconFallenUtils.getScaleCenterY());
                    ((FolderIcon) view).getFolderName().clearShadowLayer();
                } else {
                    // Direction 0 means falling to the left. Widgets then pivot on their left edge
                    // in left-to-right layout, and on their right edge in right-to-left layout.
                    // Other directions use the fractions from the divisor fields. Grids with other
                    // row counts keep their default pivot.
                    boolean toLeft = direction == 0;
                    if ((UiConfig.getRows() == 6) || UiConfig.getRows() == 5) {
                        view.setPivotX(toLeft ? 0 : (view.getWidth() * 2) / mWidgetScalePivotX56LTR);
                        view.setPivotY(view.getMeasuredHeight() / 2f);
                        if (Utilities.isRtl(mLauncher.getResources())) {
                            view.setPivotX(view.getWidth() - (toLeft ? 0f : (view.getWidth() / mWidgetScalePivotX56RTL)));
                            view.setPivotX(toLeft ? view.getWidth() : (view.getWidth() - view.getWidth() / mWidgetScalePivotX56RTL));
                        }
                    } else if (UiConfig.getRows() == 4) {
                        view.setPivotX(toLeft ? 0 : view.getWidth() / mWidgetScalePivotX46LTR);
                        view.setPivotY(view.getMeasuredHeight() / 2f);
                        if (Utilities.isRtl(mLauncher.getResources())) {
                            view.setPivotX(toLeft ? view.getWidth() : (view.getWidth() - view.getWidth() / mWidgetScalePivotX46RTL));
                        }
                    }
                }
            }
        }
        // Sets up the distances shared by all items from the threshold. initIconFallenPara is the
        // only caller in this class.
        IconFallenUtils.initItemFallenDistance(mLauncher, thresholdValue);
    }

    /**
     * The launcher's own all-apps container toggles just its indicator arrow. Any other container
     * has its whole alpha set instead.
     */
    private void setDrawerHandleVisibility(int visibility, float alpha) {
        AllAppsContainerView allAppsContainerView = mLauncher.getAppsView();
        if (allAppsContainerView instanceof ColorAllAppsContainerView) {
            ((ColorAllAppsContainerView) allAppsContainerView).setIndicatorArrowVisibility(visibility);
        } else {
            allAppsContainerView.setAlpha(alpha);
        }
    }

    //Check if there is no icons for iconfallen
    public boolean hasNoIcon() {
        // True when the current page has no icons or folders outside the hotseat container. A page
        // with only widgets counts as having no icons.
        boolean noIcon = true;
        View currentPage = mWorkspace.getPageAt(mWorkspace.getCurrentPage());

        for (CellLayout layout : mWorkspace.getWorkspaceAndHotseatCellLayouts()) {
            if (currentPage != layout) continue;
            ShortcutAndWidgetContainer shortcutsAndWidgets =
                    layout.getShortcutsAndWidgets();
            int itemCount = shortcutsAndWidgets.getChildCount();
            DebugLog.d(TAG, "hasNoIcon itemCount =" + itemCount);

            for (int i = 0; i < itemCount; i++) {
                View view = shortcutsAndWidgets.getChildAt(i);
                ItemInfo info = (ItemInfo) view.getTag();
                // Hotseat items are skipped
                if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    continue;
                }
                if ((view instanceof BubbleTextView) || (view instanceof FolderIcon)) {
                    noIcon = false;
                    break;
                }
            }
        }
        return noIcon;
    }

    /**
     * Finds the rows (cellY values) that hold icons or folders on the current page and passes
     * their count, first and last row to IconFallenUtils. For example, icons at rows 1, 1 and 3
     * give a count of 2, a first row of 1 and a last row of 3. An empty page gives 0, 0 and 0.
     */
    private void initIconLinesInfo() {
        int firstLine = 0;
        int lastLine = 0;
        List<Integer> lines = new ArrayList<>();

        View currentPage = mWorkspace.getPageAt(mWorkspace.getCurrentPage());
        for (CellLayout layout : mWorkspace.getWorkspaceAndHotseatCellLayouts()) {
            if (currentPage != layout) continue;
            ShortcutAndWidgetContainer shortcutsAndWidgets =
                    layout.getShortcutsAndWidgets();

            int itemCount = shortcutsAndWidgets.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View view = shortcutsAndWidgets.getChildAt(i);
                ItemInfo info = (ItemInfo) view.getTag();
                // Hotseat items are skipped
                if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    continue;
                }
                if ((view instanceof BubbleTextView) || (view instanceof FolderIcon)) {
                    DebugLog.d(TAG, "hasNoIcon info.cellY = " + info.cellY + " info.title" + info.title);

                    // The first icon seeds firstLine. After that it only moves down. lastLine
                    // starts at 0 and only grows.
                    if (lines.isEmpty()) {
                        firstLine = info.cellY;
                    } else {
                        if (firstLine > info.cellY) {
                            firstLine = info.cellY;
                        }
                    }
                    if (lastLine < info.cellY) {
                        lastLine = info.cellY;
                    }
                    if (!lines.contains(info.cellY)) {
                        lines.add(info.cellY);
                    }
                }
            }
        }

        DebugLog.d(TAG, "initIconLinesInfo lines = " + lines.size()
                + " firstLine = " + firstLine + " lastLine = " + lastLine);
        int lineCount = lines.size();
        IconFallenUtils.initLinesInfo(lineCount, firstLine, lastLine);
    }

    /**
     * Applies one drag step: progress is the distance ratio divided by the threshold, passed
     * through the fallen interpolator. That value then drives every collected view's offset, scale
     * and fade. The auto animation's end calls the workspace's iconFallenWithDistance with the
     * threshold itself, giving progress 1.
     */
    public void iconFallenWithDistance(int direction, float currentDistanceRadio) {
        float progress = currentDistanceRadio / IconFallenUtils.sThresholdValue;
        Interpolator interpolator = AnimationConstant.TOUCH_ICON_FALLEN_INTERPOLATOR;
        float interpolationValue = interpolator.getInterpolation(progress);
        // Alpha fades twice as fast as the motion. An interpolated value of 0.25 gives 0.5, and
        // anything from 0.5 up gives 0.
        float alphaValue = 1.0f - 2 * interpolationValue;
        mAlpha = alphaValue > 0 ? alphaValue : 0;
        DebugLog.debug(TAG, "iconFallenWithDistance"
                + " distance = " + currentDistanceRadio + " interpolationValue = " + interpolationValue);

        // The hotseat and indicator move together by the same share of their fixed offset.
        mHotseatTransY = IconFallenUtils.sOffsetYHotset * interpolationValue;
        mPageIndicator.setTranslationY(mHotseatTransY);
        mPageIndicator.setAlpha(mAlpha);
        View currentPage = mWorkspace.getPageAt(mWorkspace.getCurrentPage());

        for (CellLayout layout : mWorkspace.getWorkspaceAndHotseatCellLayouts()) {
            if (layout instanceof Hotseat) {
                if(!mFallenList.contains(layout))
                    mFallenList.add(layout);
                layout.setTranslationY(mHotseatTransY);
                layout.setAlpha(mAlpha);
            }  else if (layout == currentPage) {

                ShortcutAndWidgetContainer shortcutsAndWidgets =
                        layout.getShortcutsAndWidgets();

                // The page layout as a whole drops by the workspace offset. Each item's own offset
                // is added on top.
                layout.setTranslationY(IconFallenUtils.sOffsetYWorkSpace * interpolationValue);

                if (!mFallenList.contains(layout)){
                    mFallenList.add(layout);
                }

                int itemCount = shortcutsAndWidgets.getChildCount();
                for (int i = 0; i < itemCount; i++) {
                    View view = shortcutsAndWidgets.getChildAt(i);
                    ItemInfo info = (ItemInfo) view.getTag();
                    // Hotseat items are skipped
                    if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                        continue;
                    }

                    if (view instanceof BubbleTextView) {
                        if (!mFallenList.contains(view)) {
                            mFallenList.add(view);
                        }

                        view.setTranslationY(IconFallenUtils.getItemFallenDistanceY(view, interpolationValue));
                        ((ColorBubbleTextView) view).setTextAlpha(mAlpha);
                        // The dot switch is set to true once the label is fully faded, and back to
                        // false as soon as any alpha returns.
                        if(mAlpha <= 0)
                            ((ColorBubbleTextView) view).onAppUpdateDotSwitchChangeWhenIconFallen(true);
                        else if(mAlpha > 0)
                            ((ColorBubbleTextView) view).onAppUpdateDotSwitchChangeWhenIconFallen(false);

                        view.setTranslationX(IconFallenUtils.getItemFallenDistanceX(mLauncher, view, interpolationValue, direction));
                        // Scale moves from 1 toward the completed scale. With 0.92 and an
                        // interpolated value of 0.5, the scale is 1 - 0.08 * 0.5 = 0.96.
                        view.setScaleX(1 - (1 - mFallenCompletedStateScale) * interpolationValue);
                        view.setScaleY(1 - (1 - mFallenCompletedStateScale) * interpolationValue);
                    } else if (view instanceof FolderIcon) {
                        if (!mFallenList.contains(view))
                            mFallenList.add(view);
                        view.setTranslationY(IconFallenUtils.getItemFallenDistanceY(view, interpolationValue));
                        ((FolderIcon) view).getFolderName().setTextAlpha(mAlpha);
                        view.setTranslationX(IconFallenUtils.getItemFallenDistanceX(mLauncher, view, interpolationValue, direction));
                        view.setScaleX(1 - (1 - mFallenCompletedStateScale) * interpolationValue);
                        view.setScaleY(1 - (1 - mFallenCompletedStateScale) * interpolationValue);
                    } else if (info instanceof LauncherAppWidgetInfo) {
                        if (!mFallenList.contains(view))
                            mFallenList.add(view);
                        view.setTranslationY(IconFallenUtils.getItemFallenDistanceY(view, interpolationValue));
                        view.setAlpha(mAlpha);
                        // Widgets fade with the view alpha and shrink to 0.75 at full progress,
                        // the same end scale iconFallenAuto uses.
                        view.setScaleX(1 - KEY_ITEM_WIDGET_SCALE * interpolationValue);
                        view.setScaleY(1 - KEY_ITEM_WIDGET_SCALE * interpolationValue);
                        view.setTranslationX(IconFallenUtils.getItemFallenDistanceX(mLauncher, view, interpolationValue, direction));
                    } else {
                        // Any other item is only logged; it is neither moved nor added to the
                        // list.
                        DebugLog.debug(TAG, "iconFallenWithDistance info= " + info);
                    }
                }
            }
        }
    }


    /**
     * Finishes the gesture without the finger. It animates each collected view from its current
     * values to its full-fall values. Unless cancelled, the end then applies the final drag step,
     * vibrates and completes the fall.
     */
    public void iconFallenAuto(final int dir, float currentDistanceRadio) {
        DebugLog.d(TAG, "iconFallenAuto"
                + " direction = " + dir + " currentDistanceRadio = " + currentDistanceRadio);
        mIsCancelAutoFallen = false;
        mAutoFallenAnimatorSet = new AnimatorSet();

        // The duration scales with the distance ratio, with a floor of 80 ms. A ratio of 0.4 gives
        // 60, raised to 80; a ratio of 1.0 gives 150.
        int duration = (int) (currentDistanceRadio * ICON_FALLEN_ANIMATION_DURATION);
        duration = (duration < ICON_FALLEN_ANIMATION_MIN_DURATION) ? ICON_FALLEN_ANIMATION_MIN_DURATION : duration;
        Interpolator interpolator = new AccelerateDecelerateInterpolator();

        // These listeners keep mHotseatTransY and mAlpha equal to the live values. If the run is
        // cancelled and then reset, the reset starts from where the views actually are.
        performValueAnimation(mAutoFallenAnimatorSet, duration, interpolator,
                mPageIndicator, View.TRANSLATION_Y, mHotseatTransY, IconFallenUtils.sOffsetYHotset)
                .addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mHotseatTransY = (float) animation.getAnimatedValue();
                    }
                });

        performValueAnimation(mAutoFallenAnimatorSet, duration, interpolator,
                mPageIndicator, View.ALPHA, mAlpha, 0f)
                .addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mAlpha = (float) animation.getAnimatedValue();
                    }
                });

        // Only views collected during the drag are animated. Items added to the page since then
        // are not touched.
        for (final View view : mFallenList) {
            ItemInfo info = (ItemInfo) view.getTag();
            if (view instanceof Hotseat) {
                performValueAnimation(mAutoFallenAnimatorSet, duration, interpolator,
                        view, View.TRANSLATION_Y, mHotseatTransY, IconFallenUtils.sOffsetYHotset);
                performValueAnimation(mAutoFallenAnimatorSet, duration, interpolator,
                        view, View.ALPHA, mAlpha, 0f);
            } else if (view instanceof ColorBubbleTextView) {
                initFallenIconAnimationState(mAutoFallenAnimatorSet, duration, interpolator, view,
                        IconFallenUtils.getItemFallenDistanceX(mLauncher, view, 1.0f, dir)
                        , IconFallenUtils.getItemFallenDistanceY(view, 1.0f),
                        mFallenCompletedStateScale);
                ObjectAnimator textAnim = ObjectAnimator.ofFloat((ColorBubbleTextView) view,
                        BubbleTextView.TEXT_ALPHA_PROPERTY, mAlpha, 0f);
                textAnim.setDuration(duration);
                textAnim.setInterpolator(interpolator);
                mAutoFallenAnimatorSet.play(textAnim);
                textAnim.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                    }
                });
            } else if (view instanceof FolderIcon) {
                initFallenIconAnimationState(mAutoFallenAnimatorSet, duration, interpolator, view,
                        IconFallenUtils.getItemFallenDistanceX(mLauncher, view, 1.0f, dir)
                        , IconFallenUtils.getItemFallenDistanceY(view, 1.0f),
                        mFallenCompletedStateScale);
                ObjectAnimator objectAnimator = ((FolderIcon) view).getFolderName()
                        .createTextAlphaAnimator(false);
                objectAnimator.setDuration(duration);
                objectAnimator.setInterpolator(interpolator);
                mAutoFallenAnimatorSet.play(objectAnimator);
            } else if (info instanceof LauncherAppWidgetInfo) {
                initFallenIconAnimationState(mAutoFallenAnimatorSet, duration, interpolator, view,
                        IconFallenUtils.getItemFallenDistanceX(mLauncher, view, 1.0f, dir)
                        , IconFallenUtils.getItemFallenDistanceY(view, 1.0f),
                        1 - KEY_ITEM_WIDGET_SCALE);
                performValueAnimation(mAutoFallenAnimatorSet, duration, interpolator,
                        view, View.ALPHA, view.getAlpha(), 0f);
            } else {
                // Views that are not the hotseat, icons, folders or widgets, here the page's cell
                // layout, drop to the workspace offset.
                performValueAnimation(mAutoFallenAnimatorSet, duration, interpolator, view,
                        View.TRANSLATION_Y, view.getTranslationY(),
                        IconFallenUtils.sOffsetYWorkSpace);
            }
        }
        mAutoFallenAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped when cancelAutoFallen stopped the run, and when the fallen state was
                // already entered some other way.
                if (!isInstateIconFallen() && !mIsCancelAutoFallen) {
                    mLauncher.getWorkspace().iconFallenWithDistance(dir,
                            IconFallenUtils.getsThresholdValue());
                    VibratorUtils.vibrate(mLauncher, 69);
                    mLauncher.getWorkspace().iconFallenComplete(dir);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mAutoFallenAnimatorSet.start();
    }

    /**
     * The flag is set before cancelling because cancel fires onAnimationEnd immediately. The new
     * empty set makes any later cancel harmless.
     */
    public void cancelAutoFallen() {
        DebugLog.d(TAG, "cancelAutoFallen ");

        mIsCancelAutoFallen = true;
        mAutoFallenAnimatorSet.cancel();
        mAutoFallenAnimatorSet = new AnimatorSet();
    }

    /**
     * Marks that the fallen state is being handled until endHandingIconFallenState clears the
     * flag. Only isHandingIconFallenState reads it.
     */
    public void startHandingIconFallenState() {
        mHandingIconFallenState = true;
        DebugLog.d(TAG , "startHandingIconFallenState mHandingIconFallenState true");
    }

    public void endHandingIconFallenState() {
        mHandingIconFallenState = false;
        DebugLog.d(TAG , "endHandingIconFallenState mHandingIconFallenState false");
    }

    public boolean isHandingIconFallenState() {
        return mHandingIconFallenState;
    }

    /**
     * Divisor that halves the hit width in iconFallenScale for 2-column or 4-row grids.
     */
    private static final int ICON_FALLEN_COL_TWO_RADIO = 2;

    /**
     * Scale step used both for the focus grow and shrink and, times 1.2, for each extra 10 dp of
     * icon size.
     */
    private static final float KEY_ITEM_SCALE_DELTA = 0.10f;

    /**
     * End scale for icons up to 50 dp; larger icons get less.
     */
    private static final float KEY_ITEM_FALLEN_FINISH_SCALE_65 = 0.92f;
    /**
     * Scale used before initIconFallenPara runs.
     */
    private static final float KEY_ITEM_FALLEN_FINISH_SCALE_64 = 1f;
    private static final float KEY_ITEM_FALLEN_FINISH_SCALE_63 = 0.8f;

    /**
     * Share of a widget's size removed at full fall, leaving 0.75.
     */
    private static final float KEY_ITEM_WIDGET_SCALE = 0.25f;

    /**
     * Floor and per-unit-ratio milliseconds for the auto-fall duration.
     */
    private static final int ICON_FALLEN_ANIMATION_MIN_DURATION = 80;
    private static final int ICON_FALLEN_ANIMATION_DURATION = 150;
    /**
     * Milliseconds for shrinking an icon that loses focus.
     */
    private static final int CLEAR_ICON_FOUCE_ANIMATION_TIME = 66;

}
