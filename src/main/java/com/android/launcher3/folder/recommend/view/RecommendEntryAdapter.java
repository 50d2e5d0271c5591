/*
 * Fills the pages of a folder's recommended-apps strip: the RecyclerView sees ITEMS_PAGE_NUM
 * pages, each laid out with ITEM_COUNT_ONE_PAGE app slots, and the four-argument bindData fills
 * one slot from its DataBean. A null bean is drawn as a placeholder with a loading spinner, while
 * a bean with an icon hides the spinner and, on the first page, adds a load-complete animation
 * that is handed as one AnimatorSet to the OnLoadedAnimatorReadyPlay listener.
 * setBubbleTextViewSize sets the label size and refreshes the dark-icon tint, and onViewRecycled
 * drops click listeners and icon drawables.
 */
package com.android.launcher3.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.folder.recommend.RecommendUtil;
import com.android.launcher3.folder.recommend.beans.DataBean;
import com.color.support.widget.ColorLoadingView;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.views.BasePageItemViewHolder;
import com.oppo.launcher.views.VHBasePageRecyclerAdapter;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendEntryAdapter extends VHBasePageRecyclerAdapter<DataBean> {
    private static final String TAG = "RecommendEntryAdapter";
    public static final int ITEM_COUNT_ONE_PAGE = 4;
    public static final int ITEMS_PAGE_NUM = 5;
    /**
     * 5 pages times 4 slots gives 20 recommendations in all.
     */
    public static final int RECOMMEND_COUNT = ITEMS_PAGE_NUM * ITEM_COUNT_ONE_PAGE;

    private static final int DARK_MODE_COLOR = 0xd6d6d6;
    /**
     * With an add colour of 0 the filter multiplies each RGB channel by its mask byte; 0xd6 is
     * 214, so a channel of 255 becomes about 214, dimming icons by roughly 16% in dark mode.
     */
    private static final ColorFilter DARK_MODE_COLOR_FILTER = new LightingColorFilter(DARK_MODE_COLOR, 0);
    private OnLoadedAnimatorReadyPlay mOnLoadedAnimatorReadyPlay;
    private boolean mPageAnimateForbidden;
    private List<Animator> mAnimatorList = new ArrayList<>();
    /**
     * -1 means no size was set, and the layout's own text size is kept.
     */
    private float mBubbleTextViewSize = -1f;
    /**
     * Computed only in setBubbleTextViewSize, so a night-mode change reaches the icons only after
     * that method is called again.
     */
    private boolean mDarkIconEnabled;

    public RecommendEntryAdapter(Launcher launcher, ArrayList<DataBean> data) {
        super(launcher, data, ITEM_COUNT_ONE_PAGE);
        mContext = launcher;
        mData = data;
        mEmptyDataEnable = true;
    }

    @Override
    public void onBindViewHolder(BasePageItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void bindData(View view, DataBean dataBean) {
    }

    @Override
    public void bindData(View view, DataBean dataBean, int index, int pageIndex) {
        ImageView iconView = view.findViewById(R.id.recommend_image);
        TextView textView = view.findViewById(R.id.recommend_text);
        ColorLoadingView loadingView = view.findViewById(R.id.recommend_loading);
        ImageView downloadView = view.findViewById(R.id.recommend_download_indicator);
        // A null bean is an empty slot: blank label, placeholder background, visible spinner and
        // hidden download indicator.
        boolean defaultValue = (dataBean == null);
        textView.setText(defaultValue ? "" : dataBean.getAppName());
        if (mBubbleTextViewSize != -1f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBubbleTextViewSize);
        }
        // The wallpaper-based text colour is applied only to real labels, and force dark is turned
        // off so the system does not recolour it again.
        if (!defaultValue && !TextUtils.isEmpty(dataBean.getAppName())) {
            WallpaperUtil.updateTextColor(textView);
            textView.setForceDarkAllowed(false);
        }
        iconView.setImageDrawable(defaultValue ? null : dataBean.getDrawable());
        // The placeholder background shows while the icon is missing; once an icon is set the
        // background is cleared and the dark tint is applied or removed, because a rebound view
        // keeps its previous filter.
        if (defaultValue || dataBean.getDrawable() == null) {
            iconView.setBackground(mContext.getDrawable(R.drawable.oplus_recommend_icon_bg));
        } else {
            iconView.setBackgroundColor(0);
            if (mDarkIconEnabled) {
                iconView.setColorFilter(DARK_MODE_COLOR_FILTER);
            } else {
                iconView.clearColorFilter();
            }
        }
        loadingView.setVisibility((defaultValue || dataBean.getDrawable() == null) ? View.VISIBLE : View.INVISIBLE);
        // The download indicator shows only for apps that are not yet downloaded.
        downloadView.setVisibility((defaultValue || dataBean.isDownloaded()) ? View.INVISIBLE : View.VISIBLE);
        downloadView.setForceDarkAllowed(false);
        // Only first-page items with an icon collect an animator. A bind of the first page starts
        // a new batch; it is played when index 3 binds, and only if a listener is set.
        if (pageIndex == 0 && index == 0) {
            mAnimatorList.clear();
        }
        // Slots without an icon, including empty ones, add no animator.
        if (iconView.getDrawable() != null) {
            // 只针对第一页有动画播放
            if (pageIndex == 0 && !mPageAnimateForbidden) {
                mAnimatorList.add(RecommendUtil.animateLoadComplete(loadingView, iconView, textView, downloadView));
                // If the slot at index 3 has no icon the batch is not played here, and the next
                // bind of index 0 on page 0 discards it. Example: four icons on page 0 give four
                // animators, played together in one AnimatorSet.
                if (mOnLoadedAnimatorReadyPlay != null && index == ITEM_COUNT_ONE_PAGE - 1) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(mAnimatorList);
                    mOnLoadedAnimatorReadyPlay.onReady(animatorSet);
                    mAnimatorList.clear();
                }
            }
        }
    }

    public void setOnLoadedAnimatorReadyPlay(OnLoadedAnimatorReadyPlay onLoadedAnimatorReadyPlay) {
        mOnLoadedAnimatorReadyPlay = onLoadedAnimatorReadyPlay;
    }

    public void setPageAnimateForbidden(boolean pageAnimateForbidden) {
        mPageAnimateForbidden = pageAnimateForbidden;
    }

    public void setBubbleTextViewSize(float size) {
        mBubbleTextViewSize = size;
        mDarkIconEnabled = (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        mDarkIconEnabled &= LauncherIconConfig.isDarkModeIcon();
    }

    @Override
    public void onViewRecycled(BasePageItemViewHolder holder) {
        super.onViewRecycled(holder);
        DebugLog.d(TAG, "onViewRecycled position = " + holder.getBindingAdapterPosition());
        View itemView = holder.itemView;
        // Walks each child slot by index and clears its click listener and icon, so the recycled
        // page holds no stale listener or drawable.
        if (itemView != null && itemView instanceof ViewGroup) {
            int childCount = ((ViewGroup) itemView).getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View item = holder.getItem(i);
                if (item != null) {
                    item.setOnClickListener(null);
                    View image = item.findViewById(R.id.recommend_image);
                    if (image != null && image instanceof ImageView) {
                        ((ImageView) image).setImageDrawable(null);
                    }
                }
            }
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.oplus_folder_recommend_item;
    }

    @Override
    public int getPageItemLayoutId() {
        return R.layout.oplus_folder_recommend_items_layout;
    }

    @Override
    public View getSelectableView(View view) {
        return null;
    }

    @Override
    public boolean supportLongPressed() {
        return false;
    }

    @Override
    public int getItemCount() {
        // Counts pages, not apps: each page item holds ITEM_COUNT_ONE_PAGE slots.
        return ITEMS_PAGE_NUM;
    }

    public interface OnLoadedAnimatorReadyPlay {
        public void onReady(Animator animator);
    }
}
