/*
 * Shows one of two warnings for an app download on top of the running Launcher: a mobile-network
 * prompt or a storage-space prompt. showDownloadAppWarningDialog first checks that the app state
 * and Launcher exist, that the Launcher is not paused and that appInfo is non-null, then picks a
 * dialog by warning type. Each dialog kind is held in a field, so a request that arrives while one
 * is still showing is dropped. Button handlers clear that field, and the dismiss methods dismiss
 * the dialog and clear it too. Button choices pass the app's install source and package to
 * DownloadAppsManager inside AsyncTasks on the shared thread pool.
 */
package com.oppo.launcher.downloadApp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import color.support.a.a;
import color.support.v7.app.AlertDialog;

import com.android.launcher3.LauncherAppState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

public class DownloadAppDialogManager {
    public static final String TAG = "DownloadAppDialogManager";
    /**
     * These two values are passed as the last argument of downloadNowOrByAppointment: 1 starts the
     * download now and 2 books it by appointment.
     */
    private static final int DOWNLOAD_DIRECTLY = 1;
    private static final int DOWNLOAD_BY_APPOINTMENT = 2;

    private Context mContext;
    /**
     * Null until the first mobile warning, and null again after dismissMobileNetworkDialog; when
     * set, it is checked with isShowing() to block duplicate dialogs.
     */
    private a mMobileNetworkAlertDialog;
    private AlertDialog mStorageSpaceAlertDialog;

    DownloadAppDialogManager(Context context) {
        mMobileNetworkAlertDialog = null;
        mStorageSpaceAlertDialog = null;
        // The application context serves string lookups and the background DownloadAppsManager
        // calls, while both dialogs are built on the Launcher passed in.
        mContext = context.getApplicationContext();
    }

    void showDownloadAppWarningDialog(int warningType, String hotAreaTxt, ColorPackageInstallInfo appInfo) {
        DebugLog.debugInstallApp(TAG,"showDownloadAppWarningDialog -- warningId = " +  warningType);
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app == null) {
            DebugLog.d(TAG, "showDownloadAppWarningDialog --- LauncherAppState is null, return");
            return;
        }

        Launcher launcher = (Launcher) app.getModel().getLauncher();
        if (launcher == null) {
            DebugLog.w(TAG, "showDownloadAppWarningDialog -- launcher is null, return");
            return;
        }

        // A warning that arrives while the Launcher is paused is dropped, not queued, so no dialog
        // appears later for it.
        if (launcher.isPaused()) {
            DebugLog.w(TAG, "showDownloadAppWarningDialog -- launcher is paused, return");
            return;
        }

        if (appInfo == null) {
            DebugLog.debugInstallApp(TAG,"showDownloadAppWarningDialog -- appInfo is null, return!");
            return;
        }

