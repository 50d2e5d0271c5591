/*
 * Shows wallpaper thumbnails in a RecyclerView and keeps track of one selected entry.
 * onBindViewHolder fills each row from the shared item list and marks the row whose item is the
 * same object as mLastSelectedItem. It also hides rows that the shared item animator says it can
 * animate, and onViewAttachedToWindow then asks that animator to run on the row's container. A tap
 * moves the selected state from the previously selected shadow view to the tapped one, records the
 * item and reports it to the listener. Live wallpapers use the thumbnail from their WallpaperInfo,
 * while static ones load a thumbnail file through the importer and downloader.
 */
package com.oppo.launcher.toggleBar.adapter;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.color.support.util.ColorContextUtil;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.toggleBar.ImageDownloader;
import com.oppo.launcher.toggleBar.InnerWallpaperImporter;
import com.oppo.launcher.toggleBar.ToggleBarItemAnimator;
import com.oppo.launcher.toggleBar.item.ToggleBarWallpaperItem;

import java.util.List;

public class ToggleBarWallpaperDetailAdapter extends RecyclerView.Adapter<ToggleBarWallpaperDetailAdapter.ViewHolder> {
    private static final String TAG = "ToggleBarWallpaperDetailAdapter";
    private Context mCtx;
    private PackageManager mPackageManager;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;
    private List<ToggleBarWallpaperItem> mWallpaperEntryData;
    /**
     * The shadow view currently drawn as selected, kept so a later tap can clear it without
     * rebinding the list; it is set both on bind and on click.
     */
    private ImageView mLastSelectedView;
    private InnerWallpaperImporter mWallpaperImporter;
    private ImageDownloader mImageDownloader;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    /**
     * Compared by reference against list entries, so if the list holds equal but different
     * objects, no row shows as selected until another tap.
     */
    private ToggleBarWallpaperItem mLastSelectedItem;
    private ToggleBarItemAnimator mItemAnimator;

    private static final int ITEM_ANIM_OFFSET = 50;
    private static final int ITEM_ANIM_START_OFFSET = 133;
    private static final int ITEM_ANIM_DURATION = 267;
    private static final int ITEM_ANIM_MAX_ANIMATED_INDEX = 4;

    public ToggleBarWallpaperDetailAdapter(Context context, List<ToggleBarWallpaperItem> wallpaperEntryData) {
        mCtx = context;
        mPackageManager = context.getPackageManager();
        mLayoutInflater = LayoutInflater.from(context);
        mWallpaperEntryData = wallpaperEntryData;
        mWallpaperImporter = InnerWallpaperImporter.getInstance(context);
        mImageDownloader = new ImageDownloader(context);
        mImageDownloader.setIsAnim(false);
        Resources res = context.getResources();
        // Thumbnail size in pixels, given to every static-wallpaper bitmap load in
        // setupWallpaperToImageView.
        mThumbnailWidth = res.getDimensionPixelSize(R.dimen.toggle_bar_wallpaper_detail_item_width);
        mThumbnailHeight = res.getDimensionPixelSize(R.dimen.toggle_bar_wallpaper_detail_item_height);
        mItemAnimator = new ToggleBarItemAnimator.Builder()
                .setStartDelay(ITEM_ANIM_START_OFFSET)
                .setOffset(ITEM_ANIM_OFFSET)
                .setDuration(ITEM_ANIM_DURATION)
                .setMaxAnimationIndex(ITEM_ANIM_MAX_ANIMATED_INDEX)
                .setAnimAlpha(0.0F, 1.0F)
                .setAnimTranslateDeltaY(mCtx, R.dimen.toggle_bar_wallpaper_detail_item_anim_translate_y)
                .setAlphaInterpolator(AnimationConstant.PATH_INTERPOLATOR_2)
                .setTranslateInterpolator(AnimationConstant.PATH_INTERPOLATOR_4)
                .build();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.toggle_bar_wallpaper_detail_item,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToggleBarWallpaperItem item = mWallpaperEntryData.get(position);
        // Set on every bind, whether true or false, because a recycled holder may still carry the
        // selected state of the item it showed before.
        holder.mWallpaperShadow.setSelected(mLastSelectedItem == item);
        if (mLastSelectedItem == item) {
            mLastSelectedView = holder.mWallpaperShadow;
        }
        // Rows the animator can still animate start invisible, so they do not flash at their final
        // place before the entry animation that onViewAttachedToWindow requests; other rows show
        // at once.
        holder.mWallpaperContainer.setVisibility(
                mItemAnimator.canStartAnimation(holder.mWallpaperImg) ? View.INVISIBLE : View.VISIBLE);
        setupWallpaperToImageView(holder.mWallpaperImg, item);
    }

