/*
 * Restores launcher layouts and settings from a backup folder, as a plugin driven by the backup
 * engine's lifecycle callbacks. onPrepare reads the layout parameters file under the restore
 * root's Layout folder. It applies many settings at once and keeps grid size, compact, icon-fallen
 * and mode values in fields, then parses one layout XML per launcher mode into models handed to
 * LayoutRestoreHelper. onRestore asks the helper to write the layout only if the helper's start in
 * prepare succeeded, and onDestroy reports the result after onEnd closes the helper. Static fields
 * carry the standard layout's header values between parseLayoutHeadInfo and canRestoreFromXMLFile,
 * plus a flag other code reads while a database restore is in progress.
 */
package com.oppo.launcher.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.AppUpdateDotManager;
import com.android.launcher3.aer.ColorSharedPreferenceHelper;
import com.android.launcher3.util.IOUtils;
import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.common.utils.FileUtils;
import com.coloros.backup.sdk.v2.compat.DataSizeUtils;
import com.coloros.backup.sdk.v2.component.BRPluginHandler;
import com.coloros.backup.sdk.v2.component.plugin.RestorePlugin;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.SecureSettings;
import com.oppo.launcher.util.LauncherSettingsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LauncherRestorePlugin extends RestorePlugin{
    private static final String TAG = "LauncherRestorePlugin";

    private static final String DATABASE_NAME_5x4 = "launcher.db";
    private static final String DATABASE_NAME_4x4 = "launcher_4x4.db";

    private static final String LAUNCHER_TAR_NAME = "com.oppo.launcher";

    private Context mContext = null;

    /**
     * Never reassigned in this class, so it stays true and the checks in onRestore and onEnd turn
     * on mCanRestoreFromXML alone.
     */
    private boolean mHasXMLBackupFile = true;
    /**
     * Set only in prepare from the helper's onRestoreStart result; it stays false when no layout
     * file yielded a model.
     */
    private boolean mCanRestoreFromXML = false;

    /**
     * Result of the helper's restoreLayout; it stays false when onRestore skips the helper, and
     * onEnd passes it to onRestoreEnd.
     */
    private boolean mIsRestoreSucceed = false;

    private LayoutRestoreHelper mLayoutRestoreHelper;

    /**
     * Restore root plus the Layout folder; prepare sets it first, as every file path below is
     * built from it.
     */
    private String mSDLauncherRestorePath;

    /**
     * Either 0 or 1, as the plugin reports a single item; it drives both the progress count and
     * the result code in onDestroy.
     */
    private int mCompletedCount = 0;

    private int mNewCellCountX = 0;     // x of new layout
    private int mNewCellCountY = 0;     // y of new layout
    /**
     * Zero means the parameters file had no OS8 entry; prepare then uses the plain cell counts
     * instead.
     */
    private int mCellCountXOS8 = 0;     // x of layout restored from OS8
    private int mCellCountYOS8 = 0;     // y of layout restored from OS8
    private boolean mNewIsCompactLayout = false;
    private boolean mNewIsIconFallenOn = true;
    /**
     * Integer form of a LauncherMode, turned back into one by LauncherMode.create in prepare; the
     * parameters file may overwrite it.
     */
    private int mNewMode = LauncherMode.Standard.getValue();
    /**
     * Filled by initLayoutFileName with one name per mode; the ColorOS 5.0 standard file name is
     * built separately in prepare.
     */
    private ArrayMap<LauncherMode, String> mLayoutFileNameMaps = new ArrayMap();

    private static boolean sDatabaseRestoreStarted;

    /**
     * Header attributes of the last parsed standard layout file, written by parseLayoutHeadInfo
     * and read by canRestoreFromXMLFile; only the minimum downgrade version affects the decision,
     * the other two are only logged.
     */
    private static boolean sIsXmlDBExp;
    private static int sXmlDBVersion;
    private static int sXmlMinDowngradeVer;

    public LauncherRestorePlugin() {
    }

    /**
     * The helper is created here, before any callback that uses it, and the context is kept for
     * settings writes and database work.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        DebugLog.debug(TAG, "onCreate");
        mContext = context;
        mLayoutRestoreHelper = new LayoutRestoreHelper();
        super.onCreate(context, handler, config);
    }

    /**
     * Reports a single item with a fixed size estimate; the incoming bundle is not read.
     */
    @Override
    public Bundle onPreview(Bundle bundle){
        // Prepare MetadataBundle
        Bundle previewBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putPreviewDataSize(previewBundle,
                DataSizeUtils.estimateSize(352, 1));
        BRListener.ProgressConstants.Helper.putMaxCount(previewBundle, 1);

        DebugLog.debug(TAG, "onPreview preview = " + previewBundle);
        return previewBundle;
    }

    /**
     * All parsing and the helper's start happen in prepare; the returned bundle declares one item
     * whether or not any layout was found.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        prepare(bundle);
        Bundle prepareBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(prepareBundle, 1);
        DebugLog.debug(TAG, "onPrepare prepareBundle = " + prepareBundle);
        return prepareBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
    }

    /**
     * Progress is reported every time, even when nothing was restored, so the completed count of 0
     * or 1 reaches the engine before onDestroy computes the result.
     */
    @Override
    public void onRestore(Bundle bundle) {
        Log.d(TAG,"--onRestore--" + mHasXMLBackupFile + ", " + mCanRestoreFromXML);
        // 备份文件是否存在且可以进行正常恢复
        if (mHasXMLBackupFile && mCanRestoreFromXML) {
            mIsRestoreSucceed = mLayoutRestoreHelper.restoreLayout(mContext);
        }

        if (mIsRestoreSucceed) {
            mCompletedCount = 1;
        }

        // Report progress
        Bundle progressBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(progressBundle, 1);
        BRListener.ProgressConstants.Helper.putCompletedCount(progressBundle, mCompletedCount);
        getPluginHandler().updateProgress(progressBundle);

        DebugLog.debug(TAG, "onRestore mHasXMLBackupFile = " + mHasXMLBackupFile
                + ", mCanRestoreFromXML = " + mCanRestoreFromXML
                + " mIsRestoreSucceed = " + mIsRestoreSucceed);
    }

    @Override
    public void onContinue(Bundle bundle) {

    }

    @Override
    public void onCancel(Bundle bundle) {
    }

    /**
     * onEnd runs first so the helper is closed before the final bundle is built.
     */
    @Override
    public Bundle onDestroy(Bundle bundle) {
        onEnd();
        // BackupResult
        Bundle finishBundle = new Bundle();
        // 2 is reported when nothing completed and 1 when restoreLayout succeeded; for example a
        // failed restoreLayout leaves the count at 0 and gives 2.
        int brResult = (mCompletedCount <= 0) ? 2 : 1;
        BRListener.ProgressConstants.Helper.putBRResult(finishBundle, brResult);
        BRListener.ProgressConstants.Helper.putMaxCount(finishBundle, 1);
        BRListener.ProgressConstants.Helper.putCompletedCount(finishBundle, mCompletedCount);

        DebugLog.debug(TAG, "onDestroy result = " + finishBundle);
        return finishBundle;
    }

    /**
     * Called on each prepare; put overwrites the same three keys, so repeating it does not grow
     * the map.
     */
    private void initLayoutFileName() {
        mLayoutFileNameMaps.put(LauncherMode.Standard, "launcher_layout.xml");
        mLayoutFileNameMaps.put(LauncherMode.Drawer, "launcher_draw_layout.xml");
        mLayoutFileNameMaps.put(LauncherMode.Simple, "launcher_simple_layout.xml");
    }

    /**
     * Order matters here: the root path comes first, then the name map, then the parameters file,
     * because the grid used for every model comes from that file. A mode whose layout file is
     * empty is skipped; only the standard mode must also pass the header and version check. A file
     * that LayoutXMLParser cannot turn into a model is dropped without failing the others.
     */
    private void prepare(Bundle bundle) {
        mSDLauncherRestorePath = getBREngineConfig(bundle).getRestoreRootPath() + File.separator + "Layout";

        initLayoutFileName();
        readLauncherSettingsFromFile();
        // A positive OS8 value wins over the plain value: with cellCountX_OS8 at 5 and cellCountX
        // at 4 the layout uses 5, and when the OS8 entry is missing or 0 it uses 4.
        int cellCountX = mCellCountXOS8 <= 0 ? mNewCellCountX : mCellCountXOS8;
        int cellCountY = mCellCountYOS8 <= 0 ? mNewCellCountY:mCellCountYOS8;
        // One parameter object is shared by every mode's model, so all of them target the same
        // grid and launcher mode.
        BackupRestoreContract.DeviceLayoutParameter layout = new BackupRestoreContract.DeviceLayoutParameter(
                cellCountX, cellCountY, mNewIsCompactLayout, mNewIsIconFallenOn,
                LauncherMode.create(mNewMode));
        LauncherMode[] modes = LauncherMode.values();
        List<BackupDataModel> data = new ArrayList();
        String file;
        String fileInfo;
        for (LauncherMode mode : modes) {
            if (mode == LauncherMode.Standard) {
                // prefer the ColorOS 5.0 layout file, fall back to the standard layout file
                file = mSDLauncherRestorePath + File.separator + "launcher_coloros50_layout.xml";
                // isAvailableXml returns true for an empty or unreadable file, so this branch
                // switches to the standard layout name when the ColorOS 5.0 file has no content.
                if (isAvailableXml(file)) {
                    DebugLog.d(TAG, "prepare, colorOs 50 layout xml not found, layout xml");
                    file = mSDLauncherRestorePath + File.separator + mLayoutFileNameMaps.get(mode);
                }
            } else {
                file = mSDLauncherRestorePath + File.separator + mLayoutFileNameMaps.get(mode);
            }

            DebugLog.d(TAG, "prepare, mode:" + mode + ", file:" + file);

            // An empty backup for this mode is skipped rather than treated as an error.
            if (isAvailableXml(file)) {
                DebugLog.d(TAG, "prepare, backup not exists, continue");
                continue;
            }

            // getLayoutXmlInfo returns null on a read error; checkContent rejects null for the
            // standard mode, while other modes pass the result straight to the parser.
            fileInfo = getLayoutXmlInfo(file);
            if (mode == LauncherMode.Standard && !checkContent(fileInfo)) {
                DebugLog.d(TAG, "prepare, check content fail");
                continue;
            }

            BackupDataModel model = LayoutXMLParser.parseXmlContent(fileInfo);
            if (model != null) {
                model.setMode(mode);
                model.setDeviceLayoutParameter(layout);
                data.add(model);
            }
        }

        // With no models the helper is never started and mCanRestoreFromXML stays false, so
        // onRestore skips restoreLayout and onEnd leaves the database alone.
        if (data.size() <= 0) {
            DebugLog.d(TAG, "prepare, restore data is empty");
            return;
        }

        // The models are handed over before onRestoreStart is called, so the helper has them when
        // it starts.
        mLayoutRestoreHelper.setRestoreData(data);
        // The static flag is set only when onRestoreStart accepts the parsed layouts.
        mCanRestoreFromXML = mLayoutRestoreHelper.onRestoreStart(mContext);
        if (mCanRestoreFromXML) {
            sDatabaseRestoreStarted = true;
        }
    }

    // Returns true when the file has no readable content (or its size can't be read).
    private boolean isAvailableXml(String file) {
        // available() on a freshly opened stream gives the bytes readable without blocking, and 0
        // is taken as empty. An IOException also returns true, so callers treat the file as
        // absent.
        FileInputStream fis = new FileInputStream(getFileDescriptor(file));
        try {
            return fis.available() == 0;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            IOUtils.closeSilently(fis);
        }
    }

    /**
     * The two checks must run in this order: parseLayoutHeadInfo fills the static header fields
     * that canRestoreFromXMLFile then reads. A file with no LAYOUT tag, or one that fails to
     * parse, is rejected before the version check.
     */
    private boolean checkContent(String fileInfo) {
        if (fileInfo == null) {
            return false;
        }

        // get db head info
        if (!parseLayoutHeadInfo(fileInfo)) {
            return false;
        }

        // judge restore
        if (!canRestoreFromXMLFile()) {
            return false;
        }

        return true;
    }

    /**
     * When prepare did not start the helper, the database was not touched, so onRestoreEnd is
     * skipped and the static flag keeps its current value. Otherwise the flag is cleared and the
     * helper learns whether restoreLayout succeeded, with false passed as the third argument.
     */
    private void onEnd() {
        DebugLog.debug(TAG, "onEnd()");

        if (mHasXMLBackupFile && !mCanRestoreFromXML) {
            // 存在备份文件且无法恢复，直接返回. can't restore from xml, just return
            DebugLog.d(TAG, "onEnd, can't restore from xml file, database does not change, just return!");
        } else {
            sDatabaseRestoreStarted = false;
            mLayoutRestoreHelper.onRestoreEnd(mContext,mIsRestoreSucceed,false);
        }
    }

    /**
     * The XML may declare the oldest database version able to read it. With minDowngradeVersion 40
     * the check fails because 38 is lower; with 38 or less it passes. A header without that
     * attribute leaves the previous static value, which starts at 0 and so passes.
     */
    private boolean canRestoreFromXMLFile() {
        DebugLog.debug(TAG, "canRestoreFromXMLFile -- mXMLDBVersion = " + sXmlDBVersion
                + ", sXmlMinDowngradeVer = " + sXmlMinDowngradeVer
                + ", mIsXMLDBExp = " + sIsXmlDBExp);
        // 38 is the current database version
        if (38 < sXmlMinDowngradeVer) {
            DebugLog.w(TAG, "canRestoreFromXMLFile -- Current DB version is lower than the min down grade version of the xml, can't restore!");
            return false;
        }

        return true;
    }

    /**
     * Attributes are read from every start tag regardless of its name, so a key on any element is
     * applied. Grid, compact, icon-fallen, OS8 and mode values are kept in fields for prepare. The
     * rest are written at once to shared preferences, secure settings or manager singletons,
     * before the layout itself is restored.
     */
    private boolean readLauncherSettingsFromFile() {
        boolean result = true;
        try {
            String fileInfo = getLayoutXmlInfo(mSDLauncherRestorePath + File.separator
                    + "launcher_layout_parameters.xml");
            // A missing, unreadable or empty parameters file falls back to the default grid
            // instead of the zero counts the fields start with.
            if (!TextUtils.isEmpty(fileInfo) ) {
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(new StringReader(fileInfo));
                int type = parser.getEventType();
                while(type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            int size = parser.getAttributeCount();
                            for(int i = 0; i < size; ++i) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);

                                // Any Integer.parseInt failure leaves this loop for the catch, so
                                // settings already written for earlier attributes stay applied.
                                if ("cellCountX".equals(name)) {
                                    mNewCellCountX = Integer.parseInt(value);
                                } else if ("cellCountY".equals(name)) {
                                    mNewCellCountY = Integer.parseInt(value);
                                } else if ("cellCountX_OS8".equals(name)) {
                                    mCellCountXOS8 = Integer.parseInt(value);
                                } else if ("cellCountY_OS8".equals(name)) {
                                    mCellCountYOS8 = Integer.parseInt(value);
                                } else if ("isCompact".equals(name)) {
                                    mNewIsCompactLayout = Boolean.parseBoolean(value);
                                } else if ("icon_fallen_switch".equals(name)) {
                                    mNewIsIconFallenOn = Boolean.parseBoolean(value);
                                } else if ("current_launcher_mode".equals(name)) {
                                    mNewMode = Integer.parseInt(value);
                                } else if ("launcher_layout_locked".equals(name)) {
                                    LauncherModeManager.getInstance().setLauncherLayoutLocked(Boolean.parseBoolean(value));
                                } else if ("setting_app_startup_anim_speed".equals(name)) {
                                    SecureSettings.putString(mContext.getContentResolver(), "setting_app_startup_anim_speed", value);
                                } else if ("launcher_slide_down_type".equals(name)) {
                                    LauncherSharedPrefs.putInt(mContext, "launcher_slide_down_type", Integer.parseInt(value));
                                } else if ("super_power_save_launcher_app_list".equals(name)) {
                                    // restore super power apps
                                    DebugLog.d(TAG, "readLauncherSettingsFromFile -- superPowerSaveAppList = " + value);
                                    LauncherSharedPrefs.saveSuperPowerSaveModelItemInfoList(mContext, value);
                                } else if ("back_up_installed_default_apps".equals(name)) {
                                    ColorLockManager.getInstance(mContext).resetInstalledDefaultApps(value);
                                } else if ("back_up_lock_apps".equals(name)) {
                                    ColorLockManager.getInstance(mContext).resetLockModel(value);
                                } else if ("super_power_save_launcher_app_count".equals(name)) {
                                    DebugLog.d(TAG, "readLauncherSettingsFromFile -- superPowerSaveAppCount = " + value);
                                    LauncherSharedPrefs.putInt(mContext, "super_power_save_launcher_app_count", Integer.parseInt(value));
                                } else if ("display_memory_information_recent_task".equals(name)) {
                                    MemoryInfoManager.getInstance(mContext)
                                            .saveMemoDisplaySwitch(Integer.parseInt(value));
                                } else if ("update_dot_switch_state".equals(name)) {
                                    boolean displayUpdateDot = Boolean.parseBoolean(value);
                                    LauncherSharedPrefs.putBoolean(mContext, "update_dot_switch_state",displayUpdateDot);
                                    AppUpdateDotManager.getInstance(mContext).onAppUpdateDotChange(displayUpdateDot);
                                } else if ("is_double_click_lock".equals(name)) {
                                    boolean preSwitch = Boolean.parseBoolean(value);
                                    LauncherSharedPrefs.putBoolean(mContext, "is_double_click_lock", preSwitch);
                                } else if ("is_show_search_box".equals(name)) {
                                    boolean search_show_search_button = Boolean.parseBoolean(value);
                                    // Written with putBooleanCommit, unlike the other boolean
                                    // settings, before the local broadcast tells the bottom search
                                    // view to refresh with the same value carried in the intent.
                                    LauncherSharedPrefs.putBooleanCommit(mContext, "is_show_search_box", search_show_search_button);
                                    Intent refreshlayout = new Intent("com.android.launcher3.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
                                    refreshlayout.putExtra("is_show_search_box", search_show_search_button);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshlayout);
                                } else if ("launcher_bubbletext_font_size".equals(name)) {
                                    LauncherSharedPrefs.putString(mContext, "launcher_bubbletext_font_size", value);
                                    // The stored font scale comes from the restoring device's
                                    // current configuration, not from the backup, and is saved
                                    // alongside the restored size.
                                    LauncherSharedPrefs.putFloat(mContext, "last_launcher_system_font_scale", mContext.getResources().getConfiguration().fontScale);
                                } else if ("launcher_simple_mode_bubbletext_font_size_key".equals(name)) {
                                    LauncherSharedPrefs.putString(mContext, "launcher_simple_mode_bubbletext_font_size_key", value);
                                    LauncherSharedPrefs.putFloat(mContext, "last_launcher_simple_system_font_scale", mContext.getResources().getConfiguration().fontScale);
                                } else if (TextUtils.equals("show_inputmethod_in_drawer_switch", name)) {
                                    boolean autoShowSearch = Boolean.parseBoolean(value);
                                    LauncherSharedPrefs.putBoolean(mContext, "show_inputmethod_in_drawer_switch", autoShowSearch);
                                } else if(TextUtils.equals("recommend_switch",name)){
                                    DebugLog.d(TAG, "readLauncherSettingsFromFile -- switchManageHelper = " + value);
                                    boolean switchManageHelper = Boolean.parseBoolean(value);
                                    ColorSharedPreferenceHelper.getInstance(mContext).putBooleanPref("recommend_switch",switchManageHelper);
                                }
                            }

                            break;
                        default:
                            break;
                    }

                    type = parser.next();
                }
            } else {
                setToDefaultLayoutSettings();
            }
        } catch (Exception e) {
            // The defaults reset only the grid size, compact and icon-fallen fields; OS8 counts
            // and mode keep any value parsed before the error.
            result = false;
            DebugLog.d(TAG, "readLauncherSettingsFromFile error occur, e: " + e);
            setToDefaultLayoutSettings();
        }
        return result;
    }

    /**
     * The default grid is 4 by 6, and compact is on when FeatureOption.isExp() is false. OS8
     * counts and mode are not touched, so prepare keeps any mode parsed earlier, or Standard.
     */
    private void setToDefaultLayoutSettings() {
        mNewCellCountX = 4;
        mNewCellCountY = 6;
        mNewIsCompactLayout = !FeatureOption.isExp();
        mNewIsIconFallenOn = true;
    }

    /**
     * Reads the whole file through the plugin's descriptor in 32 KiB chunks and decodes it as
     * UTF-8. Any exception yields null, while an empty file yields an empty string.
     */
    private String getLayoutXmlInfo(String fileName) {
        FileInputStream is = null;
        ByteArrayOutputStream baos = null;

        String fileInfo = null;

        try {
            is = new FileInputStream(getFileDescriptor(fileName));
            baos = new ByteArrayOutputStream();
            byte[] buffers = new byte[32768];
            int len;
            while ((len = is.read(buffers, 0, buffers.length)) != -1) {
                baos.write(buffers, 0, len);
            }
            fileInfo = new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            fileInfo = null;
            DebugLog.e(TAG, "getLayoutXmlInfo exception, e: " + e);
        } finally {
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(baos);
        }

        return fileInfo;
    }

    /**
     * Returns true as soon as the first LAYOUT start tag has had its attributes read, without
     * parsing the rest of the file. A document with no LAYOUT tag, or a parse or number error,
     * returns false; values read before an error stay in the static fields.
     */
    private static boolean parseLayoutHeadInfo(String fileInfo) {
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(fileInfo));
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("LAYOUT".equals(name)) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; ++i) {
                                String key = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if ("dbVersion".equals(key)) {
                                    sXmlDBVersion = Integer.parseInt(value);
                                } else if ("isExpVersion".equals(key)) {
                                    sIsXmlDBExp = Boolean.parseBoolean(value);
                                } else if ("minDowngradeVersion".equals(key)) {
                                    sXmlMinDowngradeVer = Integer.parseInt(value);
                                }
                            }
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "parseLayoutHeadInfo error occur, e: " + e);
        }

        return false;
    }

    /**
     * Static so other components can ask without a plugin instance. It is true from a prepare whose
     * layout data the helper accepted until onEnd clears it.
     */
    public static boolean isDatabaseRestoreStarted() {
        return sDatabaseRestoreStarted;
    }

    /**
     * Removes both grid-size databases by name; a null context only logs, and nothing is deleted.
     */
    private static void deleteLauncherDB(Context context) {
        if (context != null) {
            Log.d(TAG,"----deleteLauncherDB----");
            context.deleteDatabase(DATABASE_NAME_5x4);
            context.deleteDatabase(DATABASE_NAME_4x4);
        } else {
            DebugLog.w(TAG, "deleteLauncherDB context = null");
        }
    }

    /**
     * A limit of one row keeps the query cheap while the cursor still carries the table's full
     * column list, so getColumnIndex returns -1 only when the column is absent. A missing table or
     * other query error is logged and counts as no column.
     */
    private static boolean isColumnExist(SQLiteDatabase database, String tableName, String columnName) {
        DebugLog.debug(TAG, "isColumnExist. tableName = " + tableName + " , columnName = " + columnName);
        if (database == null) {
            DebugLog.w(TAG, "isColumnExist. The db is null!");
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, null, null, null, null, null, null, "1");
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            DebugLog.e(TAG, "isColumnExist. e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The current databases are deleted before extraction so the archive's copies replace them,
     * and deleted again if extraction throws, so no partly extracted database is left. Returns
     * true only when the version check passed and deArchive finished.
     */
    private boolean restoreFromOldDataTar(){
        //先尝试从旧数据恢复
        boolean ret = false;
        try{
            if (canRestoreFromOldAppData()) {
                String fileName = mSDLauncherRestorePath + File.separator + LAUNCHER_TAR_NAME+".tar";
                try {
                    deleteLauncherDB(mContext);
                    // An empty destination string is passed here, unlike the temporary directory
                    // used by the check.
                    TarToolUtils.deArchive(this,fileName, "");
                    ret = true;
                } catch (Exception e) {
                    deleteLauncherDB(mContext);
                    DebugLog.e(TAG, "canRestoreAppData deArchive failed e = " + e);
                }
            } else {
                DebugLog.w(TAG, "restoreFromOldDataTar -- can not restore from tar!");
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        DebugLog.d(TAG, "restoreFromOldDataTar result = " + ret);
        return ret;
    }

    /**
     * Extracts the tar into a private temporary directory only to inspect its database; finally
     * deletes that directory whatever the outcome. The database is looked up at the temp path
     * followed by the full data path, preferring the 5x4 file and falling back to the 4x4 one.
     */
    private boolean canRestoreFromOldAppData() {
        // getDir with mode 0 creates the directory if needed in the app's private storage.
        File tmpAppDataTarOb = mContext.getDir(LAUNCHER_TAR_NAME + "_tmp", 0);
        boolean canRestore = false;
        SQLiteDatabase db = null;
        try {
            String dbPath = Environment.getDataDirectory().getPath() + File.separator
                    + "data" + File.separator + LAUNCHER_TAR_NAME
                    + File.separator + "databases";
            String appName5x4 = dbPath + File.separator + DATABASE_NAME_5x4;
            String appName4x4 = dbPath + File.separator + DATABASE_NAME_4x4;
            String appDataTar = mSDLauncherRestorePath + File.separator + LAUNCHER_TAR_NAME+".tar";
            String path = tmpAppDataTarOb.getAbsolutePath();
            DebugLog.d(TAG,"canRestoreFromOldAppData appDataTar "+appDataTar+", deArchiveTo "+path);
            File desDir = new File(path);
            if(!desDir.exists() && !desDir.mkdirs()){
                DebugLog.w(TAG, "canRestoreFromOldAppData mkdirs failed. path = " + desDir);
            }
            File fileTar = new File(appDataTar);
            if (fileTar.exists()) {
                DebugLog.d(TAG,"canRestoreFromOldAppData File(appDataTar)!= null");
                try {
                    TarToolUtils.deArchive(this, appDataTar, path);
                } catch (Exception e) {
                    // A failed extraction removes the partial directory; opening the database then
                    // throws, and the catch returns false.
                    File rmFile = new File(path);
                    if (rmFile.exists()) {
                        FileUtils.deleteFileOrFolder(rmFile);
                    }
                    DebugLog.d(TAG,"canRestoreFromOldAppData deArchive failed");
                }
            }

            File dbFile5x4 = new File(path + appName5x4);
            String dbItemPath = dbFile5x4.exists() ? path + appName5x4 : path + appName4x4;
            db = SQLiteDatabase.openDatabase(dbItemPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                int dbVersion = db.getVersion();
                DebugLog.debug(TAG, "canRestoreFromOldAppData. dbVersion = " + dbVersion);
                // Version rules: 20 or less is never restorable and 21 to 25 always is. For 26,
                // profileId must be present on exp builds and absent otherwise; 27 to 30 need a
                // non-exp build, and 31 and above always pass. For example, version 28 on an exp
                // build gives false.
                if (dbVersion <= 20) {
                    canRestore = false;
                } else {
                    DebugLog.debug(TAG, "canRestoreFromOldAppData. isExpVersion = " + FeatureOption.isExp());
                    if (dbVersion < 26) {
                        canRestore = true;
                    } else if (dbVersion < 27) {
                        boolean hasProfileIdColumn = isColumnExist(db, LauncherSettingsUtil.getCurrentItemTable(), "profileId");
                        DebugLog.debug(TAG, "canRestoreFromOldAppData. hasProfileIdColumn = " + hasProfileIdColumn);
                        if (FeatureOption.isExp()) {
                            canRestore = hasProfileIdColumn;
                        } else {
                            canRestore = !hasProfileIdColumn;
                        }
                    } else if (dbVersion < 31) {
                        canRestore = !FeatureOption.isExp();
                    } else {
                        canRestore = true;
                    }
                }
            }
        } catch (Exception e) {
            canRestore = false;
            DebugLog.d(TAG,"canRestoreFromOldAppData Exception = "+e);
        } finally {
            // The database is closed before its directory is deleted; both steps run even when the
            // check threw.
            IOUtils.closeSilently(db);
            FileUtils.deleteFileOrFolder(tmpAppDataTarOb);
        }
        return canRestore;
    }
}
