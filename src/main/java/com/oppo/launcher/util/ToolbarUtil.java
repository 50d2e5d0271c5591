/*
 * Styles activity windows and installs the Toolbar inside a ColorAppBarLayout as the support
 * action bar. The window helpers let the layout extend under the status bar, and the toolbar
 * helpers then pad the app bar by the real status bar height so the toolbar sits below it. The
 * scrolling variant also pads and unclips the content so it can scroll beneath the app bar.
 */
package com.oppo.launcher.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
     * On LOLLIPOP and later, leaves the window with only LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR
     * set, over a transparent status bar.
     */
    public static void setAnimToolbarActivityWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This replaces every existing visibility flag, not just adds one.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View view = window.getDecorView();
        // ORed in after the reset so it survives.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Both entry points delegate to setupToolBar, differing only in the isActivity argument.
     */
    public static void setupToolbarForActivity(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout, ViewGroup content) {
        setupToolBar(localActivity, appBarLayout, content, true);
    }

    public static void setupToolbarForFragment(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout, ViewGroup content) {
        setupToolBar(localActivity, appBarLayout, content, false);
    }

    private static void setupToolBar(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout, ViewGroup content, boolean isActivity) {
        // Only ListView, GridView or RecyclerView content is set up. Any other view is logged and
        // left untouched, and no toolbar is installed.
        if ((content instanceof ListView) || (content instanceof GridView) || (content instanceof RecyclerView)) {
            Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
            // Top padding equal to the status bar height keeps the toolbar out from under the
            // status bar.
            appBarLayout.setPadding(0, LauncherUtil.getRealStatusBarHeight(localActivity), 0, 0);
            localActivity.setSupportActionBar(toolbar);
            localActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            content.setNestedScrollingEnabled(true);
            content.setPadding(0, localActivity.getResources().getDimensionPixelOffset(R.dimen.layout_settings_padding_top), 0, 0);
            // With clipToPadding off, items scroll into the top padding area instead of being cut
            // at its edge.
            content.setClipToPadding(false);
            content.setClipChildren(false);
            return;
        }
        DebugLog.e(TAG, "setupToolbarForActivity: Not supported for view: " + content);
    }

    /**
     * Variant for content that needs no padding or nested scrolling; only the toolbar and the app
     * bar's status-bar padding are set.
     */
    public static void setupToolBar(AppCompatActivity localActivity, ColorAppBarLayout appBarLayout) {
        Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
        toolbar.ar();
        localActivity.setSupportActionBar(toolbar);
        localActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appBarLayout.setPadding(0, LauncherUtil.getRealStatusBarHeight(localActivity), 0, 0);
    }

    public static void setStatusBarTransparentAndBlackFont(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Like setAnimToolbarActivityWindowStyle, this resets every visibility flag first, so
            // on LOLLIPOP and later the value read below starts from LAYOUT_FULLSCREEN alone.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(activity.getColor(R.color_2.launcher_settings_status_bar_color));
            window.setNavigationBarColor(activity.getColor(R.color_2.launcher_settings_navigation_bar_color));
        }
        boolean statusBarWhite = activity.getResources().getBoolean(R.bool.is_status_white);
        boolean navBarNight = activity.getResources().getBoolean(R.bool.is_navigation_night);
        View decorView = activity.getWindow().getDecorView();
        window.setBackgroundDrawable(activity.getDrawable(R.drawable.launcher_settings_windows_bg));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Dark status icons only when the status bar is not white. Otherwise only
        // SYSTEM_UI_FLAG_LAYOUT_STABLE is added.
        if (!statusBarWhite) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (navBarNight) {
            // Night mode gets light navigation icons.
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // Example: a non-white status bar in night mode gives LIGHT_STATUS_BAR set and
        // LIGHT_NAVIGATION_BAR cleared, applied in this one call.
        decorView.setSystemUiVisibility(systemUiVisibility);
    }
}