    @Override
    public int getItemCount() {
        return mWallpaperEntryData.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on each attach, including rows scrolled back into view; whether anything animates
        // is left to mItemAnimator.
        mItemAnimator.tryStartAnimation(holder.mWallpaperContainer);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private void setupWallpaperToImageView(ImageView imageView, ToggleBarWallpaperItem item) {
        // Clears the previous image first so a recycled view shows nothing rather than another
        // row's thumbnail, both while a load is pending and when an early return below leaves it
        // empty.
        imageView.setImageBitmap(null);
        // The more-wallpapers entry gets no thumbnail here and stays blank.
        if (item.getIsMoreWallpapers()) {
            DebugLog.w(TAG, "setupWallpaperToImageView, wallpaper is more type! item = " + item);
            return;
        }
        if (item.getIsLiveWallpapers()) {
            WallpaperInfo info = item.getWallpaperInfo();
            if (info == null) {
                DebugLog.w(TAG, "setupWallpaperToImageView, wallpaperInfo is null! item = " + item);
                return;
            }
            Drawable wallpaperThumbnail = info.loadThumbnail(mPackageManager);
            imageView.setImageDrawable(wallpaperThumbnail);
        } else {
            String thumbnailPath = mWallpaperImporter.getWallpaperThumbnailFilePath(item.getWallpaperResName());
            if (TextUtils.isEmpty(thumbnailPath)) {
                DebugLog.w(TAG, "setupWallpaperToImageView, wallpaper file path is empty! item = " + item);
                return;
            }
            // The file path is passed as both of the first two arguments, together with the
            // thumbnail size read in the constructor.
            mImageDownloader.loadBitmap(thumbnailPath, thumbnailPath, mThumbnailWidth, mThumbnailHeight, imageView);
        }
    }

    public interface OnItemClickListener {
        void onItemSelected(ToggleBarWallpaperItem item);
    }

    /**
     * Non-static so the click handler can read and change the adapter's selection fields and
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mWallpaperContainer;
        ImageView mWallpaperShadow;
        ImageView mWallpaperImg;

        ViewHolder(View itemView) {
            super(itemView);
            mWallpaperContainer = itemView.findViewById(R.id.wallpaper_detail_item_container);
            mWallpaperImg = itemView.findViewById(R.id.wallpaper_detail_item_thumb_img);
            mWallpaperShadow = itemView.findViewById(R.id.wallpaper_detail_item_shadow);
            // Tints the selection shadow with the theme's colorTintControlNormal attribute, with 0
            // passed as the default.
            mWallpaperShadow.setImageTintList(ColorStateList.valueOf(
                    ColorContextUtil.getAttrColor(mCtx, R.attr.colorTintControlNormal, 0)));
            mWallpaperContainer.setOnClickListener(v -> {
                // The visual selection changes before the checks below, so mLastSelectedItem and
                // the listener are only reached when a listener is set and the position is known.
                if (mLastSelectedView != null) {
                    mLastSelectedView.setSelected(false);
                }
                mWallpaperShadow.setSelected(true);
                mLastSelectedView = mWallpaperShadow;
                // Read at click time because the holder may have moved since it was bound;
                // NO_POSITION means it no longer stands for an adapter item.
                int position = getBindingAdapterPosition();

                if (mOnItemClickListener == null || position == RecyclerView.NO_POSITION) {
                    DebugLog.d(TAG, "OnClick mOnItemClickListener = " + mOnItemClickListener
                            + " position = " + position);
                    return;
                }

                ToggleBarWallpaperItem item = mWallpaperEntryData.get(position);
                mLastSelectedItem = item;
                mOnItemClickListener.onItemSelected(item);
            });
        }
    }
}