        // 2: mobile network warning, 1: storage space warning
        if (warningType == 2) {
            showMobileNetworkAlertDialog(hotAreaTxt, appInfo, launcher);
        } else if (warningType == 1) {
            showSpaceAlertDialog(appInfo, launcher);
        } else {
            // Any type other than 1 or 2 is only logged and shows nothing.
            DebugLog.debugInstallApp(TAG, "showDownloadAppWarningDialog warningId = " + warningType + " is illegal!");
        }
    }

    private void showMobileNetworkAlertDialog(String hotAreaTxt, ColorPackageInstallInfo appInfo, Launcher launcher) {
        if (appInfo == null) {
            DebugLog.w(TAG, "showMobileNetworkAlertDialog. The appInfo is null!");
            return;
        }

        // At most one mobile dialog at a time: a second request while one is up gets no dialog,
        // even if it is for a different appInfo.
        if (mMobileNetworkAlertDialog != null && mMobileNetworkAlertDialog.isShowing()) {
            DebugLog.d(TAG, "showMobileNetworkAlertDialog - dialog already showing, don't show another!");
            return;
        }
        // A null or empty hotAreaTxt picks the variant without it; otherwise the overload formats
        // hotAreaTxt into its message and uses the second button array.
        if (TextUtils.isEmpty(hotAreaTxt)) {
            mMobileNetworkAlertDialog = new MobileNetworkAlertDialog().createListDialog(launcher, appInfo);
        } else {
            mMobileNetworkAlertDialog = new MobileNetworkAlertDialog().createListDialog(launcher, hotAreaTxt, appInfo);
        }
        // The field is replaced before show(), so the dismiss method and button handlers act on
        // this newest dialog.
        mMobileNetworkAlertDialog.show();
    }

    private void showSpaceAlertDialog(ColorPackageInstallInfo appInfo, Launcher launcher) {
        if (appInfo == null) {
            DebugLog.w(TAG, "showSpaceAlertDialog. The appInfo is null!");
            return;
        }

        if (mStorageSpaceAlertDialog != null && mStorageSpaceAlertDialog.isShowing()) {
            DebugLog.d(TAG, "showSpaceAlertDialog - dialog already showing, don't show another!");
            return;
        }

        // createDialog returns null only for a null appInfo, which was already rejected above, so
        // setTitle never runs on null here.
        mStorageSpaceAlertDialog = new StorageSpaceAlertDialog().createDialog(appInfo, launcher);
        mStorageSpaceAlertDialog.setTitle(mContext.getString(R.string.storage_space_alert_message));
        mStorageSpaceAlertDialog.show();
    }

    /**
     * Does nothing when no dialog is held; clearing the field lets the next warning build a fresh
     * dialog.
     */
    void dismissMobileNetworkDialog() {
        if (mMobileNetworkAlertDialog != null) {
            mMobileNetworkAlertDialog.dismiss();
            mMobileNetworkAlertDialog = null;
        }
    }

    void dismissStorageSpaceDialog() {
        if (mStorageSpaceAlertDialog != null) {
            mStorageSpaceAlertDialog.dismiss();
            mStorageSpaceAlertDialog = null;
        }
    }

    /**
     * A non-static inner class, so its handlers reach the outer mContext, the DOWNLOAD_* values
     * and dismissMobileNetworkDialog.
     */
    private class MobileNetworkAlertDialog {
        private a createListDialog(Launcher launcher, ColorPackageInstallInfo appInfo) {
            // Three identical bold styles, passed together with the button strings from the
            // resource array.
            int[] dialogStyle = new int[]{
                    R.style.boldTextStyle,
                    R.style.boldTextStyle,
                    R.style.boldTextStyle,
            };
            a dialog = new a(launcher);
            dialog.c(mContext.getString(R.string.mobile_network_alert_title))
                    .d(mContext.getString(R.string.mobile_network_alert_message))
                    .a(mContext.getResources().getStringArray(
                      R.array.mobile_network_alert_btn), dialogStyle, (dialog1, which) -> {
                      // In this variant index 0 books by appointment and index 1 downloads now;
                      // any other index triggers no download.
                      switch (which) {
                          case 0: {
                              downloadByAppointment(appInfo);
                              break;
                          }
                          case 1: {
                              continueDownload(appInfo);
                              break;
                          }
                          default:
                              break;
                      }

                      // Runs for every index, so any tap both dismisses the dialog and clears the
                      // field.
                      dismissMobileNetworkDialog();
                    });

            return dialog;
        }

        private a createListDialog(Launcher launcher, String hotAreaTxt, ColorPackageInstallInfo appInfo) {
            int[] dialogStyle = new int[] {
                    R.style.boldTextStyle,
                    R.style.boldTextStyle,
                    R.style.boldTextStyle,
            };
            a dialog = new a(launcher);
            dialog.c(mContext.getResources().getString(R.string.mobile_network_flow_alert_message, hotAreaTxt))
                    .a(mContext.getResources().getStringArray(
                    R.array.mobile_network_alert_btn_v2), dialogStyle, (dialog1, which) -> {
                        // The order is the reverse of the first variant (0 downloads now, 1 books
                        // by appointment) and follows the _v2 button array, so reordering that
                        // array changes what each button does.
                        switch (which) {
                            case 0: {
                                continueDownload(appInfo);
                                break;
                            }
                            case 1: {
                                downloadByAppointment(appInfo);
                                break;
                            }
                            default:
                                break;
                        }

                        dismissMobileNetworkDialog();
                    });

            return dialog;
        }

        private void continueDownload(ColorPackageInstallInfo downloadAppInfo) {
            // The work runs off the thread that delivers the click, on THREAD_POOL_EXECUTOR, so it
            // does not wait in the default serial AsyncTask queue.
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    DownloadAppsManager.downloadNowOrByAppointment(mContext,
                            downloadAppInfo.mInstallSource, downloadAppInfo.mPackageName, DOWNLOAD_DIRECTLY);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        }

        /**
         * Same as continueDownload, but it passes DOWNLOAD_BY_APPOINTMENT (2).
         */
        private void downloadByAppointment(ColorPackageInstallInfo downloadAppInfo) {
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    DownloadAppsManager.downloadNowOrByAppointment(mContext,
                            downloadAppInfo.mInstallSource,downloadAppInfo.mPackageName, DOWNLOAD_BY_APPOINTMENT);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        }
    }

    private class StorageSpaceAlertDialog {
        AlertDialog createDialog(ColorPackageInstallInfo appInfo, Launcher launcher) {
            // Null appInfo yields null; the caller already rejects null, so this branch is not
            // reached from showSpaceAlertDialog.
            if (appInfo == null) {
                DebugLog.debugInstallApp(TAG, "StorageSpaceAlertDialog -- createDialog, appInfo is null!");
                return null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(launcher,
                    R.style.Theme_ColorSupport_Dialog_Alert);
            // The clean-storage button starts cleanStorageSpace with the app's install source in
            // the background, then dismisses at once without waiting for that work.
            builder.a(mContext.getString(R.string.clean_storage_space), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    DownloadAppsManager.cleanStorageSpace(mContext,appInfo.mInstallSource);
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});

                            dismissStorageSpaceDialog();
                        }
                    }
            );
            builder.b(mContext.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only clears the field, so the next storage warning builds a new dialog
                    // instead of finding the old one still marked as held.
                    mStorageSpaceAlertDialog = null;
                }
            });
            builder.d(true);
            AlertDialog mDialog = builder.E();
            // Applied to the built dialog before it is returned, so it takes effect before the
            // caller's show().
            Utilities.setDialogIgnoreHomeKey(mDialog);
            return mDialog;
        }
    }
}
