package com.oppo.launcher.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.widget.Toolbar;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

public class ToolbarUtil {
    private static String TAG = "ToolbarUtil ";

    /**
     * Lays content under a transparent status bar with dark status icons.
     */
    public static void setAnimToolbarActivityWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // 1024 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN. It replaces every existing visibility
            // flag, not just adds one.
            window.getDecorView().setSystemUiVisibility(1024);
            window.setStatusBarColor(0);
        }
        // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, required for setStatusBarColor
        // to take effect.
        window.addFlags(Integer.MIN_VALUE);
        View view = window.getDecorView();
        // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. It is ORed in after the reset so it survives.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | 8192);
    }

    public static void setupToolbarForActivity(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout, ViewGroup content) {
        setupToolBar(localActivity, appBarLayout, content, true);
    }

    public static void setupToolbarForFragment(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout, ViewGroup content) {
        setupToolBar(localActivity, appBarLayout, content, false);
    }

    /**
     * Only ListView, GridView and RecyclerView content is handled. Any other view only logs, and
     * the toolbar is not installed as action bar.
     */
    private static void setupToolBar(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout, ViewGroup content, boolean isActivity) {
        if ((content instanceof ListView) || (content instanceof GridView) || (content instanceof RecyclerView)) {
            Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
            // The window draws under the status bar, so the app bar is pushed down by its real
            // height.
            appBarLayout.setPadding(0, LauncherUtil.getRealStatusBarHeight(localActivity), 0, 0);
            localActivity.setSupportActionBar(toolbar);
            localActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            content.setNestedScrollingEnabled(true);
            // Top padding with clipping off lets rows scroll up under the app bar instead of being
            // cut at the padding edge.
            content.setPadding(0, localActivity.getResources().getDimensionPixelOffset(R.dimen.layout_settings_padding_top), 0, 0);
            content.setClipToPadding(false);
            content.setClipChildren(false);
            return;
        }
        DebugLog.e(TAG, "setupToolbarForActivity: Not supported for view: " + content);
    }

    public static void setupToolBar(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout) {
        Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
        toolbar.ar();
        localActivity.setSupportActionBar(toolbar);
        localActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appBarLayout.setPadding(0, LauncherUtil.getRealStatusBarHeight(localActivity), 0, 0);
    }

    public static void setStatusBarTransparentAndBlackFont(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(1024);
            // Bar colors come from resources, so they follow the current theme.
            window.setStatusBarColor(activity.getColor(R.color_2.launcher_settings_status_bar_color));
            window.setNavigationBarColor(activity.getColor(R.color_2.launcher_settings_navigation_bar_color));
        }
        boolean statusBarWhite = activity.getResources().getBoolean(R.bool.is_status_white);
        boolean navBarNight = activity.getResources().getBoolean(R.bool.is_navigation_night);
        View decorView = activity.getWindow().getDecorView();
        window.setBackgroundDrawable(activity.getDrawable(R.drawable.launcher_settings_windows_bg));
        activity.getWindow().addFlags(Integer.MIN_VALUE);
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Dark status icons only when the status bar is not white. Otherwise only
        // SYSTEM_UI_FLAG_LAYOUT_STABLE (256) is added.
        if (!statusBarWhite) {
            systemUiVisibility |= 8192;
        } else {
            systemUiVisibility |= 256;
        }
        if (navBarNight) {
            // -17 clears bit 16, SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, so night mode gets light
            // navigation icons.
            systemUiVisibility &= -17;
        } else {
            systemUiVisibility |= 16;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }
}
