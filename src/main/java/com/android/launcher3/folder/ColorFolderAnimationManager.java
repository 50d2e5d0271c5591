/*
 * Builds the open and close animations for a folder panel. It moves the panel between the folder
 * icon's centre and its own place, and moves and scales each item on the current page between its
 * preview slot in the icon and its cell. The page indicator and header are animated in a similar
 * way. getAnimator joins these into one AnimatorSet whose direction is fixed by mIsOpening from
 * the constructor. Positions come from the drag-layer location and scale of mFolderIcon plus
 * device-profile sizes. On close, end listeners reset translation, scale, label and visibility.
 * createFolderBackgroundAnimatorSet separately fades the content background, cancelling any
 * earlier fade kept in mContentbackgroundAnim.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.ad.utils.AdUtils;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherAnimatorUpdateListener;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import java.util.Arrays;

/**
 * Color style folder animation manager.
 */
public class ColorFolderAnimationManager extends FolderAnimationManager {
    private static final String TAG = "ColorFolderAnimationManager";
    private static final boolean DEBUG = false;
    public static final float WORKSPACE_SCALE_RATE = 0.91f;
    /**
     * Open length in milliseconds, used for the whole set and for each translation and scale
     * animator built while opening.
     */
    public static final int FOLDER_OPEN_DURATION = 320;
    /**
     * Close length in milliseconds; createFolderBackgroundAnimatorSet also uses it as the delay
     * before the content background starts fading in.
     */
    public static final int FOLDER_CLOSE_DURATION = 280;
    private static final int FOLDER_ZOOM_OPEN_DURATION = 320;
    private static final int FOLDER_OPEN_PAGE_POINT_ALPHA_DURATION = 200;
    // folder basic infomation
    private DeviceProfile mDeviceProfile;
    // for color style_folder children item rewrite
    private static final float FOLDER_ZOOM_CLOSE_CHANGE_BG_AND_TEXT_VALUE = 0.88f;
    /**
     * Progress fractions of a closing item's translation animator: past 0.8 its label is hidden,
     * and past 0.88 items at or beyond the preview count are made invisible.
     */
    private static final float TEXT_INVISIBLE_ANIMATE_VALUE = 0.8f;
    // color folder info
    private ColorFolder mColorFolder;
    // content background alpha animation
    private ObjectAnimator mContentbackgroundAnim;
    /**
     * Fade-in and fade-out lengths in milliseconds for the content background; the running fade is
     * kept in mContentbackgroundAnim so a later call can cancel it.
     */
    private static final int BACKGROUND_APPEAR_DURATION = 200;
    private static final int BACKGROUND_DISAPPEAR_DURATION = 100;

    /**
     * Builds a manager for one open or one close; the direction given here is read by every
     * animator this class creates.
     */
    ColorFolderAnimationManager(Folder folder, boolean isOpening) {
        super(folder, isOpening);
        // The cast requires the folder to be a ColorFolder; any other Folder throws
        // ClassCastException here.
        mColorFolder = (ColorFolder)folder;
        mDeviceProfile = mLauncher.getDeviceProfile();
    }

    /**
     * Combines the panel move, the item moves, and the indicator and header animations into one
     * set; each part is added with play and no ordering, so all of them start together.
     */
    @Override
    public AnimatorSet getAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(getBackgroundAnimator());
        animatorSet.play(getChildrenAnimatorSet());
        // Duration set on an AnimatorSet is given to the animations it plays, overriding their
        // own, so the parts run 320 ms when opening and 280 ms when closing.
        animatorSet.setDuration(mIsOpening ? FOLDER_OPEN_DURATION : FOLDER_CLOSE_DURATION);

