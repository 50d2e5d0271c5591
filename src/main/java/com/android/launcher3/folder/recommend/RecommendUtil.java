/*
 * Static helpers for the folder recommendation UI. They open an entry's detail page through the
 * market app, decode a downsampled icon bitmap, and build animator sets for the footer title,
 * load-failed and load-complete states. They also keep one shared static list of package names,
 * changed by add and remove and handed out by reference through the getter. animateFooterTitle and
 * animateLoadFailed start their sets at once, while animateLoadComplete returns an unstarted set
 * that the caller must start.
 */
package com.android.launcher3.folder.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.folder.recommend.beans.DataBean;
import com.color.support.widget.ColorLoadingView;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.util.PackageChangeUtil;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;

public class RecommendUtil {
    private static final String TAG = "RecommendUtil";
    public static final long AUTO_UNBIND_TIMEOUT = 120000;
    /**
     * Durations in milliseconds, handed with the matching interpolators to the AnimationConstant
     * factories.
     */
    private static final int DURATION_FOOTER_TITLE_SHOW = 450;
    private static final int DURATION_LOAD_FAILED_TRANSLATION_Y = 450;
    private static final int DURATION_LOAD_FAILED_MSG_SHOW = 450;
    private static final int DURATION_LOAD_ICON_HIDE = 333;
    private static final int DURATION_APP_ICON_SHOW = 450;
    /**
     * PathInterpolator takes cubic Bézier control points (x1, y1, x2, y2), so 0.33, 0, 0.67, 1 is
     * a symmetric ease-in-out curve.
     */
    private static final PathInterpolator INTERPOLATOR_FOOTER_TITLE_SHOW = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final PathInterpolator INTERPOLATOR_LOAD_MSG_TRANSLATION_Y = new PathInterpolator(0f, 0f, 0.1f, 1f);
    private static final PathInterpolator INTERPOLATOR_LOAD_MSG_SHOW = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final PathInterpolator INTERPOLATOR_LOAD_ICON_HIDE = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final PathInterpolator INTERPOLATOR_APP_ICON_SHOW = new PathInterpolator(0.3f, 0f, 1f, 1f);
    /**
     * Shared by every caller through the static methods, and it allows duplicates and null
     * entries.
     */
    private static ArrayList<String> sDownloadedApps = new ArrayList<>();

