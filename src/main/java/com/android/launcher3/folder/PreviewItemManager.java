package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the previews of a folder icon: the icons of the folder's first items, each scaled and
 * placed by the icon's layout rule.
 */
public class PreviewItemManager {

    private static final int DROP_IN_ANIMATION_DURATION = 300;

    private final FolderIcon mIcon;
    // These hold the first page preview items
    private final ArrayList<PreviewItemDrawingParams> mFirstPageParams = new ArrayList<>();
    private int mHiddenFrom = Integer.MAX_VALUE;
    private int mHiddenTo = -1;
    private float mCreateProgress = 1f;

    public PreviewItemManager(FolderIcon icon) {
        mIcon = icon;
    }

    /** The drawing params of the first page's previews, one for each preview item. */
    public ArrayList<PreviewItemDrawingParams> getFirstPageDrawingParams() {
        return mFirstPageParams;
    }

    /** Lays out the previews again, as after the items or the icon's size changed. */
    public void updatePreviewItems(boolean animate) {
        List<WorkspaceItemInfo> items = mIcon.getPreviewItemsOnPage(0);
        ClippedFolderIconLayoutRule rule = mIcon.getLayoutRule();
        while (mFirstPageParams.size() > items.size()) {
            mFirstPageParams.remove(mFirstPageParams.size() - 1);
        }
        for (int i = 0; i < items.size(); i++) {
            PreviewItemDrawingParams p = i < mFirstPageParams.size() ? mFirstPageParams.get(i)
                    : null;
            p = rule.computePreviewItemDrawingParams(i, items.size(), p);
            WorkspaceItemInfo item = items.get(i);
            p.drawable = new FastBitmapDrawable(item.bitmap);
            if (i >= mFirstPageParams.size()) {
                mFirstPageParams.add(p);
            }
        }
        mIcon.invalidate();
    }

    /** Lays out the previews again with the same items, as after the rule's size changed. */
    public void onParamsChanged() {
        updatePreviewItems(false);
    }

    public void hidePreviewItem(int index, boolean hidden) {
        hidePreviewItems(index, index, hidden);
    }

    /** Hides, or shows again, the previews from one index to another. */
    public void hidePreviewItems(int from, int to, boolean hidden) {
        if (hidden) {
            mHiddenFrom = from;
            mHiddenTo = to;
        } else {
            mHiddenFrom = Integer.MAX_VALUE;
            mHiddenTo = -1;
        }
        mIcon.invalidate();
    }

    /** Told of a drop on the folder: the previews are laid out for the new items. */
    public void onDrop(List<WorkspaceItemInfo> oldParams, List<WorkspaceItemInfo> newParams,
            WorkspaceItemInfo dropped) {
        updatePreviewItems(false);
    }

    /** Makes the folder's first preview grow in as the folder is made from two icons. */
    public Animator createFirstItemAnimation(final boolean reverse, final Runnable onCompleteRunnable) {
        ValueAnimator anim = ValueAnimator.ofFloat(reverse ? 1f : 0f, reverse ? 0f : 1f);
        anim.setDuration(DROP_IN_ANIMATION_DURATION);
        anim.addUpdateListener(a -> {
            mCreateProgress = (float) a.getAnimatedValue();
            mIcon.invalidate();
        });
        anim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCreateProgress = 1f;
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        return anim;
    }

    /** Starts the folder's creation from the preview the folder's first item had on the page. */
    public void prepareCreateAnimation(int x, int y) {
        mCreateProgress = 0f;
        mIcon.invalidate();
    }

    /** Draws the previews that are not hidden, from the offset of the icon's background. */
    public void draw(Canvas canvas, int offsetX, int offsetY) {
        for (int i = 0; i < mFirstPageParams.size(); i++) {
            if (i >= mHiddenFrom && i <= mHiddenTo) {
                continue;
            }
            PreviewItemDrawingParams p = mFirstPageParams.get(i);
            Drawable d = p.drawable;
            if (d == null) {
                continue;
            }
            float size = mIcon.getLayoutRule().getIconSize() * p.scale
                    * (i == 0 ? mCreateProgress : 1f);
            canvas.save();
            canvas.translate(offsetX + p.transX, offsetY + p.transY);
            d.setBounds(0, 0, (int) size, (int) size);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
