/*
 * Backs up and restores the launcher's home-screen layouts through the cloud SDK's AgentService
 * callbacks. For backup, getAllData reads one layout model per LauncherMode, turns each into JSON
 * with a per-mode tag, adds a list of installed apps, and writes one JSON object to a provider
 * file whose URI and MD5 go back in a Bundle. For restore, processRecoveryDataFromServer parses
 * the first server object into per-mode models and writes them to the database. The static restore
 * flag and the success field carry state from that call to onMetaDataRecoveryEnd.
 * onMetaDataRecoveryStart and onMetaDataRecoveryEnd send the restore-started and restore-ended
 * notices to the launcher settings provider.
 */
package com.oppo.launcher.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.cloud.sdk.AgentService;
import com.heytap.cloud.sdk.sync.FileMd5Utils;
import com.heytap.cloud.sdk.sync.FileProviderUtils;
import com.heytap.cloud.sdk.sync.JsonWriterHelper;
import com.heytap.cloud.sdk.account.Account;
import com.heytap.cloud.sdk.order.Operation;
import com.oppo.launcher.DbUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LauncherCloudSyncAgent extends AgentService {
    private static final String TAG = "LauncherCloudSyncAgent";
    private static final boolean DEBUG = DebugLog.ASSERT_DEBUG;
    /**
     * Static so isCloudRestoreStarted can read it without an instance. It is set by
     * processRecoveryDataFromServer and cleared only in onMetaDataRecoveryEnd.
     */
    private static boolean sDatabaseRestoreStarted = false;
    private Context mContext;
    private final Object mLock = new Object();
    /**
     * Result of the last restoreLayout call, passed to onRestoreEnd when recovery ends.
     */
    private boolean mIsRestoreSucceed = false;
    private LayoutRestoreHelper mLayoutRestoreHelper;
    /**
     * JSON key for each mode's layout in the backup object. A mode with no tag here is left out of
     * the backup.
     */
    private ArrayMap<LauncherMode, String> mModeTags = new ArrayMap<>();
    /**
     * Bundle keys read from the SDK's end-of-backup and end-of-recovery bundles, for logging only.
     */
    public static final String KEY_HANDLE_MSG_RESULT = "handle_msg_result";
    public static final String KEY_HANDLE_MSG = "handle_msg_result_msg";

    /**
     * {@inheritDoc}
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        mLayoutRestoreHelper = new LayoutRestoreHelper();
        // Must run before any backup, because getAllData looks up each mode's JSON key in
        // mModeTags.
        initModeTags();
    }

    /**
     * Builds a full backup file and returns its URI and MD5, or null when no mode had a table with
     * data, the file could not be opened, or no app list was found.
     */
    @Override
    protected Bundle getAllData(Account account) {
        if (DEBUG) DebugLog.d(TAG, "getAllData -- begin!  ");
        Uri uri;
        boolean tableExist;
        LayoutBackupHelper backupHelper;
        BackupDataModel data;
        ArrayMap<LauncherMode, BackupDataModel> map = new ArrayMap<>();
        LauncherMode[] modes = LauncherMode.values();
        for (LauncherMode mode : modes) {
            uri = LauncherModeManager.getItemContentUri(mContext, mode);
            tableExist = DbUtils.isTableExist(mContext, uri);
            backupHelper = new LayoutBackupHelper(mContext, mode);
            // A mode is included only if its item table exists, onStartBackup succeeds and a
            // non-null model is produced.
            if (tableExist && backupHelper.onStartBackup(mContext)) {
                data = backupHelper.createBackupData(mContext);
                if (data != null) {
                    data.setMode(mode);
                    map.put(mode, data);
                }
            }
        }
        if (map.isEmpty()) {
            DebugLog.e(TAG, "No data found to backup!");
            return null;
        }
        JsonWriterHelper helper = new JsonWriterHelper(mContext);
        Uri addDataUri = FileProviderUtils.makeUri(this.getModuleName(), "backup", "add", false);
        if (addDataUri != null && helper.open(addDataUri)) {
            // If only one of Standard and Drawer has data, the other mode gets the same model
            // object. Both layouts are then present in the backup; if neither has data, nothing is
            // copied.
            if (map.get(LauncherMode.Standard) == null && map.get(LauncherMode.Drawer) != null) {
                data = map.get(LauncherMode.Drawer);
                map.put(LauncherMode.Standard, data);
            }
            if (map.get(LauncherMode.Drawer) == null && map.get(LauncherMode.Standard) != null) {
                data = map.get(LauncherMode.Standard);
                map.put(LauncherMode.Drawer, data);
            }

            ArrayMap<LauncherMode, JsonObject> layoutJsonMap = new ArrayMap<>();
            Set<LauncherMode> keys = map.keySet();
            for (LauncherMode mode : keys) {
                data = map.get(mode);
                // The model may be shared between Standard and Drawer, so its mode is set again
                // just before generating JSON. This way each JSON object matches the key it is
                // stored under.
                data.setMode(mode);
                layoutJsonMap.put(mode, this.getLayoutJsonObject(data));
            }
            // A null app list, meaning no launcher activities were found, ends the backup with
            // null after closing the file.
            JsonArray appListData = syncAppListData();
            if (layoutJsonMap.size() < 0 || appListData == null) {
                helper.close();
                return null;
            }
            JsonObject object = new JsonObject();
            // Walks the enum rather than the ArrayMap so tags are written in enum order. A mode
            // with no JSON or no tag is skipped.
            for (LauncherMode mode : LauncherMode.values()) {
                JsonObject backupObject = layoutJsonMap.get(mode);
                String tag = mModeTags.get(mode);
                if (backupObject != null && !TextUtils.isEmpty(tag)) {
                    object.add(tag, backupObject);
                }
            }
            object.add("app_list", appListData);
            // There is always exactly one record, so its id is fixed at 1.
            object.addProperty("itemId", 1);
            helper.appendJsonObject(object);
            helper.close();

            Bundle backupBundle = new Bundle();
            // The MD5 is computed after close so it covers the finished file. If it comes back
            // empty, the returned Bundle has neither key.
            String md5 = FileMd5Utils.computeMd5(mContext, addDataUri);
            if (!TextUtils.isEmpty(md5)) {
                backupBundle.putString("add_metadata_uri", addDataUri.toString());
                backupBundle.putString("add_metadata_md5", md5);
            }
            DebugLog.d(TAG, "backupBundle:" + backupBundle + ", size:" + backupBundle.getSize());
            return backupBundle;
        }
        DebugLog.e(TAG, "getAllData open addDataUri failed, addDataUri = " + addDataUri);
        return null;
    }

    private JsonObject getLayoutJsonObject(BackupDataModel model) {
        return JsonGenerator.generate(mContext, model);
    }

    /**
     * Restores layouts from the first element of the server array. Returns the same array on
     * success, and null on empty input, no usable mode data, or a failed start or restore.
     */
    @Override
    protected JsonArray processRecoveryDataFromServer(String module, JsonArray jsonArray, Account account) {
        if (DEBUG) DebugLog.d(TAG, "processRecoveryDataFromServer -- begin!");
        if (jsonArray == null || jsonArray.size() == 0) {
            DebugLog.w(TAG, "processRecoveryDataFromServer -- jsonArray is null!");
            return null;
        }
        JsonObject appLayoutData = (JsonObject) jsonArray.get(0);
        if (appLayoutData == null) {
            DebugLog.w(TAG, "processRecoveryDataFromServer -- appLayoutData is null!");
            return null;
        }

        //Get BackupDataModel from cloud data
        final CloudDataParser parser = new CloudDataParser(appLayoutData, mContext);
        parser.parseAppLayoutData();
        ArrayList<BackupDataModel> modes = new ArrayList<>();
        LauncherMode[] launcherModes = LauncherMode.values();
        for (LauncherMode mode : launcherModes) {
            BackupDataModel parserModel = parser.getBackupDataModel(mode);
            // Modes whose parsed model is empty are dropped. For example, if only Standard and
            // Simple carry data, two models are restored.
            if (!BackupDataModel.checkEmpty(parserModel)) {
                parserModel.setMode(mode);
                modes.add(parserModel);
            }
        }
        if (modes.size() <= 0) {
            DebugLog.debug(TAG, "restore mode data list is empty, and return");
            return null;
        }

        //Restore data to database
        mLayoutRestoreHelper.setRestoreData(modes);
        // The started flag is kept even when restoreLayout then fails. onMetaDataRecoveryEnd still
        // calls onRestoreEnd, passing the failed result.
        sDatabaseRestoreStarted = mLayoutRestoreHelper.onRestoreStart(mContext);
        if (sDatabaseRestoreStarted) {
            mIsRestoreSucceed = mLayoutRestoreHelper.restoreLayout(mContext);
            if (mIsRestoreSucceed) {
                return jsonArray;
            }
        }
        return null;
    }

    /**
     * Closes any started database restore with the stored success flag and resets the static flag.
     * It always sends restore_started=false and returns true, even when no restore began.
     */
    @Override
    protected boolean onMetaDataRecoveryEnd(Bundle b, Account account) {
        if (null != b) {
            DebugLog.d(TAG, "onMetaDataRecoveryEnd -- result = " + b.getBoolean(KEY_HANDLE_MSG_RESULT));
        }
        if (sDatabaseRestoreStarted) {
            mLayoutRestoreHelper.onRestoreEnd(mContext, mIsRestoreSucceed, true);
            sDatabaseRestoreStarted = false;
        }
        // notify the cloud restore status change
        final ContentResolver resolver = mContext.getContentResolver();
        final Bundle args = new Bundle();
        args.putBoolean("restore_started", false);
        LauncherSettings.Settings.call(resolver, "cloudRecoveryStatusChanged", args);
        return true;
    }

    /**
     * Sync App List Data
     */
    private JsonArray syncAppListData() {
        // Lists launcher activities for the current user only. A null or empty list gives null,
        // which makes getAllData return null.
        List<LauncherActivityInfo> matches = LauncherAppsCompat.getInstance(mContext).getActivityList(null, android.os.Process.myUserHandle());
        if (matches == null || matches.isEmpty()) {
            DebugLog.w(TAG, "syncAppListData -- no app data!");
            return null;
        }
        JsonArray array = new JsonArray();
        for (int idx = 0; idx < matches.size(); ++idx) {
            LauncherActivityInfo info = matches.get(idx);
            // Only activities accepted by PackageUtil.isThirdPartApp are listed. One entry is
            // added per matching activity, so a package with two launcher activities appears
            // twice.
            if (PackageUtil.isThirdPartApp(info.getApplicationInfo())) {
                JsonObject object = new JsonObject();
                object.addProperty("app_title", info.getLabel().toString());
                object.addProperty("app_packageName", info.getComponentName().getPackageName());
                array.add(object);
            }
        }
        if (DEBUG) DebugLog.d(TAG, "syncAppListData -- app list size = " + array.size());
        return array;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.heytap.cloud.sdk.AgentService#processBackupResultFromServer(String, com.google.gson.JsonArray, com.heytap.cloud.sdk.account.Account)
     */
    @Override
    protected void processBackupResultFromServer(String str, JsonArray jsonArr, Account acc) {
        if (DEBUG) DebugLog.d(TAG, "processBackupResultFromServer, opType:" + str);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.heytap.cloud.sdk.AgentService#getDirtyData(com.heytap.cloud.sdk.account.Account)
     */
    @Override
    protected Bundle getDirtyData(Account account) {
        // Incremental sync sends the same full backup. Together with hasDirtyData returning true,
        // every dirty-data request rebuilds the whole file.
        return getAllData(account);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.heytap.cloud.sdk.AgentService#cancel(com.heytap.cloud.sdk.account.Account)
     */
    @Override
    protected void cancel(Account acc) {
        DebugLog.d(TAG, "cancel! ");
    }

    /**
     * Check the value is restoring or not
     *
     * @return return true if is restoring, otherwise return false
     */
    public static boolean isCloudRestoreStarted() {
        // Reads the static flag. It stays true from a successful onRestoreStart until
        // onMetaDataRecoveryEnd.
        return sDatabaseRestoreStarted;
    }

    /**
     * init the modes tags
     */
    private void initModeTags() {
        mModeTags.put(LauncherMode.Standard, "LAYOUT");
        mModeTags.put(LauncherMode.Drawer, "LAYOUT_DRAW");
        mModeTags.put(LauncherMode.Simple, "LAYOUT_SIMPLE");
        // Guards against a new LauncherMode added without a tag. That only logs an error; the
        // untagged mode is then left out of backups.
        if (mModeTags.size() != LauncherMode.values().length) {
            DebugLog.e(TAG, "tags size is not same as values length");
        }
    }

    @Override
    protected String getModuleName() {
        // Module name, also passed to FileProviderUtils.makeUri to build the backup file URI.
        return "app_layout";
    }

    @Override
    protected ArrayList<Operation> onGetSqence(Account account, String type, int index) {
        return null;
    }

    @Override
    protected Bundle getSupportModule() {
        return null;
    }

    @Override
    protected Bundle getUrlAndVersion(Account account, Bundle bundle) {
        return null;
    }

    @Override
    protected Bundle getManifestConfig(String module) {
        return null;
    }

    @Override
    protected String getMetaDataCount(Account account) {
        return null;
    }

    @Override
    protected String getMetaDataVersion(Account account) {
        return null;
    }

    @Override
    protected int getNotSyncMetaDataCount(Account account) {
        return 0;
    }

    @Override
    protected boolean getAppAuthorizationStatus(boolean authorized) {
        return false;
    }

    @Override
    protected boolean isLocalDataClear() {
        return false;
    }

    @Override
    protected boolean hasDirtyData(Account account) {
        // Always reports changes, so the SDK can always ask for dirty data.
        return true;
    }

    @Override
    protected void onAccountLogin(Account account) {
    }

    @Override
    protected void onAccountLogout(boolean clearData, Account account) {
    }

    @Override
    protected boolean onConfigInfo(Account account, String config) {
        return false;
    }

    @Override
    protected void onMetaDataBackupStart(Bundle bundle, Account account) {
    }

    @Override
    protected void onMetaDataRecoveryStart(Bundle bundle, Account account) {
        // Tells the launcher through its settings provider that cloud recovery has begun.
        // onMetaDataRecoveryEnd sends the matching false value.
        if (DEBUG) DebugLog.d(TAG, "onMetaDataRecoveryStart");
        // notify the cloud restore status change
        final ContentResolver resolver = mContext.getContentResolver();
        final Bundle args = new Bundle();
        args.putBoolean("restore_started", true);
        LauncherSettings.Settings.call(resolver, "cloudRecoveryStatusChanged", args);
    }

    @Override
    protected void onSyncSwitchStatusChange(boolean open) {
    }

    @Override
    protected int isCanCloseSyncSwitch(Account account) {
        return 0;
    }

    @Override
    protected void onMetaDataBackupEnd(Bundle b, Account account) {
        // The message is logged only in debug builds, while the boolean result is logged whenever
        // a bundle is present.
        if (null != b){
            DebugLog.d(TAG, "onMetaDataBackupEnd -- result = " + b.getBoolean(KEY_HANDLE_MSG_RESULT));
            if (DebugLog.ASSERT_DEBUG){
                DebugLog.d(TAG, "onMetaDataBackupEnd -- msg = " + b.getString(KEY_HANDLE_MSG));
            }
        }
    }
}
