/*
 * Shows a horizontal list of static or live wallpapers and applies the one the user selects on a
 * worker thread. The type comes from setWallpaperType and must be set before createView loads the
 * list. Rapid selections are coalesced: a new selection cancels one still waiting, and a selection
 * made while another is being applied starts after a short delay. A static wallpaper set from a
 * non-null stream is remembered. When the launcher next completes a transition to NORMAL, that
 * record is sent once to a wallpaper history content provider. The controller listens to launcher
 * state from construction until it sees NORMAL after destroy.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.StateManager;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.toggleBar.InnerWallpaperImporter;
import com.oppo.launcher.toggleBar.ToggleBarDividerItemDecoration;
import com.oppo.launcher.toggleBar.adapter.ToggleBarWallpaperDetailAdapter;
import com.oppo.launcher.toggleBar.item.ToggleBarWallpaperItem;

import java.io.InputStream;
import java.util.List;

public class ToggleBarWallpaperDetailUIController extends ToggleBarBaseUIController implements StateManager.StateListener<LauncherState>, ToggleBarWallpaperDetailAdapter.OnItemClickListener {
    private static final String TAG = "ToggleBarWallpaperDetailUIController";

    private static final int ANIM_SWITCH_DURATION = 220 - 37;
    private static final int ANIM_SWITCH_DELAY = 333 - 16;

    private FrameLayout mListRoot;

    /**
     * Read only by loadWallpaperData inside createView, so a later setWallpaperType call has no
     * effect until the view is created again.
     */
    private int mWallpaperType = TYPE_STATIC;

    private WallpaperManager mWallpaperManager;
    private InnerWallpaperImporter mWallpaperImporter;

    private RecyclerView mRecyclerView;
    private RelativeLayout mRecycleViewContainer;
    private ToggleBarWallpaperDetailAdapter mAdapter;

    public static final int TYPE_STATIC = 0;
    public static final int TYPE_LIVE = 1;

    private static final String SETTING_WALLPAPER_HISTORY_URI =
            "content://com.coloros.wallpapers.WallpapersProvider";
    private static final String METHOD_ADD_SETTING_WALLPAPER_HISTORY =
            "addSettingWallpaperHistory";
    private static final String KEY_SETTING_WALLPAPER_URI = "setting_wallpaper_uri";
    private static final String KEY_SETTING_WALLPAPER_TIME = "setting_wallpaper_time";
    private static final String KEY_SETTING_WALLPAPER_PACKAGE = "setting_wallpaper_package";
    /**
     * Written on the worker thread after a static wallpaper stream is set, then consumed by
     * onStateTransitionComplete; an empty uri or a zero time means nothing is waiting to be
     * reported.
     */
    private String mSettingWallpaperUri = "";
    private long mSettingWallpaperTime = 0L;

    /**
     * Bit 16, clear of the platform's FLAG_SYSTEM and FLAG_LOCK bits, so adding it to FLAG_SYSTEM
     * gives the same value as OR-ing them.
     */
    private static final int FLAG_FAST_SET = 1 << 16;

    /**
     * Milliseconds to wait before starting a selection made while another application is still
     * running.
     */
    private static final int APPLY_WALLPAPER_DELAY_TIME = 200;

    /**
     * The runnable currently inside performApplyWallpaper, set and cleared by that runnable on the
     * worker thread.
     */
    private volatile Runnable mRunningApplyingWallpaperRunnable;
    /**
     * The newest scheduled runnable that has not started; a runnable does its work only if it is
     * still this one. Both fields are volatile because the UI thread reads them while a worker
     * thread writes them.
     */
    private volatile Runnable mPendingApplyingWallpaperRunnable;

    /**
     * System setting written with 0 when a live wallpaper replaces both the home and lock screens.
     */
    private static final String PICTORIAL_AUTO_PLAY = "oppo_pictorial_auto_play";
    private static final int PICTORIAL_AUTO_PLAY_STATE_OFF = 0;

    public ToggleBarWallpaperDetailUIController(Launcher launcher) {
        super(launcher);
        mWallpaperManager = WallpaperManager.getInstance(launcher.getApplicationContext());
        mWallpaperImporter = InnerWallpaperImporter.getInstance(launcher);
        // Removed in onStateTransitionComplete, not in destroy.
        launcher.getStateManager().addStateListener(this);
    }

    @Override
    public void destroy(boolean isAnim) {
        // Detaching the adapter and clearing the recycled pool drops the list's views.
        // mWallpaperManager is nulled last, and onStateTransitionComplete reads null as the sign
        // that this controller is destroyed.
        super.destroy(isAnim);
        if (mListRoot != null && mRecycleViewContainer != null) {
            mListRoot.removeView(mRecycleViewContainer);
        }
        if  (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
            mRecyclerView.getRecycledViewPool().clear();
        }

        mWallpaperManager = null;
    }

    @Override
    public View getContentView() {
        return mListRoot;
    }

    @Override
    public int getContentViewHeight() {
        return mLauncher.getResources().getDimensionPixelSize(R.dimen.dp_184);
    }

    @Override
    public void onItemClick(View v, int parentPosition, int childPosition, Object tag) {

    }

    public void setWallpaperType(int type) {
        mWallpaperType = type;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.toggle_bar_wallpaper_detail_content;
    }

    @Override
    public void createView() {
        super.createView();
        mListRoot = (FrameLayout) findViewById(R.id.wallpaper_detail_list_root);
        mRecyclerView = (RecyclerView) findViewById(R.id.wallpaper_detail_list);
        mRecycleViewContainer = (RelativeLayout) findViewById(R.id.wallpaper_detail_list_container);

        // The list is loaded once here, according to mWallpaperType at this moment.
        mAdapter = new ToggleBarWallpaperDetailAdapter(mLauncher, loadWallpaperData());
        mAdapter.setOnItemClickListener(ToggleBarWallpaperDetailUIController.this);

        //horizontal recyclerview
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mLauncher, LinearLayoutManager.HORIZONTAL, false));
        int dividerWidth = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_wallpaper_detail_list_divider_width);
        mRecyclerView.addItemDecoration(ToggleBarDividerItemDecoration.createHorizontalDivider(mLauncher, dividerWidth));
        mRecyclerView.scrollToPosition(0);

        // Returning true marks every touch that reaches the root as handled, so it does not fall
        // through to views behind the panel.
        mListRoot.setOnTouchListener((v, event) -> true);
        mRecyclerView.suppressLayout(true); // 开局suppress, 等一定时间后不再suppress
        // After 500 ms layout is allowed again, and any layout requested during that window is
        // carried out.
        mRecyclerView.postDelayed(() -> mRecyclerView.suppressLayout(false), 500);
    }

    @Override
    public void onItemSelected(ToggleBarWallpaperItem item) {
        // Whether the lock screen changes too is decided at selection time, from the lock
        // wallpaper state at that moment.
        applyWallpaper(item, shouldSetBothLockAndLauncher());
    }

    private boolean shouldSetBothLockAndLauncher() {
        // getWallpaperId returns a negative id when no separate lock wallpaper is set. The lock
        // screen then shows the system wallpaper, so the change should cover both screens.
        return mWallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK)
                < 0;
    }

    private List<ToggleBarWallpaperItem> loadWallpaperData() {
        // Only TYPE_STATIC and TYPE_LIVE are handled; any other value set through setWallpaperType
        // throws here, during createView.
        switch (mWallpaperType) {
            case TYPE_STATIC: {
                return mWallpaperImporter.getStaticWallpapers();
            }
            case TYPE_LIVE: {
                return mWallpaperImporter.getLiveWallpapers();
            }
        }

        throw new IllegalArgumentException("Unknown wallpaper: " + mWallpaperType);
    }

    private void applyWallpaper(ToggleBarWallpaperItem item, boolean both) {
        if (item == null) {
            return;
        }

        // Example: tapping A and then B quickly. A is posted at once. If B arrives before A
        // starts, A's task is removed and B becomes pending, and A, if it runs anyway, finds it is
        // no longer pending and returns. If A has already started, B is posted with the 200 ms
        // delay and applies after A.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The check and clear share the class-level lock with the scheduling block below,
                // so checking and replacing the pending runnable cannot interleave.
                synchronized (ToggleBarWallpaperDetailUIController.class) {
                    if (mPendingApplyingWallpaperRunnable != this) {
                        return;
                    }

                    mPendingApplyingWallpaperRunnable = null;
                }

                // Marked running outside the lock; applyWallpaper reads this to choose between an
                // immediate and a delayed post.
                mRunningApplyingWallpaperRunnable = this;

                performApplyWallpaper(item, both);

                mRunningApplyingWallpaperRunnable = null;
            }
        };

        synchronized (ToggleBarWallpaperDetailUIController.class) {
            if (mPendingApplyingWallpaperRunnable != null) {
                ColorLauncherModel.removeTask(mPendingApplyingWallpaperRunnable);
            }

            mPendingApplyingWallpaperRunnable = runnable;
        }

        if (mRunningApplyingWallpaperRunnable == null) {
            ColorLauncherModel.runOnWorkerThread(runnable);
        } else {
            ColorLauncherModel.runOnWorkerThreadDelayed(runnable, APPLY_WALLPAPER_DELAY_TIME);
        }
    }

    private void performApplyWallpaper(ToggleBarWallpaperItem item, boolean both) {
        // Live items take the component path, all others the stream path.
        if (item.getIsLiveWallpapers()) {
            performApplyLiveWallpaper(item, both);
        } else {
            performApplyStaticWallpaper(item, both);
        }
    }

    private void performApplyLiveWallpaper(ToggleBarWallpaperItem item, boolean both) {
        // Without live wallpaper support the selection is only logged.
        if (FeatureOption.isSupportLiveSupport()) {
            try {
                ComponentName cn = item.getWallpaperInfo().getComponent();
                mWallpaperManager.setWallpaperComponent(cn);

                // Clearing the lock wallpaper makes the lock screen show the system wallpaper,
                // which is now the live one; the pictorial auto-play setting is then turned off.
                if (both) {
                    mWallpaperManager.clear(WallpaperManager.FLAG_LOCK);
                    setPictorialAutoPlayOff();
                }

                // The statistic records the component as its package name and class name joined by
                // a slash.
                LauncherStatistics.getInstance(mLauncher)
                        .statsSetWallpaperInDesktop(cn.getPackageName() + "/" + cn.getClassName());
            } catch (Exception e) {
                DebugLog.w(TAG, "applyWallpaperInThread set live wallpaper error: " + e);
            }
        } else {
            DebugLog.w(TAG, "performApplyWallpaper not support live wallpaper");
        }
    }

    private void performApplyStaticWallpaper(ToggleBarWallpaperItem item, boolean both) {
        // The flag targets the system wallpaper together with FLAG_FAST_SET.
        int flag = WallpaperManager.FLAG_SYSTEM + FLAG_FAST_SET;
        // try-with-resources closes the stream. A null stream skips both setting the wallpaper and
        // recording it for the history report.
        try (InputStream in = mWallpaperImporter.getWallpaperStreamFromPath(item.getWallpaperPath())) {
            if (in != null) {
                // Passes no crop hint and allows backup.
                mWallpaperManager.setStream(in, null, true, flag);
                mSettingWallpaperUri = item.getWallpaperPath();
                mSettingWallpaperTime = System.currentTimeMillis();
            }

            // Statistics are recorded even when the stream was null.

            LauncherStatistics.getInstance(mLauncher)
                    .statsSetWallpaperInDesktop(item.getWallpaperResName());
        } catch (Exception e) {
            // Failures are logged and swallowed; if the failure happens before or inside
            // setStream, the recorded uri and time keep their previous values.
            DebugLog.w(TAG, "applyWallpaperInThread set system wallpaper error");
        }
    }

    private void setPictorialAutoPlayOff() {
        Settings.System.putInt(mLauncher.getContentResolver(), PICTORIAL_AUTO_PLAY, PICTORIAL_AUTO_PLAY_STATE_OFF);
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        if (finalState == LauncherState.NORMAL
                && !TextUtils.isEmpty(mSettingWallpaperUri)
                && mSettingWallpaperTime > 0) {
            // The fields are read and cleared before the worker runs, so each recorded
            // application is sent at most once, even if the call fails.
            final String uri = mSettingWallpaperUri;
            final long time = mSettingWallpaperTime;
            mSettingWallpaperUri = "";
            mSettingWallpaperTime = 0L;
            LauncherModel.runOnWorkerThread(() -> {
                // The bundle carries the uri, the time in milliseconds since the epoch and this
                // launcher's package name to the provider's addSettingWallpaperHistory method.
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SETTING_WALLPAPER_URI, uri);
                bundle.putLong(KEY_SETTING_WALLPAPER_TIME, time);
                bundle.putString(KEY_SETTING_WALLPAPER_PACKAGE, mLauncher.getPackageName());
                try {
                    mLauncher.getContentResolver().call(
                            Uri.parse(SETTING_WALLPAPER_HISTORY_URI),
                            METHOD_ADD_SETTING_WALLPAPER_HISTORY, null,
                            bundle);
                } catch (Exception e) {
                    // A failing provider call is only logged; the record was already cleared, so
                    // it is not retried.
                    DebugLog.e(TAG, "onStateTransitionComplete call error = " + e);
                }
            });
        }
        // The launcher reaches NORMAL only after this controller is destroyed, so the listener
        // stays until then to send the report; a destroyed controller has no wallpaper manager.
        if (finalState == LauncherState.NORMAL && mWallpaperManager == null) {
            mLauncher.getStateManager().removeStateListener(this);
        }
    }
}
