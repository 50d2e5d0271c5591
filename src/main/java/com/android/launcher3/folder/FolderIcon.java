/*
 * Draws a folder's home-screen icon and keeps it in step with the folder's data.
 * inflateFolderAndIcon builds the icon together with its Folder and registers the icon as a
 * listener on the FolderInfo, so adds, removes and changes refresh the preview list, dot counts
 * and label. dispatchDraw paints the children first, then the background and previews, which may
 * be scaled about the preview's center, and last the dot, unscaled. Drags arm an alarm that opens
 * the folder, which onDragExit cancels, and a drop adds the item. Size-based setup waits until
 * mActivity is set.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.Alarm;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.DropTarget.DragObject;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.R;
import com.android.launcher3.dot.FolderDotInfo;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon of a folder on the home screen: small previews of its first items and its name. A tap
 * opens the folder; an icon dropped on it goes into the folder.
 */
public class FolderIcon extends FrameLayout implements FolderInfo.FolderListener {

    /**
     * Milliseconds an accepted drag must rest on the icon before the folder opens.
     */
    private static final int ON_OPEN_DELAY = 800;

    protected ActivityContext mActivity;
    protected Launcher mLauncher;
    protected Folder mFolder;
    public FolderInfo mInfo;
    protected BubbleTextView mFolderName;

    /**
     * One alarm is reused across drags: onDragEnter arms it and onDragExit cancels it.
     */
    protected final Alarm mOpenAlarm = new Alarm();
    protected FolderDotInfo mDotInfo = new FolderDotInfo();
    protected DotRenderer mDotRenderer;
    protected DotRenderer.DrawParams mDotParams = new DotRenderer.DrawParams();
    /**
     * 0 means no dot and 1 full size; drawDot keeps drawing while this is above 0, so a shrinking
     * dot stays visible until it reaches 0.
     */
    protected float mDotScale;
    private android.animation.ValueAnimator mDotScaleAnim;
    protected boolean mForceHideDot;
    /**
     * Rebuilt from page 0 on each updatePreviewItems call.
     */
    protected final List<WorkspaceItemInfo> mCurrentPreviewItems = new ArrayList<>();
    protected final Rect mTempBounds = new Rect();
    protected final Rect mScaleRect = new Rect();
    /**
     * dispatchDraw applies this only while mNeedUpdateIconScale is true.
     */
    protected float mIconScale = 1f;
    /** Whether the icon draws at mIconScale, as while the icon size is previewed. */
    private boolean mNeedUpdateIconScale;
    /**
     * When false, dispatchDraw still draws the children, such as the name, but skips the
     * background, previews and dot.
     */
    private boolean mIconVisible = true;

    protected CheckLongPressHelper mLongPressHelper;
    protected PreviewItemManager mPreviewItemManager;
    protected ClippedFolderIconLayoutRule mPreviewLayoutRule;
    /** Tells which of the folder's items the preview shows, by the folder's grid. */
    protected FolderGridOrganizer mPreviewVerifier;
    protected PreviewBackground mBackground = new PreviewBackground();
    private boolean mBackgroundIsVisible = true;

