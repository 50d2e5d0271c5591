/*
 * Lists wallpaper entry tiles in a RecyclerView, each with a thumbnail, a title, a live-wallpaper
 * badge and the click handler supplied by its entry item. Binding picks the thumbnail source,
 * styles creation entries differently and hides rows that the shared item animator can animate.
 * The animation is then requested after layout, either on attach or straight from bind when the
 * row is already attached. Animators started this way stay in mRunningAnimator until they end, so
 * cancelAllAnimation can stop them together. Pressing a row scales it with a single animator
 * shared across all rows.
 */
package com.oppo.launcher.toggleBar.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.toggleBar.ImageDownloader;
import com.oppo.launcher.toggleBar.InnerWallpaperImporter;
import com.oppo.launcher.toggleBar.ToggleBarItemAnimator;
import com.oppo.launcher.toggleBar.item.ToggleBarWallpaperEntryItem;
import com.oppo.launcher.toggleBar.item.ToggleBarWallpaperItem;
import com.oppo.launcher.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ToggleBarWallpaperEntryAdapter
        extends RecyclerView.Adapter<ToggleBarWallpaperEntryAdapter.ViewHolder> {
    private static final String TAG = "ToggleBarWallpaperEntryAdapter";
    private LayoutInflater mLayoutInflater;
    private InnerWallpaperImporter mWallpaperImporter;
    private PackageManager mPackageManager;
    private List<ToggleBarWallpaperEntryItem> mWallpaperEntryData;
    private ImageDownloader mImageDownloader;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    /**
     * Corner radius for ordinary thumbnails; creation entries use 0 instead.
     */
    private int mNormalRoundRadius;
    private int mNormalTextColor;
    private int mCreationTextColor;
    /**
     * At most one press-scale animator is referenced at a time, and mScaleView is the row it
     * scales.
     */
    private ValueAnimator mScaleAnimator;
    private View mScaleView;
    /**
     * When true, every bind forces the row's alpha back to 1 through
     * AnimationConstant.dispatchChildrenAlpha.
     */
    private boolean mForceResetAlpha;
    private ToggleBarItemAnimator mItemAnimator;

    private static final int ITEM_ANIM_OFFSET = 100;
    private static final int ITEM_ANIM_DURATION = 500;
    private static final int ITEM_ANIM_MAX_ANIMATED_INDEX = 3;

    /**
     * Item animators that have started and not yet ended, added and removed by the listener built
     * in tryStartAnimation.
     */
    List<Animator> mRunningAnimator;

    public ToggleBarWallpaperEntryAdapter(Context context, List<ToggleBarWallpaperEntryItem> wallpapers) {
        mLayoutInflater = LayoutInflater.from(context);
        mWallpaperImporter = InnerWallpaperImporter.getInstance(context);
        mPackageManager = context.getPackageManager();
        mWallpaperEntryData = wallpapers;
        mRunningAnimator = new ArrayList<>();

        mImageDownloader = new ImageDownloader(context);
        mImageDownloader.setIsAnim(false);

        Resources res = context.getResources();
        // getDimensionPixelOffset truncates to whole pixels; these sizes bound every thumbnail
        // bitmap load.
        mThumbnailWidth = res.getDimensionPixelOffset(R.dimen.toggle_bar_wallpaper_entry_list_item_width);
        mThumbnailHeight = res.getDimensionPixelOffset(R.dimen.toggle_bar_wallpaper_entry_list_item_height);
        mNormalRoundRadius = res.getDimensionPixelOffset(R.dimen.toggle_bar_wallpaper_entry_list_item_corner_radius);
        mNormalTextColor = res.getColor(R.color.toggle_bar_wallpaper_entry_list_item_text_color,
                context.getTheme());
        mCreationTextColor = res.getColor(
                R.color.toggle_bar_wallpaper_entry_list_item_creation_text_color,
                context.getTheme());

        mItemAnimator = new ToggleBarItemAnimator.Builder()
                .setOffset(ITEM_ANIM_OFFSET)
                .setDuration(ITEM_ANIM_DURATION)
                .setMaxAnimationIndex(ITEM_ANIM_MAX_ANIMATED_INDEX)
                .setAnimAlpha(0f, 1f)
                .setAnimTranslateDeltaY(context, R.dimen.toggle_bar_wallpaper_entry_list_item_anim_translate_y)
                .setAlphaInterpolator(AnimationConstant.PATH_INTERPOLATOR_2)
                .setTranslateInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.toggle_bar_wallpaper_entry_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToggleBarWallpaperEntryItem entryItem = mWallpaperEntryData.get(position);
        setupWallpaperToImageView(holder.mThumbnailImg, entryItem);
        holder.mEntryTitle.setText(entryItem.getEntryTitle());
        // type 1: live wallpaper entry
        holder.mLiveStubImg.setVisibility(entryItem.getType() == 1 ? View.VISIBLE : View.GONE);
        // The title doubles as the row's accessibility description.
        holder.mItemContent.setContentDescription(entryItem.getEntryTitle());
        // Set on each bind because the lambda captures this holder; returning false leaves the
        // event unconsumed, so the click listener set below still gets the tap.
        holder.mItemContent.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animateOnTouchStateChanged(holder.mItemContent, true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    animateOnTouchStateChanged(holder.mItemContent, false);
                    break;
            }
            return false;
        });
        holder.mItemContent.setOnClickListener(entryItem.getOnClickListener());
        // Rows the animator may still animate are bound invisible so they do not appear at their
        // final place before the entry animation begins.
        holder.mItemContent.setVisibility(mItemAnimator.canStartAnimation(holder.mItemContent) ? View.INVISIBLE : View.VISIBLE);
        if (mForceResetAlpha) {
            AnimationConstant.dispatchChildrenAlpha(holder.mItemContent, 1f);
        }
        // Rebinding a row that is already on screen brings no onViewAttachedToWindow call, so the
        // animation is requested here instead.
        if(holder.mItemContent.isAttachedToWindow()){
            tryStartAnimation(holder);
        }
        // type 3: creation entry, drawn without rounded corners
        if (entryItem.getType() == 3) {
            holder.mEntryTitle.setTextColor(mCreationTextColor);
            holder.mThumbnailImg.setRoundRadius(0);
        } else {
            holder.mEntryTitle.setTextColor(mNormalTextColor);
            holder.mThumbnailImg.setRoundRadius(mNormalRoundRadius);
        }
    }

    @Override
    public int getItemCount() {
        return mWallpaperEntryData.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        tryStartAnimation(holder);
    }

    private void tryStartAnimation(ViewHolder holder){
        // Posted so the request runs after the current layout pass, once the row has its position
        // and size.
        holder.mItemContent.post(() ->
                mItemAnimator.tryStartAnimation(holder.mItemContent, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mRunningAnimator.add(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Android calls onAnimationEnd after cancel too, so cancelled animators
                        // also leave the list, and the row's vertical offset is reset to 0.
                        mRunningAnimator.remove(animation);
                        holder.mItemContent.setTranslationY(0f);
                    }
                }));
    }

    public void setForceResetAlpha(boolean forceResetAlpha) {
        mForceResetAlpha = forceResetAlpha;
    }

    /**
     * Both delegate to the item animator, which decides how indices are counted.
     */
    public void setMaxAnimatedIndex(int index) {
        mItemAnimator.setMaxAnimatedIndex(index);
    }

    public void resetAnimatedIndex(){
        mItemAnimator.resetAnimatedIndex();
    }

    public void cancelAllAnimation() {
        if(mRunningAnimator.isEmpty()) return;
        // Iterates over a copy because each cancel triggers onAnimationEnd, which removes that
        // animator from mRunningAnimator while the loop is running.
        List<Animator> animators = new ArrayList<>(mRunningAnimator);
        for (Animator animator : animators) {
            animator.cancel();
        }
    }

    private void setupWallpaperToImageView(ImageView imageView, ToggleBarWallpaperEntryItem entryItem) {
        // Cleared first so a recycled view does not keep an old thumbnail when a check below
        // returns early.
        imageView.setImageBitmap(null);
        int thumbnailId = entryItem.getThumbnailId();
        // A non-zero resource id takes precedence over the wallpaper item; 0 means there is no
        // bundled thumbnail, since Android resource ids are never 0.
        if (thumbnailId != 0) {
            imageView.setImageResource(thumbnailId);
        } else {
            ToggleBarWallpaperItem wallpaperItem = entryItem.getToggleBarWallpaperItem();
            if (wallpaperItem == null) {
                DebugLog.w(TAG, "setupWallpaperToImageView, wallpaperItem == null");
                return;
            }

            if (wallpaperItem.getIsMoreWallpapers()) {
                DebugLog.w(TAG, "setupWallpaperToImageView, wallpaper is more type! item = " + wallpaperItem);
                return;
            }

            if (wallpaperItem.getIsLiveWallpapers()) {
                WallpaperInfo info = wallpaperItem.getWallpaperInfo();
                if (info == null) {
                    DebugLog.w(TAG, "setupWallpaperToImageView, wallpaperInfo is null! item = " + wallpaperItem);
                    return;
                }
                Drawable wallpaperThumbnail = info.loadThumbnail(mPackageManager);
                imageView.setImageDrawable(wallpaperThumbnail);
            } else {
                String thumbnailPath;
                // An explicit wallpaper path is used directly as the thumbnail source; otherwise
                // the importer's thumbnail file for the resource name is used. For example, an
                // item with an empty path and a resource name gets the importer's path, and if
                // that is empty as well, the image stays blank.
                String wallpaperPath = wallpaperItem.getWallpaperPath();
                if (TextUtils.isEmpty(wallpaperPath)) {
                    thumbnailPath = mWallpaperImporter.getWallpaperThumbnailFilePath(wallpaperItem.getWallpaperResName());
                } else {
                    thumbnailPath = wallpaperPath;
                }
                if (TextUtils.isEmpty(thumbnailPath)) {
                    DebugLog.w(TAG, "setupWallpaperToImageView, wallpaper file path is empty! item = " + wallpaperItem);
                    return;
                }
                mImageDownloader.loadBitmap(thumbnailPath, thumbnailPath, mThumbnailWidth, mThumbnailHeight, imageView);
            }
        }
    }

    private void animateOnTouchStateChanged(View view, boolean pressed){
        // One scale animator is shared by all rows. A running one is cancelled before the next
        // starts on the same row, which carries on from the current scale; another row's is
        // ended at its final scale, so that row is not left half scaled.
        if(AnimationConstant.isAnimatorRunning(mScaleAnimator)){
            if (mScaleView == view) {
                mScaleAnimator.cancel();
            } else {
                mScaleAnimator.end();
            }
        }
        // Recorded so that the next press, on this row or another, can choose between cancel and
        // end above.
        mScaleView = view;
        mScaleAnimator = AnimationConstant.createPressChangedScaleAnimation(view, pressed);
        mScaleAnimator.start();
    }

    /**
     * Static because it only holds view references; all behaviour is attached in onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView mThumbnailImg;
        ImageView mLiveStubImg;
        TextView mEntryTitle;
        FrameLayout mItemContent;
        ViewHolder(View itemView) {
            super(itemView);
            mItemContent = itemView.findViewById(R.id.wallpaper_entry_item_content);
            mThumbnailImg = itemView.findViewById(R.id.iv_wallpaper_entry_img);
            mLiveStubImg = itemView.findViewById(R.id.iv_wallpaper_entry_live_stub);
            mEntryTitle = itemView.findViewById(R.id.tv_wallpaper_entry_title);
        }
    }
}