        // add folder pageIndicator animation.
        final ColorPageIndicator pageIndicator = mColorFolder.mContent.getPageIndicator();
        // Passing false makes a hidden page indicator return null and be skipped, while the
        // header, passed true, is animated even when not yet visible so it can be shown when the
        // animation starts.
        AnimatorSet pageIndicatorAnim = createFolderChildAnimationSet(pageIndicator, false);
        if (pageIndicatorAnim != null) {
            animatorSet.play(pageIndicatorAnim);
        }
        // add folder header animation.
        AnimatorSet headerAnim = createFolderChildAnimationSet(mColorFolder.getFolderHeader(), true);
        if (headerAnim != null) {
            animatorSet.play(headerAnim);
        }
        // Closing leaves the header and indicator offset and shrunk toward the icon; the end
        // listener restores translation and the indicator's scale so the next open starts from the
        // layout position.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsOpening) {
                    mColorFolder.getFolderHeader().setTranslationX(0f);
                    mColorFolder.getFolderHeader().setTranslationY(0f);
                    pageIndicator.setScaleX(1f);
                    pageIndicator.setScaleY(1f);
                    pageIndicator.setTranslationX(0f);
                    pageIndicator.setTranslationY(0f);
                }
            }
        });
        return animatorSet;
    }

    /**
     * Animates one panel child, the header or the page indicator, between a copy shrunk toward the
     * folder icon and its laid-out size and place. Scale uses ObjectAnimators, translation uses a
     * 0 to 1 ValueAnimator applied by hand, and alpha fades in or out. Returns null for a
     * non-header child that is not VISIBLE.
     */
    private AnimatorSet createFolderChildAnimationSet(final View childView, final boolean isHeaderView){
        if (childView.getVisibility() != View.VISIBLE && !isHeaderView) {
            return null;
        }

        AnimatorSet childrenAnim = new AnimatorSet();

        //translation
        OplusBezierInterpolator scaleInterpolator = null;
        // Going by use, scaleInterpolator drives translation and transAlphaInterpolator drives
        // scale; closing uses the FOLDER_CLOSE curve for both.
        if(mIsOpening){
            scaleInterpolator = AnimationConstant.CURVE_MOVE_EASE;
        } else {
            scaleInterpolator = AnimationConstant.FOLDER_CLOSE;
        }

        //scale
        OplusBezierInterpolator transAlphaInterpolator;
        if(mIsOpening){
            transAlphaInterpolator = AnimationConstant.ICON_SCALE_FOR_FOLDER_OPEN;
        }else{
            transAlphaInterpolator = AnimationConstant.FOLDER_CLOSE;
        }

        int scaleDuration = mIsOpening ? FOLDER_OPEN_DURATION : FOLDER_CLOSE_DURATION;
        // get the folder icon size
        int folderIconSize = Math.round(Utilities.getStyleIconSize(mLauncher.getResources(),
                 mDeviceProfile.iconSizePx));
        int[] folderIconPos = new int[2];
        // getLocationInDragLayer fills folderIconPos and returns the icon's scale relative to the
        // drag layer; only the returned scale is used in this method.
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon,
                 folderIconPos);
        // Ratio that shrinks the content width to the icon size; for example a 150 px icon, 1000
        // px content width and drag-layer scale 1 give 0.15.
        float scaleRelativeToDragLayer = (float) folderIconSize / mContent.getWidth() * scale;
        // get position left top offset between content and ColorFolder
        float[] pos = new float[2];
        // pos and childPos are offsets from the ColorFolder's top-left, so pos[1] - childPos[1] is
        // how far below the child the content begins.
        com.android.launcher3.Utilities.getDescendantCoordRelativeToAncestor(mContent, mColorFolder, pos, false);
        // get position left top offset between child and ColorFolder
        float[] childPos = new float[2];
        com.android.launcher3.Utilities.getDescendantCoordRelativeToAncestor(childView, mColorFolder, childPos,
                false);

        // vertical offset of the child while the folder is shrunk to the icon
        float iconYDelta = (mContent.getHeight() / 2.0f + (pos[1] - childPos[1]))
                * (1.0f - scaleRelativeToDragLayer);

        // iconYDelta shifts the child by its distance to the content's vertical centre times the
        // share the content loses when shrunk; e.g. content height 1200, content 150 px below the
        // child and ratio 0.15 give (600 + 150) × 0.85 = 637.5 px down.
        float fromScaleX, toScaleX, fromScaleY, toScaleY;
        float fromTransX, fromTransY, toTransY;
        // Opening starts shrunk and shifted by iconYDelta and ends at scale 1 and zero offset.
        // Closing starts from whatever scale and translation the child has now and ends at those
        // shrunk values.
        if (mIsOpening) {
            fromScaleX = scaleRelativeToDragLayer;
            toScaleX = 1.0f;
            fromScaleY = scaleRelativeToDragLayer;
            toScaleY = 1.0f;
            fromTransX = 0;
            fromTransY = iconYDelta;
            toTransY = 0;
        } else {
            fromTransX = childView.getTranslationX();
            fromTransY = childView.getTranslationY();
            toTransY = iconYDelta;
            fromScaleX = childView.getScaleX();
            toScaleX = scaleRelativeToDragLayer;
            fromScaleY = childView.getScaleY();
            toScaleY = scaleRelativeToDragLayer;
        }

        //the 'scaleX' attribute in animation. use  ObjectAnimator
        final ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(childView, "scaleX",
                new float[]{fromScaleX, toScaleX});
        scaleXAnimator.setDuration(scaleDuration);
        scaleXAnimator.setInterpolator(transAlphaInterpolator);

        //the 'scaleY' attribute in animation. use  ObjectAnimator
        final ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(childView, "scaleY",
                new float[]{fromScaleY, toScaleY});
        scaleYAnimator.setDuration(scaleDuration);
        scaleYAnimator.setInterpolator(transAlphaInterpolator);

        // Final copies for the listeners to capture; finalX is always 0, so horizontal translation
        // always ends at the layout position.
        final float beginX =  fromTransX;
        final float beginY =  fromTransY;
        final float finalX =  0;
        final float finalY =  toTransY;
        final float beginScaleX = fromScaleX;
        final float beginScaleY = fromScaleY;

        //the 'translation' attribute in animation. use  ValueAnimator
        final ValueAnimator transValueAnimator = ValueAnimator.ofFloat(0f, 1.0f).setDuration(
                scaleDuration);
        transValueAnimator.setInterpolator(scaleInterpolator);

        // Opening children are made transparent while the set is being built, so they do not show
        // at full opacity before alphaAnim raises them.
        if (mIsOpening){
            childView.setAlpha(0f);
        }

        // The start listener reapplies the starting scale and translation so the first frame
        // matches the from-values even if the view changed after this set was built; a header
        // being opened is made VISIBLE here.
        transValueAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                // show the header before it animates in
                if(mIsOpening && isHeaderView){
                    childView.setVisibility(View.VISIBLE);
                }
                childView.setScaleX(beginScaleX);
                childView.setScaleY(beginScaleY);
                childView.setTranslationX(beginX);
                childView.setTranslationY(beginY);

            }
        });

        transValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Linear blend of the captured endpoints by the interpolated fraction; at 0.5 with
                // beginY 637.5 and finalY 0 the child sits at 318.75.
                Float value = (Float) animator.getAnimatedValue();
                childView.setTranslationX(beginX + (finalX - beginX) * value);
                childView.setTranslationY(beginY + value * (finalY - beginY));
            }
        });

        // fade the child in or out.
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(childView, "alpha",
                mIsOpening ? 1f : 0f);
        // With one target value the animator starts from the view's current alpha and moves toward
        // 1 when opening or 0 when closing.
        alphaAnim.setDuration(150);

        //play in together
        childrenAnim.playTogether(transValueAnimator, scaleXAnimator, scaleYAnimator, alphaAnim);
        return childrenAnim;
    }

    /** Get Background Animator. */
    private Animator getBackgroundAnimator() {
        int[] folderIconPos = new int[2];
        int[] folderIconCenter = new int[2];
        int folderIconWidth = mDeviceProfile.folderIconSizePx;
        // Before closing, a shrunk workspace and hotseat are reset to full scale, so the icon
        // position read below is taken with them at scale 1.
        if (!mIsOpening) {
            Workspace workspace = mLauncher.getWorkspace();
            Hotseat hotSeat = mLauncher.getHotseat();
            if (workspace.getScaleX() < 1) {
                workspace.setScaleX(1.0f);
                workspace.setScaleY(1.0f);
            }
            if (hotSeat != null) {
                if (hotSeat.getScaleX() < 1) {
                    hotSeat.setScaleX(1.0f);
                    hotSeat.setScaleY(1.0f);
                }
            }
        }
        // folderIconPos[0],folderIconPos[1] is the folder Icon 's left top
        // position;
        // scale is zoom scale between the dragLayer and workspace.
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon,
                folderIconPos);
        // translate the folderIconCenter.it is the target position that folder
        // should transition.
        if (mFolderIcon == DeepProtectedAppsManager.getInstance(mLauncher).getVirtualFolderIcon()) {
            // For the virtual folder icon from DeepProtectedAppsManager the target is the middle
            // of the available screen area rather than a measured icon position.
            folderIconCenter[0] = mDeviceProfile.availableWidthPx / 2;
            folderIconCenter[1] = mDeviceProfile.availableHeightPx / 2;
        } else {
            // Preview centre equals the icon's top-left plus the preview offset and half the icon
            // width, scaled to drag-layer units; e.g. position (300, 800), offsets 10, width 120,
            // scale 1 give (370, 870). The halving is integer division, so an odd width drops half
            // a pixel.
            folderIconCenter[0] = (int) (folderIconPos[0]
                    + (mPreviewBackground.getOffsetX() + folderIconWidth / 2) * scale);
            folderIconCenter[1] = (int) (folderIconPos[1]
                    + (mPreviewBackground.getOffsetY() + folderIconWidth / 2) * scale);
            DebugLog.d(TAG, "getBackgroundAnimator, folderIconPos:"
                    + Arrays.toString(folderIconPos)
                    + ", left:" + mFolderIcon.getPaddingLeft()
                    + ", offsetx:" + mPreviewBackground.getOffsetX()
                    + ", top:" + mFolderIcon.getPaddingTop()
                    + ", offsetY:" + mPreviewBackground.getOffsetY());
        }

        // keep the center position to center the icon tranlations.
        float[] centerPosition = new float[2];
        // get left top position.
        float[] pos = new float[2];
        float x, y;
        float toXDelta = 0;
        float toYDelta = 0;
        // Without a current page there is no content to centre on; the error log records the
        // paging state and null is returned.
        CellLayout nextPage = mContent.getCurrentCellLayout();
        if (nextPage == null) {
            DebugLog.e(TAG, "getBackgroundAnimator -- nextPage = "
                    + mContent.getNextPage() + ", currentPage = " + mContent.getCurrentPage()
                    + ", pageCount = " + mContent.getPageCount()
                    + ", isPageInTransition = " + mContent.isPageInTransition());
            return null;
        }
        // The content centre in drag-layer terms is the content's offset inside the folder plus
        // the folder's drag-layer layout position, plus half the content size.
        com.android.launcher3.Utilities.getDescendantCoordRelativeToAncestor(mContent, mColorFolder, pos, false);
        BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) mColorFolder
                .getLayoutParams();
        x = pos[0] + lp.x;
        y = pos[1] + lp.y;
        centerPosition[0] = x + mContent.getWidth() / 2f;
        centerPosition[1] = y + mContent.getHeight() / 2f;

        float pivotX = 0;
        float pivotY = 0;

        float fromXDelta = 0;
        float fromYDelta = 0;
        // Opening starts at the icon-minus-centre delta and ends at 0; closing starts at the
        // folder's current translation and ends at that delta. E.g. icon centre (370, 870) and
        // content centre (540, 1100) give (-170, -230). Both set the pivot to the content centre.
        if (mIsOpening) {
            fromXDelta = folderIconCenter[0] - centerPosition[0];
            fromYDelta = folderIconCenter[1] - centerPosition[1];
            pivotX = centerPosition[0];
            pivotY = centerPosition[1];
            mFolder.setPivotX(pivotX);
            mFolder.setPivotY(pivotY);
        } else {
            toXDelta += folderIconCenter[0] - centerPosition[0];
            toYDelta += folderIconCenter[1] - centerPosition[1];
            fromXDelta = mFolder.getTranslationX();
            fromYDelta = mFolder.getTranslationY();
            pivotX = centerPosition[0];
            pivotY = centerPosition[1];
            mColorFolder.setPivotX(pivotX);
            mColorFolder.setPivotY(pivotY);
        }

        DebugLog.d(TAG, "getBackgroundAnimator, initialTranslationX:" + fromXDelta
                + ", initialTranslationY:" + fromYDelta
                + ", finalTranslationX:" + toXDelta
                + ", finalTranslationY:" + toYDelta);

        // Final copies so the anonymous listeners below can capture the endpoints.
        final float initialTranslationX = fromXDelta;
        final float initialTranslationY = fromYDelta;
        final float finalTranslationX = toXDelta;
        final float finalTranslationY = toYDelta;

        int folderDuration = mIsOpening ? FOLDER_OPEN_DURATION : FOLDER_CLOSE_DURATION;
        ValueAnimator folderAnim = ValueAnimator.ofFloat(0f, 1.0f).setDuration(folderDuration);
        folderAnim.setInterpolator(mIsOpening ? AnimationConstant.CURVE_MOVE_EASE
                : AnimationConstant.FOLDER_CLOSE);

        // Closing pins the end offset when the animator ends so the panel stays over the icon;
        // opening applies the start offset, full alpha and a preview redraw at start, so the first
        // frame is already at the icon.
        folderAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsOpening) {
                    // keep the final value.
                    mColorFolder.setTranslationX(finalTranslationX);
                    mColorFolder.setTranslationY(finalTranslationY);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (mIsOpening) {
                    mColorFolder.setTranslationX(initialTranslationX);
                    mColorFolder.setTranslationY(initialTranslationY);
                    mColorFolder.setAlpha(1f);
                    mPreviewBackground.invalidate();
                }
            }
        });
        folderAnim.addUpdateListener(new LauncherAnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(float a, float b) {
                // Blends the endpoints with the two weights that LauncherAnimatorUpdateListener
                // passes for each frame.
                mColorFolder.setTranslationX(initialTranslationX * a + finalTranslationX * b);
                mColorFolder.setTranslationY(initialTranslationY * a + finalTranslationY * b);
            }
        });
        return folderAnim;
    }

    // animates the children of the current page between the folder icon preview and their cells.
    private AnimatorSet getChildrenAnimatorSet() {
        // get devicePfile.folderIconSizePx
        int folderIconWidth = mDeviceProfile.folderIconSizePx;
        // get the folder icon size
        int folderIconSize = Math.round(Utilities.getStyleIconSize(mLauncher.getResources(),
                mDeviceProfile.iconSizePx));
        // Folder grid cell sizes, used to centre each item's cell on the content when working out
        // its target offset.
        int folderCellWidth = mDeviceProfile.folderCellWidthPx;
        int folderCellHeight = mDeviceProfile.folderCellHeightPx;
        DebugLog.d(TAG, "getChildrenAnimatorSet, folderIconWidth:" + folderIconWidth
                + ", iconSize:" + folderIconSize + ", cellWidth:" + folderCellWidth
                + ", cellHeight:" + folderCellHeight);
        // One shared set collects every item's animators; each item gets its own translation
        // animator and scale animators on it.
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        // set the FolderAnim duration.
        int duration = mIsOpening ? FOLDER_OPEN_DURATION : FOLDER_CLOSE_DURATION;
        //translation
        OplusBezierInterpolator scaleInterpolator = null;
        if (mIsOpening) {
            scaleInterpolator = AnimationConstant.CURVE_MOVE_EASE;
        } else {
            scaleInterpolator = AnimationConstant.FOLDER_CLOSE;
        }
        //scale
        OplusBezierInterpolator alphaInterpolator;
        if (mIsOpening) {
            alphaInterpolator = AnimationConstant.ICON_SCALE_FOR_FOLDER_OPEN;
        }  else {
            alphaInterpolator = AnimationConstant.FOLDER_CLOSE;
        }
        // The cast requires the icon's layout rule to be a ColorClippedFolderIconLayoutRule; its
        // per-index drawing params give each item's offset and scale inside the preview.
        ColorClippedFolderIconLayoutRule iconLayoutRule = (ColorClippedFolderIconLayoutRule) mFolderIcon
                .getLayoutRule();
        CellLayout nextPage = mContent.getCurrentCellLayout();
        // Returns null when there is no current page or it has no item container, so only items on
        // the current page are animated.
        if (nextPage == null) {
            return null;
        }
        ShortcutAndWidgetContainer currentFolderPage = nextPage.getShortcutsAndWidgets();
        if (currentFolderPage == null) {
            return null;
        }
        // get the folder icon position and its scale in the drag layer.
        int[] folderIconPos = new int[2];
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon,
                folderIconPos);
        // get childs' count
        int count = currentFolderPage.getChildCount();
        DebugLog.d(TAG, "getChildrenAnimatorSet -- childCount = " + count);
        Rect rect;
        int textoffect;
        // start scale down animation
        for(int i = 0; i< count; i++){
            // Each child of the page is cast to BubbleTextView, so the page must hold only such
            // views.
            BubbleTextView textView = (BubbleTextView) currentFolderPage.getChildAt(i);
            // Index i picks the preview slot; an item with no drawing params gets no animators and
            // keeps its current state.
            PreviewItemDrawingParams iconDrawingParams = iconLayoutRule
                    .computePreviewItemDrawingParams(i, -1, null);
            if (iconDrawingParams == null) {
                continue;
            }
            float boundOffset = iconLayoutRule.getStyleBoundOffset();
            float custom_transX = iconDrawingParams.transX;
            float custom_transY = iconDrawingParams.transY;

            // For horizontally laid-out items, textoffect is the distance from the view centre to
            // the icon centre, scaled to the preview; e.g. icon centre 60, width 200, scale 0.3
            // give (60 - 100) × 0.3 = -12.
            if (textView.isLayoutHorizontal()) {
                rect = new Rect();
                textView.getIconBounds(rect);
                textoffect = (int) ((rect.centerX() - textView.getMeasuredWidth()/2) *
                        iconDrawingParams.scale);
            } else {
                textoffect = 0;
            }

            // targetX is the translation that carries the cell from its lp position inside the
            // padded content to its preview slot. It centres the cell on the content, subtracts
            // the slot's offset from the icon centre scaled by the drag-layer scale, and then
            // subtracts textoffect.
            CellLayout.LayoutParams lp =(CellLayout.LayoutParams)textView.getLayoutParams();
            // translate the mContent to center position.
            float targetX = mContent.getWidth() / 2f - folderCellWidth / 2f - lp.x
                    - mContent.getPaddingLeft() - nextPage.getPaddingLeft()
                    - (folderIconWidth /2f + boundOffset
                    - folderIconSize * iconDrawingParams.scale/2f - custom_transX) * scale
                    - textoffect;
            // targetY works the same way vertically and also takes in the item's top padding and
            // boundOffset scaled to the preview size.
            float targetY = mContent.getHeight() / 2f - folderCellHeight / 2f - lp.y
                    - mContent.getPaddingTop() - nextPage.getPaddingTop()
                    - (folderIconWidth / 2f - folderCellHeight * iconDrawingParams.scale / 2f
                    + (textView.getPaddingTop() + boundOffset) * iconDrawingParams.scale
                    + boundOffset - custom_transY) * scale;
            //begin scale
            float fromScaleX, toScaleX, fromScaleY, toScaleY;
            float fromXDelta = 0;
            float fromYDelta = 0;
            float toXDelta = 0;
            float toYDelta = 0;

            // Opening starts each item at preview scale, the drag-layer scale times the slot scale
            // (e.g. 1 × 0.3 = 0.3), and at the target offset, then ends in its cell; closing runs
            // from the item's current state to those values.
            if (mIsOpening) {
                fromScaleX = scale * iconDrawingParams.scale;
                toScaleX = 1.0f;
                fromScaleY = fromScaleX;
                toScaleY = toScaleX;
                //refresh status
                fromXDelta = targetX;
                fromYDelta = targetY;
                toXDelta = 0;
                toYDelta = 0;
            } else {
                fromScaleX = textView.getScaleX();
                toScaleX = scale * iconDrawingParams.scale;
                fromScaleY = textView.getScaleX();
                toScaleY = scale * iconDrawingParams.scale;
                fromXDelta = textView.getTranslationX();
                fromYDelta = textView.getTranslationY();
                toXDelta = targetX;
                toYDelta = targetY;
                // When every AdUtils check passes for this folder, the closing target is raised by
                // half of move_folder_to_height.
                if (AdUtils.supportAd(mContent.getContext()) &&
                        AdUtils.isRecommendAd(mContent.getContext()) &&
                        AdUtils.supportFolder(mContent.getContext(), mColorFolder.mInfo.id,
                        mColorFolder.mGoogleFolderId, mColorFolder.mToolsFolderId,
                        mColorFolder.mMoreAppId)) {
                    toYDelta -= mContent.getResources().getDimensionPixelOffset(R.dimen.move_folder_to_height) / 2f;
                }
            }

            final float beginX = fromXDelta;
            final float beginY = fromYDelta;
            final float finalX = toXDelta;
            final float finalY = toYDelta;
            //the 'translation' attribute in animation. use  ValueAnimator
            final ValueAnimator scaleValueAnimator = ValueAnimator.ofFloat(
                    0f, 1.0f).setDuration(duration);
            scaleValueAnimator.setInterpolator(scaleInterpolator);
            // Per-item final copies captured by this pass's listeners; each loop pass builds its
            // own animators and listeners for its own item.
            final BubbleTextView child = textView;
            final float fromScaleXValue = fromScaleX;
            final float fromScaleYValue = fromScaleY;
            final float fromTransX = beginX;
            final float fromTransY = beginY;

            // The start listener reapplies the from-scale and from-translation so the first frame
            // matches them even if the item changed after the set was built.
            scaleValueAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    child.setScaleX(fromScaleXValue);
                    child.setScaleY(fromScaleYValue);
                    child.setTranslationX(fromTransX);
                    child.setTranslationY(fromTransY);
                }
            });
            scaleValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Per-listener flag, so the index check below runs only once for each item in each
                // run.
                boolean mHasChangedChildVisibility = false;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    child.setTranslationX(beginX * (1 -  value) + finalX * value);
                    child.setTranslationY(beginY * (1 -  value) + finalY * value);
                    // change the text visible.
                    if (value > TEXT_INVISIBLE_ANIMATE_VALUE && !mIsOpening) {
                        child.setTextVisibility(false);
                    }
                    // hide the children that are not shown in the folder icon preview.
                    if (!mIsOpening && !mHasChangedChildVisibility
                            && value > FOLDER_ZOOM_CLOSE_CHANGE_BG_AND_TEXT_VALUE) {
                        int position = currentFolderPage.indexOfChild(child);
                        if (position >= ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW) {
                            child.setVisibility(View.INVISIBLE);
                        }
                        mHasChangedChildVisibility = true;
                    }
                }
            });
            //the 'scaleX' attribute in animation. use  ObjectAnimator
            final BubbleTextView childContainer = textView;
            // Scale uses alphaInterpolator, which going by use is the scale curve, while the
            // translation animator above uses scaleInterpolator.
            final ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(childContainer, "scaleX",
                    new float[]{fromScaleX, toScaleX});
            scaleXAnimator.setDuration(duration);
            scaleXAnimator.setInterpolator(alphaInterpolator);
            //the 'scaleY' attribute in animation. use  ObjectAnimator
            final ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(childContainer, "scaleY",
                    new float[]{fromScaleY, toScaleY});
            scaleYAnimator.setDuration(duration);
            scaleYAnimator.setInterpolator(alphaInterpolator);

            // Each item's three animators join the one shared set, so all items move at the same
            // time.
            scaleAnimatorSet.playTogether(scaleValueAnimator, scaleXAnimator, scaleYAnimator);
            final ShortcutAndWidgetContainer container = currentFolderPage;
            // One end listener per item is added to the shared set. On close, each listener
            // restores its own item's visibility, label, scale and translation, so the page's
            // cells are back in layout state for the next open.
            scaleAnimatorSet.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mIsOpening) {
                        int position = container.indexOfChild(childContainer);
                        if (position >= ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW) {
                            childContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!mIsOpening) {
                        childContainer.setTextVisibility(true);
                        childContainer.setScaleX(1.0f);
                        childContainer.setScaleY(1.0f);
                        childContainer.setTranslationX(0f);
                        childContainer.setTranslationY(0f);
                    }
                }
            });
        }
        return scaleAnimatorSet;
    }

    /**
     * Fades the content background in or out and returns the fade wrapped in a set. Returns null
     * when there is no background, or when a hide is asked for on a background the user cannot
     * see; in that case alpha is simply set to 0.
     */
    AnimatorSet createFolderBackgroundAnimatorSet(boolean isShow) {
        if (mColorFolder.mContentBackground == null) {
            return null;
        }
        // Cancelling the previous fade first leaves only the newest one driving the background's
        // alpha.
        if (mContentbackgroundAnim != null) {
            mContentbackgroundAnim.cancel();
        }
        DebugLog.debug(TAG,"createFolderBackgroundAnimatorSet isShow"+isShow);
        if (!isShow && !mColorFolder.mContentBackground.isVisibleToUser()) {
            mColorFolder.mContentBackground.setAlpha(0f);
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // With one value the animator runs from the background's current alpha to 1 or 0.
        mContentbackgroundAnim = ObjectAnimator.ofFloat(mColorFolder.mContentBackground, "alpha",
                new float[]{isShow ? 1f : 0f});
        // The fade-in waits FOLDER_CLOSE_DURATION (280 ms) and then lasts 200 ms, ending 480 ms
        // after it starts; the fade-out starts at once and lasts 100 ms.
        if (isShow) {
            mContentbackgroundAnim.setDuration(BACKGROUND_APPEAR_DURATION);
            mContentbackgroundAnim.setStartDelay(FOLDER_CLOSE_DURATION);
            // When footer recommendation is supported, the footer controller updates the
            // background margin before it fades in.
            if (mColorFolder.supportFooterRecommend()) {
                mColorFolder.getFooterController().updateBackgroundMargin();
            }
        } else {
            mContentbackgroundAnim.setDuration(BACKGROUND_DISAPPEAR_DURATION);
        }
        animatorSet.play(mContentbackgroundAnim);
        return animatorSet;
    }
}