    /**
     * Returns without doing anything for a null bean or an empty jump URL. The intent is pinned to
     * the market package, so no other app can take the URI. If no activity resolves it, the
     * exception is only logged and the user sees nothing.
     */
    public static void jumpToDetail(DataBean dataBean, Context context) {
        if (dataBean == null || TextUtils.isEmpty(dataBean.getJumpUrl())) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PackageChangeUtil.getMarketPackage());
        intent.setData(Uri.parse(dataBean.getJumpUrl()));
        try {
            Launcher.fromContext(context).startActivityForResult(intent, 20210113);
        } catch (ActivityNotFoundException e) {
            DebugLog.d(TAG, "jumpToDetail: no activity to handle the jump, " + e);
        }
    }

    /**
     * Decodes in two passes. The first pass only reads the source size into options; the second
     * decodes with a sample size chosen so the result is near the icon dimension.
     */
    public static Bitmap decodeFixedBitmap(FileDescriptor fd, Resources resources) throws OutOfMemoryError {
        int targetHeight =
                resources.getDimensionPixelSize(R.dimen.folder_recommend_app_icon_size);
        int targetWidth =
                resources.getDimensionPixelSize(R.dimen.folder_recommend_app_icon_size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inJustDecodeBounds = false;
        // A zero target size is replaced by 1 to avoid division by zero. Example: a 432x288 source
        // with a 144px target gives widthScale 3.0 and heightScale 2.0.
        float widthScale = options.outWidth
                / (float) (targetWidth == 0 ? 1 : targetWidth);
        float heightScale = options.outHeight
                / (float) (targetHeight == 0 ? 1 : targetHeight);
        // The smaller scale is used so the short side stays at least near the target. In the
        // example, min(2.0, 3.0) gives 2. A source smaller than the target rounds to 0 or 1, and
        // the decoder treats both as no subsampling.
        options.inSampleSize = Math.round(Math.min(heightScale, widthScale));
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Fades the title and the dot in together and starts at once. The returned set lets the caller
     * cancel it.
     */
    public static AnimatorSet animateFooterTitle(View footerTitle, View dot, Runnable completeRunnable) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(AnimationConstant.createAlphaAnimator(footerTitle, true, DURATION_FOOTER_TITLE_SHOW, INTERPOLATOR_FOOTER_TITLE_SHOW))
                .with(AnimationConstant.createAlphaAnimator(dot, true, DURATION_FOOTER_TITLE_SHOW, INTERPOLATOR_FOOTER_TITLE_SHOW));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires on cancel, so both views are forced fully opaque, and
                // the runnable still runs, even if the fade was cut short.
                footerTitle.setAlpha(1.0f);
                dot.setAlpha(1.0f);
                if (completeRunnable != null) {
                    completeRunnable.run();
                }
            }
        });
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Plays three animators together: the message moves between translationDis and 0, the message
     * fades in, and the list fades out.
     */
    public static AnimatorSet animateLoadFailed(RecyclerView recyclerView, TextView loadMoreMessage) {
        DebugLog.d(TAG, "animateLoadFailed/noConnection:");
        AnimatorSet animatorSet = new AnimatorSet();
        int translationDis = loadMoreMessage.getResources().getDimensionPixelOffset(R.dimen.folder_recommend_load_failed_translationY);
        animatorSet.play(AnimationConstant.createTranslationAnimator(loadMoreMessage, true, translationDis, 0, DURATION_LOAD_FAILED_TRANSLATION_Y, INTERPOLATOR_LOAD_MSG_TRANSLATION_Y)).with(
                AnimationConstant.createAlphaAnimator(loadMoreMessage, true, DURATION_LOAD_FAILED_MSG_SHOW, INTERPOLATOR_LOAD_MSG_SHOW)).with(
                AnimationConstant.createAlphaAnimator(recyclerView, false, DURATION_LOAD_ICON_HIDE, INTERPOLATOR_LOAD_ICON_HIDE));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final state even after a cancel: the message rests at translationY 0,
                // fully opaque. INVISIBLE keeps the list's layout space, unlike GONE.
                loadMoreMessage.setTranslationY(0f);
                loadMoreMessage.setAlpha(1.0f);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
        return animatorSet;
    }

    /**
     * otherViews must hold at least three views. Only indices 0 to 2 are animated, and fewer than
     * three throws ArrayIndexOutOfBoundsException. The set is not started here.
     */
    public static AnimatorSet animateLoadComplete(ColorLoadingView colorLoadingView, View... otherViews) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(AnimationConstant.createAlphaAnimator(colorLoadingView, false, DURATION_LOAD_ICON_HIDE, INTERPOLATOR_LOAD_ICON_HIDE)).with(
                AnimationConstant.createAlphaAnimator(otherViews[0], true, DURATION_APP_ICON_SHOW, INTERPOLATOR_APP_ICON_SHOW)).with(
                AnimationConstant.createAlphaAnimator(otherViews[1], true, DURATION_APP_ICON_SHOW, INTERPOLATOR_APP_ICON_SHOW)).with(
                AnimationConstant.createAlphaAnimator(otherViews[2], true, DURATION_APP_ICON_SHOW, INTERPOLATOR_APP_ICON_SHOW));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                otherViews[0].setAlpha(1.0f);
                otherViews[1].setAlpha(1.0f);
                otherViews[2].setAlpha(1.0f);
                // The loading view is hidden, then its alpha is restored to 1 so it is visible
                // again if it is later made VISIBLE.
                colorLoadingView.setVisibility(View.INVISIBLE);
                colorLoadingView.setAlpha(1.0f);
            }
        });
        return animatorSet;
    }

    public static void addDownloadApp(String pkgName) {
        DebugLog.d(TAG, "addDownloadApp: pkgName = " + pkgName);
        sDownloadedApps.add(pkgName);
    }

    /**
     * A null array is ignored. Each name removes only its first match, so a package added twice
     * stays listed once.
     */
    public static void removeDownloadApp(String[] pkgNames) {
        DebugLog.d(TAG, "removeDownloadApp: pkgName = " + Arrays.toString(pkgNames));
        if (pkgNames != null) {
            for (String pkg : pkgNames) {
                sDownloadedApps.remove(pkg);
            }
        }
    }

    public static ArrayList<String> getDownloadedApps() {
        // Returns the live list, not a copy, so changes made by callers change the shared state.
        return sDownloadedApps;
    }
}
