/*
 * Shows the launcher mode settings screen, where the user picks Standard, Drawer or Simple mode,
 * sees a preview, and applies the choice. onCreate builds a table of mode info keyed by preference
 * key and looks up the mode preferences. chooseLauncherMode keeps the checkmarks, the introduction
 * preview, the apply button text and mCurrentChooseMode in step. Pressing apply for a new mode
 * shows a confirmation dialog, then a loading dialog whose show event starts the switch through
 * LauncherModeUtil. On success the loading dialog is dismissed after a delay and the home activity
 * of this package is started; on failure a toast is shown and the loading dialog closes.
 */
package com.oppo.launcher.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import color.support.v7.app.AlertDialog;

import com.android.launcher3.DetachableAlertDialogListener;
import com.android.launcher3.util.LauncherModeUtil;
import com.color.support.dialog.app.ColorRotatingSpinnerDialog;
import com.color.support.preference.ColorMarkPreference;
import com.color.support.util.ColorThemeOverlay;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * change launcher mode
 */
public class LauncherModelFragment extends BasePreferenceFragment implements
        View.OnClickListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "LauncherModelFragment";
    public static final String SHOW_INPUTMETHOD_IN_DRAWER_SWITCH = "show_inputmethod_in_drawer_switch";

    private static final String KEY_LAUNCHER_MODE_INTRODUCTION = "key_launcher_mode_introduction";
    private static final String KEY_LAUNCHER_MODE_STANDARD = "key_launcher_mode_standard";
    private static final String KEY_LAUNCHER_MODE_DRAWER = "key_launcher_mode_drawer";
    private static final String KEY_LAUNCHER_MODE_SIMPLE = "key_launcher_mode_simple";
    private static final String KEY_SHOW_INPUTMETHOD_IN_DRAWER = "key_show_inputmethod_in_drawer";

    /**
     * delay time for finish activity.
     */
    private static final int FINISH_ACTIVITY_DELAY_TIME = 1000;
    private static final int DIALOG_ANIMATION_DURATION = 200;
    /**
     * Confirmation dialog, built on the first apply and reused after that.
     */
    private AlertDialog mAlertDialog;
    /**
     * Spinner shown while the mode switch runs; it is set to null after each dismissal, so the
     * next apply builds a new one.
     */
    private ColorRotatingSpinnerDialog mLoadingDialog;
    private Button mBtnApply;

    /**
     * Mode info keyed by preference key; it only holds entries for modes the device supports (see
     * initLauncherModeInfo).
     */
    private HashMap<String, LauncherModeInfo> mLauncherModeData = new HashMap<String, LauncherModeInfo>();

    private LauncherModelIntroductionPreference mIntroductionPreference;
    private ColorMarkPreference mStandardModePreference;
    private ColorMarkPreference mDrawerModePreference;
    private ColorMarkPreference mSimpleModePreference;

    /**
     * Runs the delayed dismissal and launcher start; onDestroy removes its pending callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by the confirmation dialog's buttons and read and reset by its other listener, so the
     * loading dialog only starts after a positive choice.
     */
    private boolean mIsApply = false;
    /**
     * User choose the target lauchner mode.
     */
    private LauncherMode mCurrentChooseMode;
    /**
     * if target launcher mode should show dialog
     */
    private boolean mIsShowDialog = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme overlay and forced style are applied before super.onCreate, so the views built
        // during creation use them.
        ColorThemeOverlay.getInstance().applyThemeOverlays(getActivity());
        getActivity().setTheme(R.style.DarkForceStyle);
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate: this=" + this);
        // The mode table must exist before onViewCreated calls chooseLauncherMode, which reads it.
        initLauncherModeInfo(getContext());
        initPreference();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnApply = (Button) view.findViewById(R.id.btn_apply);
        mBtnApply.setOnClickListener(this);

        // Marks the mode that is active now, so the button starts as "applied" and no dialog is
        // needed until another mode is picked.
        LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        chooseLauncherMode(launcherMode);
        DebugLog.d(TAG, "launcherMode = " + launcherMode + ", size = " + mLauncherModeData.size());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.launcher_mode_settings);
    }

    /**
     * Standard mode is always added; Drawer and Simple are added only when FeatureOption supports
     * them. Saved cell counts come from the launcher preferences and are 0 when no value has been
     * saved. Simple mode reads no cell counts and sets checkCellWhenApply to false.
     */
    private void initLauncherModeInfo(Context context) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        LauncherModeInfo modeInfo = new LauncherModeInfo();
        modeInfo.key = KEY_LAUNCHER_MODE_STANDARD;
        modeInfo.mode = LauncherMode.Standard;
        modeInfo.desResId = R.string.standard_mode_tips;
        modeInfo.preview1ResId = R.drawable.preview_standard_mode_start;
        modeInfo.preview2ResId = R.drawable.preview_standard_mode_end;
        modeInfo.checkCellWhenApply = true;
        modeInfo.savedCellCountX = prefs
                .getInt("LastStandardModeCellX", 0);
        modeInfo.savedCellCountY = prefs
                .getInt("LastStandardModeCellY", 0);
        mLauncherModeData.put(modeInfo.key, modeInfo);

        if (FeatureOption.isSupportDrawerModeLauncher()) {
            modeInfo = new LauncherModeInfo();
            modeInfo.key = KEY_LAUNCHER_MODE_DRAWER;
            modeInfo.mode = LauncherMode.Drawer;
            modeInfo.desResId = R.string.drawer_mode_tips;
            modeInfo.preview1ResId = R.drawable.preview_drawer_mode_start;
            modeInfo.preview2ResId = R.drawable.preview_drawer_mode_end;
            modeInfo.checkCellWhenApply = true;
            modeInfo.savedCellCountX = prefs
                    .getInt("LastDrawModeCellX", 0);
            modeInfo.savedCellCountY = prefs
                    .getInt("LastDrawModeCellY", 0);
            mLauncherModeData.put(modeInfo.key, modeInfo);
        }
        if (FeatureOption.isSupportSimpleModeLauncher()) {
            modeInfo = new LauncherModeInfo();
            modeInfo.key = KEY_LAUNCHER_MODE_SIMPLE;
            modeInfo.mode = LauncherMode.Simple;
            modeInfo.desResId = R.string.simple_mode_tips_short;
            modeInfo.preview1ResId = R.drawable.preview_simple_mode_start;
            modeInfo.preview2ResId = R.drawable.preview_simple_mode_end;
            modeInfo.checkCellWhenApply = false;
            mLauncherModeData.put(modeInfo.key, modeInfo);
        }
    }

    /**
     * The three mark preferences are used without a null check here and in chooseLauncherMode, so
     * the XML loaded in onCreatePreferences must declare all four keys. Simple mode is hidden when
     * unsupported, but Drawer mode is not hidden here.
     */
    private void initPreference() {
        mIntroductionPreference = (LauncherModelIntroductionPreference) findPreference(KEY_LAUNCHER_MODE_INTRODUCTION);
        mStandardModePreference = (ColorMarkPreference) findPreference(KEY_LAUNCHER_MODE_STANDARD);
        mDrawerModePreference = (ColorMarkPreference) findPreference(KEY_LAUNCHER_MODE_DRAWER);
        mSimpleModePreference = (ColorMarkPreference) findPreference(KEY_LAUNCHER_MODE_SIMPLE);

        mStandardModePreference.setOnPreferenceClickListener(this);
        mDrawerModePreference.setOnPreferenceClickListener(this);
        mSimpleModePreference.setOnPreferenceClickListener(this);

        if (!FeatureOption.isSupportSimpleModeLauncher()) {
            mSimpleModePreference.setVisible(false);
        }
    }

    /**
     * Mode clicks are handled in onPreferenceTreeClick, so this listener always reports the click
     * as not handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Each mode key maps to its mode; any other key returns false so default handling applies.
        switch (preference.getKey()) {
            case KEY_LAUNCHER_MODE_STANDARD:
                chooseLauncherMode(LauncherMode.Standard);
                return true;
            case KEY_LAUNCHER_MODE_DRAWER:
                chooseLauncherMode(LauncherMode.Drawer);
                return true;
            case KEY_LAUNCHER_MODE_SIMPLE:
                chooseLauncherMode(LauncherMode.Simple);
                return true;
        }
        return false;
    }

    /**
     * Unsupported Drawer or Simple choices fall back to Standard. For example, picking Drawer when
     * drawer mode is unsupported selects Standard. This also keeps the map lookups below from
     * returning null, since unsupported modes have no entry.
     */
    private void chooseLauncherMode(LauncherMode currentChooseMode) {
        // protection.
        if (currentChooseMode == LauncherMode.Drawer
                && !FeatureOption.isSupportDrawerModeLauncher()) {
            currentChooseMode = LauncherMode.Standard;
        }
        // protection.
        if (currentChooseMode == LauncherMode.Simple
                && !FeatureOption.isSupportSimpleModeLauncher()) {
            currentChooseMode = LauncherMode.Standard;
        }
        DebugLog.i(TAG, "chooseLauncherMode: mode=" + currentChooseMode);

        // Choosing the active mode turns off the confirmation dialog, so apply only restarts the
        // launcher (see onClick).
        if (LauncherModeManager.getInstance().getCurLauncherMode() == currentChooseMode) {
            mIsShowDialog = false;
            // "apply" -> "applied"
            mBtnApply.setText(R.string.applied);
        } else {
            mIsShowDialog = true;
            mBtnApply.setText(R.string.apply);
        }
        mCurrentChooseMode = currentChooseMode;

        // Exactly one mark preference is checked and the introduction shows that mode's previews
        // and text. Any other enum value is treated as Standard.
        switch (currentChooseMode) {
            case Standard:
                mStandardModePreference.setChecked(true);
                mIntroductionPreference.setData(mLauncherModeData
                        .get(mStandardModePreference.getKey()));

                mDrawerModePreference.setChecked(false);
                mSimpleModePreference.setChecked(false);
                break;
            case Drawer:
                mDrawerModePreference.setChecked(true);
                mIntroductionPreference.setData(mLauncherModeData
                        .get(mDrawerModePreference.getKey()));

                mStandardModePreference.setChecked(false);
                mSimpleModePreference.setChecked(false);
                break;

            case Simple:
                mSimpleModePreference.setChecked(true);
                mIntroductionPreference.setData(mLauncherModeData
                        .get(mSimpleModePreference.getKey()));

                mStandardModePreference.setChecked(false);
                mDrawerModePreference.setChecked(false);
                break;
            default:
                DebugLog.w(TAG, "undefined mode! " + currentChooseMode);
                //Incase data loss: default-Standard
                mStandardModePreference.setChecked(true);
                mIntroductionPreference.setData(mLauncherModeData
                        .get(mStandardModePreference.getKey()));

                mDrawerModePreference.setChecked(false);
                mSimpleModePreference.setChecked(false);
                break;
        }

        // Forces the list to rebind, so the new checkmarks and introduction appear at once.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        RecyclerView listView = getListView();
        if (listView != null) {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getTitle() {
        return getActivity().getTitle().toString();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                // A locked launcher stops the apply at this point, before any dialog is shown.
                if (Utilities.checkLauncherLockedAndToast(getActivity())) {
                    break;
                }
                if (mIsShowDialog) {
                    showAlertDialog();
                } else {
                    startLauncherActivity(getActivity());
                }
                break;
        }
    }

    private DetachableAlertDialogListener detachableAlertDialogListener;

    /**
     * The button listener is wrapped once and shared by both buttons. Positive sets mIsApply to
     * true and negative sets it to false.
     */
    private void showAlertDialog() {
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.m(R.string.launcher_mode_apply_change_title);
            if (detachableAlertDialogListener == null) {
                detachableAlertDialogListener = DetachableAlertDialogListener.wrap((dialog, which) -> {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        mIsApply = true;
                    } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                        mIsApply = false;
                    }
                });
            }
            builder.a(getString(R.string.layout_apply_change_positive),
                    detachableAlertDialogListener
            );
            builder.b(getString(R.string.cancel_action),
                    detachableAlertDialogListener
            );
            builder.d(true);

            // Runs after the user responds to the confirmation. It starts loading only when the
            // positive button set mIsApply, and resets the flag first so later responses do not
            // reapply.
            builder.a(dialog -> {
                if (mIsApply) {
                    mIsApply = false;
                    showLoadingDialog();
                }
            });
            mAlertDialog = builder.E();
        }
        // Called on every show, including reuse of the cached dialog.
        Utilities.ignoreHomeMenuKey(mAlertDialog);
        mAlertDialog.show();
    }

    /**
     * Compares the current mode with the chosen mode. If either has no entry in the table,
     * switchLauncherModel only logs a warning.
     */
    private void startSwitchModeTask() {

        LauncherModeInfo lastMode = getLauncherModeInfo(LauncherModeManager.getInstance().getCurLauncherMode());
        LauncherModeInfo applyMode = getLauncherModeInfo(mCurrentChooseMode);
        DebugLog.d(TAG, "showAlertDialog, mode = " + mCurrentChooseMode + ", lastModeInfo = " +
                lastMode + ", applyModeInfo = " + applyMode);
        switchLauncherModel(lastMode, applyMode);
    }

    /**
     * Linear scan over at most three entries. It returns null when the mode was not added for this
     * device.
     */
    private LauncherModeInfo getLauncherModeInfo(LauncherMode mode) {
        for (Map.Entry<String, LauncherModeInfo> entry : mLauncherModeData
                .entrySet()) {
            LauncherModeInfo value = entry.getValue();
            if (value.mode == mode) {
                return value;
            }
        }
        return null;
    }

    /**
     * Asks LauncherModeUtil to switch to applyInfo.mode and handles the result in a callback. On
     * success the button shows "applied" and the loading dialog is dismissed after
     * FINISH_ACTIVITY_DELAY_TIME (1000 ms), which then starts the launcher. On failure a toast is
     * shown and the dialog is dismissed. The lambda returns null because its callback type returns
     * a value.
     */
    private void switchLauncherModel(final LauncherModeInfo modelInfo,
                                     final LauncherModeInfo applyInfo) {

        if (modelInfo != null && applyInfo != null) {
            WeakReference<LauncherModelFragment> fragmentWeakReference =
                    new WeakReference<>(this);
            LauncherModelFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                WeakReference<Activity> weakReferenceActivity = new
                        WeakReference<>(fragment.getActivity());
                Activity activity = weakReferenceActivity.get();
                LauncherModeUtil.INSTANCE.switchLauncherMode(activity,applyInfo.mode, isSuccess -> {
                    if (isSuccess) {
                        mIsShowDialog = false;
                        mBtnApply.setText(R.string.applied);
                        mHandler.postDelayed(() -> {
                            fragment.dismissLoadingDialogToLauncher();
                        }, FINISH_ACTIVITY_DELAY_TIME);

                    } else {
                        // if failed, dismiss loading dialog.
                        Toast.makeText(activity, R.string.layout_apply_change_failed,
                                Toast.LENGTH_SHORT).show();
                        fragment.dismissLoadingDialog();
                    }
                    return null;
                });
            }
            // Runs right after the switch request is made, without waiting for its callback, and
            // uses both the old and new modes.
            LauncherModeUtil.INSTANCE.beforeSceneModeChangeState(modelInfo.mode, applyInfo.mode);
        } else {
            DebugLog.w(TAG, "switchLauncherModel, null mode info. applying info = "
                    + applyInfo);
        }
    }


    // show loading dialog
    private void showLoadingDialog() {
        // The dialog cannot be cancelled by back or by an outside touch, so it stays until the
        // switch callback dismisses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ColorRotatingSpinnerDialog(
                    getActivity());
            mLoadingDialog.setTitle(R.string.layout_being_applied);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);

            // The switch starts from the show event, so the spinner is on screen before the work
            // begins.
            DetachableAlertDialogListener detachableAlertDialogListener
                    = DetachableAlertDialogListener.wrap((dialog) ->
                    startSwitchModeTask());
            mLoadingDialog.setOnShowListener(detachableAlertDialogListener);
            detachableAlertDialogListener.clearOnDetach(mLoadingDialog);
        }
        Utilities.ignoreHomeMenuKey(mLoadingDialog);
        // Avoids calling show again on a dialog that is already visible.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Releases the shared confirmation listener from mAlertDialog and drops it. The next
     * showAlertDialog only rewraps it if mAlertDialog is null.
     */
    private void clearAlertDialogOnDetch() {
        if (detachableAlertDialogListener != null) {
            detachableAlertDialogListener.clearOnDetach(mAlertDialog);
            detachableAlertDialogListener = null;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy: this=" + this);
        clearAlertDialogOnDetch();
        dismissLoadingDialog();
        // Drops pending delayed callbacks, so a switch that finishes late does not dismiss dialogs
        // or start the launcher after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mBtnApply = null;
        mIntroductionPreference = null;
        mStandardModePreference = null;
        mDrawerModePreference = null;
        mSimpleModePreference = null;
        super.onDestroy();
    }

    /**
     * Starts this package's HOME activity. FLAG_ACTIVITY_NEW_TASK is set, and a null activity is
     * ignored. A missing activity is only logged, not reported to the user.
     */
    private void startLauncherActivity(Activity activity) {
        DebugLog.d(TAG, "startLauncherActivity: activity=" + activity);
        if (null == activity) return;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(activity.getPackageName());
        intent.addCategory(Intent.CATEGORY_HOME);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.e(TAG, "startLauncherActivity can't startActivity : " + e);
        }
    }

    /**
     * after switching Launcher mode successfully, start the target Launcher.
     */
    private void dismissLoadingDialogToLauncher() {
        DebugLog.d(TAG, "dismissLoadingDialogToLauncher");
        if (mLoadingDialog != null) {
            // Waits DIALOG_ANIMATION_DURATION (200 ms) after dismissal so the close animation can
            // finish, then starts the launcher and notifies scene mode. In total that is about
            // 1200 ms after a successful switch. If the dialog is already null, nothing is
            // started.
            mLoadingDialog.setOnDismissListener((dialogInterface) ->
                mHandler.postDelayed(() -> {
                    startLauncherActivity(getActivity());

                    // notify the scene mode to change state
                    LauncherModeManager.getInstance().notifySceneModeToChangeState();
                    }, DIALOG_ANIMATION_DURATION));
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
