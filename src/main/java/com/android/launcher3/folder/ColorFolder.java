package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.folder.recommend.FooterController;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's folder: beside the plain folder it lets several selected items leave it at once
 * (batch drag), and may show a footer of recommended apps under its pages.
 */
public class ColorFolder extends Folder {

    /** The panel behind the folder's pages. */
    public View mContentBackground;
    private final ArrayList<BubbleTextView> mBatchDraggingViews = new ArrayList<>();
    /**
     * The ids of the special folders that may show recommended apps (Google apps, tools, more
     * apps); none is known until the default layout names them.
     */
    public int mGoogleFolderId = ItemInfo.NO_ID;
    public int mToolsFolderId = ItemInfo.NO_ID;
    public int mMoreAppId = ItemInfo.NO_ID;
    private View mFolderHeader;
    private FooterController mFooterController;

    public ColorFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ColorFolder fromXml(Launcher launcher) {
        return (ColorFolder) Folder.fromXml(launcher);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentBackground = findViewById(R.id.folder_content_background);
        mFolderHeader = findViewById(R.id.folder_header);
    }

    /** Binds the folder; a folder with a recommendation id gets the recommended apps' footer. */
    @Override
    public void bind(FolderInfo info) {
        super.bind(info);
        mFooterController = new FooterController(mLauncher, this, info.mRecommendId > 0);
    }

    /** Opens the folder; its footer asks for recommended apps as it opens. */
    @Override
    public void animateOpen() {
        super.animateOpen();
        if (hasFooter()) {
            mFooterController.folderOpenOrClose(true, false);
            mFooterController.folderOpenOrClose(true, true);
        }
    }

    @Override
    protected void handleClose(boolean animate) {
        boolean hasFooter = hasFooter();
        if (hasFooter) {
            mFooterController.folderOpenOrClose(false, false);
        }
        super.handleClose(animate);
        if (hasFooter) {
            mFooterController.folderOpenOrClose(false, true);
        }
    }

    private boolean hasFooter() {
        return mFooterController != null && mFooterController.getRecommendFooter() != null;
    }

    public FooterController getFooterController() {
        return mFooterController;
    }

    /** The page indicator under the folder's pages. */
    public ColorPageIndicator getIndicator() {
        return mContent.getPageIndicator();
    }

    /** The folder's header: its name. */
    public View getFolderHeader() {
        return mFolderHeader;
    }

    /** Whether the folder shows recommended apps under its pages; a work folder doesn't. */
    public boolean supportFooterRecommend() {
        return mInfo != null
                && !ProvisionManager.getInstance().isWorkFolder(getContext(), mInfo.id);
    }

    /** Puts the folder over the middle of the screen, to leave room for the footer. */
    public void centerAboutIconForRecommend() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        setTranslationX((parent.getWidth() - getWidth()) / 2f - getLeft());
        setTranslationY((parent.getHeight() - getHeight()) / 2f - getTop());
    }

    /** Told that a batch of icons was dropped on the folder's icon. */
    public void notifyBatchDrop() {
        notifyDrop();
    }

    /** An item of the folder starts a batch drag: it hides until the drag ends. */
    public void itemStartBatchDrag(BubbleTextView view) {
        if (!mBatchDraggingViews.contains(view)) {
            mBatchDraggingViews.add(view);
        }
        view.setVisibility(INVISIBLE);
    }

    /** A cancelled batch drag gives the items back to the folder. */
    public void itemsReturnOnBatchDragCanceled(List<BubbleTextView> views) {
        if (views == null) {
            return;
        }
        for (BubbleTextView view : views) {
            view.setVisibility(VISIBLE);
            mBatchDraggingViews.remove(view);
        }
    }

    /**
     * The batch drag ended: on success its items left the folder, otherwise they show again.
     */
    public void onBatchDragCompleted(boolean success) {
        ArrayList<BubbleTextView> views = new ArrayList<>(mBatchDraggingViews);
        mBatchDraggingViews.clear();
        for (BubbleTextView view : views) {
            Object tag = view.getTag();
            if (success && tag instanceof WorkspaceItemInfo
                    && mInfo.contents.contains(tag)) {
                mInfo.remove((WorkspaceItemInfo) tag, false);
            } else {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /** The item goes into a new folder made from the batch: it leaves this one. */
    public void prepareGenerateNewFolder(BubbleTextView view) {
        Object tag = view.getTag();
        mBatchDraggingViews.remove(view);
        if (tag instanceof WorkspaceItemInfo && mInfo.contents.contains(tag)) {
            mInfo.remove((WorkspaceItemInfo) tag, false);
        }
    }
}