    public FolderIcon(Context context) {
        super(context);
        init();
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // Clears the no-draw flag that ViewGroups set by default, so the view counts as drawing
        // content of its own.
        setWillNotDraw(false);
        mLongPressHelper = new CheckLongPressHelper(this);
        mPreviewLayoutRule = new ClippedFolderIconLayoutRule();
        mPreviewItemManager = new PreviewItemManager(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mActivity stays null until inflateFolderAndIcon sets it, so a size change before then
        // skips this setup.
        if (mActivity != null) {
            mBackground.setup(getContext(), mActivity, this, getMeasuredWidth(),
                    getPaddingTop());
            // Uses the background's previewSize, so the background must be set up first.
            mPreviewLayoutRule.init(getContext(), mBackground.previewSize,
                    mActivity.getDeviceProfile().iconSizePx,
                    getLayoutDirection() == LAYOUT_DIRECTION_RTL);
            // Preview positions depend on the sizes just computed, so they are recomputed without
            // animation.
            mPreviewItemManager.updatePreviewItems(false);
        }
    }

    public ClippedFolderIconLayoutRule getLayoutRule() {
        return mPreviewLayoutRule;
    }

    public PreviewItemManager getPreviewItemManager() {
        return mPreviewItemManager;
    }

    public PreviewBackground getFolderBackground() {
        return mBackground;
    }

    /** Takes the background that showed while the folder was being made. */
    public void setFolderBackground(PreviewBackground bg) {
        // Set up again for this icon's current width and padding whenever the activity is known.
        mBackground = bg;
        if (mActivity != null) {
            mBackground.setup(getContext(), mActivity, this, getMeasuredWidth(),
                    getPaddingTop());
        }
        invalidate();
    }

    /** Starts the folder's creation from the icon view that the folder replaces. */
    public void prepareCreateAnimation(final View destView) {
        mPreviewItemManager.prepareCreateAnimation(destView.getLeft(), destView.getTop());
    }

    /**
     * The center of the preview at the index, in the icon's coordinates, and its scale.
     */
    public float getLocalCenterForIndex(int index, int curNumItems, int[] center) {
        // Indexes past the last preview slot are clamped to slot MAX_NUM_ITEMS_IN_PREVIEW - 1, so
        // extra items share the last slot's position.
        PreviewItemDrawingParams p = mPreviewLayoutRule.computePreviewItemDrawingParams(
                Math.min(ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW - 1, index),
                curNumItems, null);
        // Center is base offset plus item translation plus half the scaled icon; with offset 10,
        // transX 20, size 40 and scale 0.5, x is 10 + 20 + 10 = 40.
        float iconSize = mPreviewLayoutRule.getIconSize() * p.scale;
        center[0] = Math.round(mBackground.basePreviewOffsetX + p.transX + iconSize / 2);
        center[1] = Math.round(mBackground.basePreviewOffsetY + p.transY + iconSize / 2);
        return p.scale;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Call the superclass onTouchEvent first, because sometimes it changes the state to
        // isPressed() on an ACTION_UP
        boolean result = super.onTouchEvent(event);
        // The long-press helper sees every event, after the superclass has set the pressed state.
        mLongPressHelper.onTouchEvent(event);
        // Keep receiving the rest of the events
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    /** Makes the icon and the folder view of a folder. */
    public static FolderIcon inflateFolderAndIcon(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo) {
        // Inflated against group for its layout params, but not attached to it.
        FolderIcon icon = (FolderIcon) LayoutInflater.from(group.getContext())
                .inflate(resId, group, false);
        icon.setClipToPadding(false);
        icon.mFolderName = icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(ItemClickHandler.INSTANCE);
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        icon.mActivity = launcher;
        // Dots on this icon use the renderer for workspace icons from the device profile.
        icon.mDotRenderer = launcher.getDeviceProfile().mDotRendererWorkSpace;

        // The folder is wired to the drag controller and this icon before it is bound to the same
        // FolderInfo.
        Folder folder = Folder.fromXml(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        icon.setFolder(folder);
        // Registered last, so the icon receives no callbacks while it is still being built.
        folderInfo.addListener(icon);
        // Fills the preview list now; layout rules are only set up later, in onSizeChanged.
        icon.updatePreviewItems(false);
        return icon;
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    public BubbleTextView getFolderName() {
        return mFolderName;
    }

    /**
     * Accepts apps, shortcuts and deep shortcuts, but not the folder's own info and not while the
     * folder is open; mFolder must already be set.
     */
    protected boolean willAcceptItem(ItemInfo item) {
        final int itemType = item.itemType;
        return ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT)
                && item != mInfo && !mFolder.isOpen());
    }

    public boolean acceptDrop(ItemInfo dragInfo) {
        // A destroyed folder rejects every drop.
        return !mFolder.isDestroyed() && willAcceptItem(dragInfo);
    }

    public void addItem(WorkspaceItemInfo item) {
        addItem(item, true);
    }

    public void addItem(WorkspaceItemInfo item, boolean animate) {
        mInfo.add(item, animate);
    }

    public void removeItem(WorkspaceItemInfo item, boolean animate) {
        mInfo.remove(item, animate);
    }

    /** While an item rests on the icon, the folder opens after a while. */
    public void onDragEnter(ItemInfo dragInfo) {
        // A rejected item gets neither the accept animation nor the open alarm.
        if (mFolder.isDestroyed() || !willAcceptItem(dragInfo)) return;
        mBackground.animateToAccept(null, 0, 0);
        mOpenAlarm.setOnAlarmListener(mOnOpenListener);
        // Unless onDragExit cancels it first, the alarm fires after ON_OPEN_DELAY ms and opens the
        // folder.
        mOpenAlarm.setAlarm(ON_OPEN_DELAY);
    }

    OnAlarmListener mOnOpenListener = new OnAlarmListener() {
        public void onAlarm(Alarm alarm) {
            mFolder.animateOpen();
        }
    };

    public void onDragExit() {
        mBackground.animateToRest();
        mOpenAlarm.cancelAlarm();
    }

    /** Puts the dropped item into the folder. */
    public void onDrop(DragObject d, boolean itemReturnedOnFailedDrop) {
        WorkspaceItemInfo item;
        // An all-apps entry is copied into a new workspace item, so the source stays where it is;
        // any other info type ends the drop with no change.
        if (d.dragInfo instanceof com.android.launcher3.model.data.AppInfo) {
            // Came from all apps -- make a copy
            item = ((com.android.launcher3.model.data.AppInfo) d.dragInfo).makeWorkspaceItem();
        } else if (d.dragInfo instanceof WorkspaceItemInfo) {
            item = (WorkspaceItemInfo) d.dragInfo;
        } else {
            return;
        }
        // The folder is told of the drop before the item goes in; the one-argument addItem passes
        // animate as true.
        mFolder.notifyDrop();
        addItem(item);
        if (d.dragView != null) {
            // The drag view's cleanup is not deferred until after an animation.
            d.deferDragViewCleanupPostAnimation = false;
        }
    }

    public void updatePreviewItems(boolean animate) {
        mCurrentPreviewItems.clear();
        // Only page 0 feeds the icon preview.
        mCurrentPreviewItems.addAll(getPreviewItemsOnPage(0));
        mPreviewItemManager.updatePreviewItems(animate);
        invalidate();
    }

    /** The items whose icons the preview shows for the page, in rank order. */
    public List<WorkspaceItemInfo> getPreviewItemsOnPage(int page) {
        // Sorts a copy, so mInfo.contents keeps its own order.
        ArrayList<WorkspaceItemInfo> items = new ArrayList<>(mInfo.contents);
        items.sort((a, b) -> a.rank - b.rank);
        // With a grid organizer, it gets the current folder info first and picks the items itself.
        if (mPreviewVerifier != null) {
            mPreviewVerifier.setFolderInfo(mInfo);
            return mPreviewVerifier.previewItemsForPage(page, items);
        }
        int perPage = ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW;
        // Without one, pages are fixed slices; with four items a page and five items, page 1 is
        // items 4 to 5, one item, and page 2 is empty.
        int from = Math.min(items.size(), page * perPage);
        int to = Math.min(items.size(), from + perPage);
        return new ArrayList<>(items.subList(from, to));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Children are already drawn, so hiding affects only the background, previews and dot.
        if (!mIconVisible) {
            return;
        }
        int saveCount = canvas.save();
        if (mNeedUpdateIconScale) {
            // Scales about the preview's center, so a scaled preview stays centered on the icon.
            float half = mBackground.previewSize / 2f;
            canvas.scale(mIconScale, mIconScale, mBackground.basePreviewOffsetX + half,
                    mBackground.basePreviewOffsetY + half);
        }
        if (mBackgroundIsVisible) {
            mBackground.drawBackground(canvas);
        }
        mPreviewItemManager.draw(canvas, mBackground.basePreviewOffsetX,
                mBackground.basePreviewOffsetY);
        // Restored before the dot, so the icon scale never applies to the dot.
        canvas.restoreToCount(saveCount);
        drawDot(canvas);
    }

    public void setNeedUpdateIconScale(boolean needUpdateIconScale) {
        mNeedUpdateIconScale = needUpdateIconScale;
        invalidate();
    }

    public void setBackgroundVisible(boolean visible) {
        mBackgroundIsVisible = visible;
        invalidate();
    }

    public void drawDot(Canvas canvas) {
        // Draws while a dot exists or is still shrinking, unless it is force-hidden or there is no
        // renderer.
        if (!mForceHideDot && ((mDotInfo != null && mDotInfo.hasDot()) || mDotScale > 0)
                && mDotRenderer != null) {
            // Falls back to the full width when there is no launcher.
            int iconSize = mLauncher == null ? getWidth() : mLauncher.getDeviceProfile().iconSizePx;
            // Centers the icon box; a width of 100 and an icon of 60 give bounds from 20 to 80
            // below the top padding.
            int left = (getWidth() - iconSize) / 2;
            mDotParams.iconBounds.set(left, getPaddingTop(), left + iconSize,
                    getPaddingTop() + iconSize);
            // Keeps a negative animated scale from reaching the renderer.
            mDotParams.scale = Math.max(0, mDotScale);
            mDotRenderer.draw(canvas, mDotParams);
        }
    }

    public boolean hasDot() {
        return mDotInfo != null && mDotInfo.hasDot();
    }

    public void setDotInfo(FolderDotInfo dotInfo) {
        mDotInfo = dotInfo;
        // Cancels a running scale animation, so it cannot overwrite the scale set here.
        if (mDotScaleAnim != null) mDotScaleAnim.cancel();
        mDotScale = dotInfo.hasDot() ? 1f : 0f;
        invalidate();
    }

    public void animateDotScale(float... dotScales) {
        // Cancels any earlier animation, so only one writes mDotScale at a time.
        if (mDotScaleAnim != null) mDotScaleAnim.cancel();
        android.animation.ValueAnimator anim = android.animation.ValueAnimator.ofFloat(dotScales);
        mDotScaleAnim = anim;
        anim.addUpdateListener(a -> {
            mDotScale = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.start();
    }

    /** Grows the dot in as it appears, or shrinks it away as it goes. */
    protected void updateDotScale(boolean wasDotted, boolean isDotted) {
        float newDotScale = isDotted ? 1f : 0f;
        // Animate when a dot is first added or when it is removed.
        if ((wasDotted ^ isDotted) && isShown()) {
            animateDotScale(newDotScale);
        } else {
            if (mDotScaleAnim != null) mDotScaleAnim.cancel();
            mDotScale = newDotScale;
            invalidate();
        }
    }

    public void setForceHideDot(boolean forceHideDot) {
        mForceHideDot = forceHideDot;
        invalidate();
    }

    public void setIconVisible(boolean visible) {
        mIconVisible = visible;
        invalidate();
    }

    public void setTextVisible(boolean visible) {
        if (mFolderName != null) {
            // INVISIBLE keeps the label's layout space, so the icon does not shift.
            mFolderName.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /** Fades the folder's name to {@code alpha}, as the icons' labels fade. */
    public void setTextAlpha(float alpha) {
        if (mFolderName != null) {
            mFolderName.setTextAlpha(alpha);
        }
    }

    public void removeListeners() {
        mInfo.removeListener(this);
        // Detaches both the icon and its folder from the FolderInfo.
        mInfo.removeListener(mFolder);
    }

    @Override
    public void onAdd(WorkspaceItemInfo item, int rank) {
        // Adds the item's dot info to the folder total; null is passed when there is no launcher.
        mDotInfo.addDotInfo(mLauncher == null ? null : mLauncher.getDotInfoForItem(item));
        updatePreviewItems(false);
        requestLayout();
        invalidate();
    }

    @Override
    public void onRemove(WorkspaceItemInfo item) {
        // Takes the item's dot info back out of the folder total, the inverse of onAdd.
        mDotInfo.subtractDotInfo(mLauncher == null ? null : mLauncher.getDotInfoForItem(item));
        updatePreviewItems(false);
        requestLayout();
        invalidate();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (mFolderName != null) {
            mFolderName.setText(title);
        }
        // The accessibility description follows the title even when there is no name view.
        setContentDescription(title);
    }

    @Override
    public void onItemsChanged(boolean animate) {
        updatePreviewItems(animate);
        invalidate();
        requestLayout();
    }
}
