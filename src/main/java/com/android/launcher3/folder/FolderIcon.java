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

    private static final int ON_OPEN_DELAY = 800;

    protected ActivityContext mActivity;
    protected Launcher mLauncher;
    protected Folder mFolder;
    public FolderInfo mInfo;
    protected BubbleTextView mFolderName;

    protected final Alarm mOpenAlarm = new Alarm();
    protected FolderDotInfo mDotInfo = new FolderDotInfo();
    protected DotRenderer mDotRenderer;
    protected final DotRenderer.DrawParams mDotParams = new DotRenderer.DrawParams();
    protected float mDotScale;
    protected boolean mForceHideDot;
    protected final List<BubbleTextView> mCurrentPreviewItems = new ArrayList<>();
    protected final Rect mTempBounds = new Rect();
    private boolean mIconVisible = true;

    public FolderIcon(Context context) {
        super(context);
        init();
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
    }

    /** Makes the icon and the folder view of a folder. */
    public static FolderIcon inflateFolderAndIcon(int resId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo) {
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
        icon.mDotRenderer = new DotRenderer(launcher.getDeviceProfile().iconSizePx);

        Folder folder = Folder.fromXml(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        icon.setFolder(folder);
        folderInfo.addListener(icon);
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

    protected boolean willAcceptItem(ItemInfo item) {
        final int itemType = item.itemType;
        return ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT)
                && item != mInfo && !mFolder.isOpen());
    }

    public boolean acceptDrop(ItemInfo dragInfo) {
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
        if (mFolder.isDestroyed() || !willAcceptItem(dragInfo)) return;
        mOpenAlarm.setOnAlarmListener(mOnOpenListener);
        mOpenAlarm.setAlarm(ON_OPEN_DELAY);
    }

    OnAlarmListener mOnOpenListener = new OnAlarmListener() {
        public void onAlarm(Alarm alarm) {
            mFolder.animateOpen();
        }
    };

    public void onDragExit() {
        mOpenAlarm.cancelAlarm();
    }

    /** Puts the dropped item into the folder. */
    public void onDrop(DragObject d, boolean itemReturnedOnFailedDrop) {
        WorkspaceItemInfo item;
        if (d.dragInfo instanceof com.android.launcher3.model.data.AppInfo) {
            // Came from all apps -- make a copy
            item = ((com.android.launcher3.model.data.AppInfo) d.dragInfo).makeWorkspaceItem();
        } else if (d.dragInfo instanceof WorkspaceItemInfo) {
            item = (WorkspaceItemInfo) d.dragInfo;
        } else {
            return;
        }
        mFolder.notifyDrop();
        addItem(item);
        if (d.dragView != null) {
            d.deferDragViewCleanupPostAnimation = false;
        }
    }

    public void updatePreviewItems(boolean animate) {
        mCurrentPreviewItems.clear();
        for (View v : mFolder.getItemsInReadingOrder()) {
            if (v instanceof BubbleTextView && mCurrentPreviewItems.size() < 4) {
                mCurrentPreviewItems.add((BubbleTextView) v);
            }
        }
        invalidate();
    }

    /** The item views whose icons the preview shows for the page. */
    public List<BubbleTextView> getPreviewItemsOnPage(int page) {
        return mCurrentPreviewItems;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mIconVisible) {
            return;
        }
        // Draws the previews of the first items in a 2x2 grid over the icon area.
        int iconSize = mLauncher == null ? getWidth() : mLauncher.getDeviceProfile().iconSizePx;
        int left = (getWidth() - iconSize) / 2;
        int top = getPaddingTop();
        int cell = iconSize / 2;
        for (int i = 0; i < mCurrentPreviewItems.size(); i++) {
            Drawable d = mCurrentPreviewItems.get(i).getIcon();
            if (!(d instanceof FastBitmapDrawable)) continue;
            int x = left + (i % 2) * cell;
            int y = top + (i / 2) * cell;
            mTempBounds.set(x, y, x + cell, y + cell);
            canvas.drawBitmap(((FastBitmapDrawable) d).getBitmap(), null, mTempBounds, null);
        }
        drawDot(canvas);
    }

    public void drawDot(Canvas canvas) {
        if (!mForceHideDot && ((mDotInfo != null && mDotInfo.hasDot()) || mDotScale > 0)
                && mDotRenderer != null) {
            int iconSize = mLauncher == null ? getWidth() : mLauncher.getDeviceProfile().iconSizePx;
            int left = (getWidth() - iconSize) / 2;
            mDotParams.iconBounds.set(left, getPaddingTop(), left + iconSize,
                    getPaddingTop() + iconSize);
            mDotParams.scale = Math.max(0, mDotScale);
            mDotRenderer.draw(canvas, mDotParams);
        }
    }

    public boolean hasDot() {
        return mDotInfo != null && mDotInfo.hasDot();
    }

    public void setDotInfo(FolderDotInfo dotInfo) {
        mDotInfo = dotInfo;
        mDotScale = dotInfo.hasDot() ? 1f : 0f;
        invalidate();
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
            mFolderName.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void removeListeners() {
        mInfo.removeListener(this);
        mInfo.removeListener(mFolder);
    }

    @Override
    public void onAdd(WorkspaceItemInfo item, int rank) {
        mDotInfo.addDotInfo(mLauncher == null ? null : mLauncher.getDotInfoForItem(item));
        updatePreviewItems(false);
        requestLayout();
        invalidate();
    }

    @Override
    public void onRemove(WorkspaceItemInfo item) {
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
        setContentDescription(title);
    }

    @Override
    public void onItemsChanged(boolean animate) {
        updatePreviewItems(animate);
        invalidate();
        requestLayout();
    }
}
