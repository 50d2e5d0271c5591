/*
 * Backs up the launcher's home-screen layouts for a backup host, which drives it through onCreate,
 * onPreview, onPrepare, onBackup and onDestroy in that order. onPrepare fixes the target folder
 * under the host's backup root, records which launcher modes have an item table, and starts an XML
 * composer for each mode whose helper agrees to back up. onBackup archives the app data directory,
 * reads each mode's layout through its helper into that mode's composer, fills a missing Standard
 * or Drawer layout from the other one, and copies trace and log files. onDestroy ends each
 * composer into a per-mode XML file and reports the result. All steps share the flag
 * mIsBackupSucceed: once it turns false, later layout writes are skipped and failure is reported.
 */
package com.oppo.launcher.backup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.android.launcher3.util.IOUtils;
import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.common.utils.FileUtils;
import com.coloros.backup.sdk.v2.compat.DataSizeUtils;
import com.coloros.backup.sdk.v2.component.BRPluginHandler;
import com.coloros.backup.sdk.v2.component.plugin.BackupPlugin;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.oppo.launcher.DbUtils;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class LauncherBackupPlugin extends BackupPlugin {

    /**
     * Used for the Standard layout only when mIsBackupOneXmlOnly is set; otherwise Standard is
     * written under LAUNCHER_COLOROS50_LAYOUT_XML.
     */
    public static final String LAUNCHER_LAYOUT_XML = "launcher_layout.xml";
    public static final String LAUNCHER_COLOROS50_LAYOUT_XML = "launcher_coloros50_layout.xml";
    public static final String LAUNCHER_LAYOUT_SIMPLE_XML = "launcher_simple_layout.xml";
    public static final String LAUNCHER_LAYOUT_DRAW_XML = "launcher_draw_layout.xml";

    /**
     * Passed with MAX_COUNT to DataSizeUtils.estimateSize to produce the preview size reported to
     * the host.
     */
    public static final int TYPE_LAUNCHER = 0x0160;

    /**
     * The whole launcher backup counts as one unit of progress, so the completed count reported is
     * 0 or 1.
     */
    public static final int MAX_COUNT = 1;

    protected Context mContext = null;

    private static final String TAG = "LauncherBackupPlugin";
    private static final String LAUNCHER_PACKAGE_NAME = "com.oppo.launcher";
    public static final String SDCARD_TARGET_FOLDER = "Layout";

    /**
     * Set in onPrepare as the backup root plus "/Layout"; onBackup and onDestroy build every
     * output path from it, so onPrepare must run first.
     */
    protected String mSDLauncherBackupPath = null;
    /**
     * Starts true and is only ever ANDed or overwritten with step results; once false it stays
     * false for later steps in this class.
     */
    protected boolean mIsBackupSucceed = true;
    /**
     * Read only in onEnd; nothing in this class sets it, so it stays false unless a subclass
     * changes it.
     */
    protected boolean mIsBackupOneXmlOnly = false;
    /**
     * Becomes 1 at the end of onBackup when no step failed, and is reset to 0 in onDestroy if
     * onEnd fails.
     */
    private int mCompletedCount = 0;
    private String mLauncherDataDir;

    private ArrayMap<LauncherMode, LayoutBackupHelper> mLayoutBackupHelperMaps = new ArrayMap<>();
    private ArrayMap<LauncherMode, LayoutXMLComposer> mLayoutXMLComposerMaps = new ArrayMap<>();
    /**
     * Filled by prepare for every mode; onBackup unboxes each entry, so prepare must have run
     * before onBackup.
     */
    private ArrayMap<LauncherMode, Boolean> mHasItemTableMap = new ArrayMap<>();
    private ArrayMap<LauncherMode, String> mLayoutFileNameMaps = new ArrayMap<>();

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        DebugLog.debug(TAG, "onCreate");
        // Assigned before initBackupHelper because each helper is built with this context.
        mContext = context;
        initBackupHelper();
        super.onCreate(context, brPluginHandler, brEngineConfig);
        // The data directory is the source archived into the tar file by backupOldDatabase.
        mLauncherDataDir = mContext.getDataDir().getAbsolutePath();
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        DebugLog.debug(TAG, "onPreview");
        Bundle previewBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(previewBundle, MAX_COUNT);
        BRListener.ProgressConstants.Helper.putPreviewDataSize(previewBundle, DataSizeUtils.estimateSize(TYPE_LAUNCHER, MAX_COUNT));
        return previewBundle;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle prepareBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(prepareBundle, MAX_COUNT);
        // Example: a root of "/backup" gives "/backup/Layout" as the folder for the XML, tar,
        // trace and log files.
        mSDLauncherBackupPath = getBREngineConfig(bundle).getBackupRootPath() + File.separator + SDCARD_TARGET_FOLDER;
        DebugLog.d(TAG, "onPrepare path: " + mSDLauncherBackupPath);
        // Runs after the path is set, although prepare itself only starts in-memory composers.
        prepare();
        return prepareBundle;
    }

    private void initBackupHelper() {
        for (LauncherMode launcherMode : LauncherMode.values()) {
            mLayoutBackupHelperMaps.put(launcherMode, new LayoutBackupHelper(mContext, launcherMode));
        }
    }

    private void initLayoutFileName() {
        mLayoutFileNameMaps.put(LauncherMode.Standard, LAUNCHER_COLOROS50_LAYOUT_XML);
        mLayoutFileNameMaps.put(LauncherMode.Drawer, LAUNCHER_LAYOUT_DRAW_XML);
        mLayoutFileNameMaps.put(LauncherMode.Simple, LAUNCHER_LAYOUT_SIMPLE_XML);
        DebugLog.debug(TAG, "initLayoutFileName, mLayoutFileNames:" + mLayoutFileNameMaps.toString());
    }

    /**
     * Called once per backup; initLayoutFileName fills the mode-to-file-name map that onEnd later
     * reads.
     */
    protected void prepare() {
        DebugLog.debug(TAG, "prepare()");
        initLayoutFileName();
        boolean hasItemTable = false;
        for (LauncherMode mode : LauncherMode.values()) {
            Uri itemUri = LauncherModeManager.getItemContentUri(mContext, mode);
            hasItemTable = DbUtils.isTableExist(mContext, itemUri);
            DebugLog.debug(TAG, "prepare, itemUri:" + itemUri + ", mode:" + mode + ", hasTable:" + hasItemTable);
            mHasItemTableMap.put(mode, hasItemTable);
            LayoutBackupHelper layoutBackupHelper = mLayoutBackupHelperMaps.get(mode);
            // The && order means onStartBackup is only called for modes with an item table and a
            // helper; a mode failing either check gets no composer here, though buildLayoutData
            // may create one later.
            if (hasItemTable && layoutBackupHelper != null && layoutBackupHelper.onStartBackup(mContext)) {
                LayoutXMLComposer mStandardLayoutXMLComposer = new LayoutXMLComposer();
                mLayoutXMLComposerMaps.put(mode, mStandardLayoutXMLComposer);
                // A failed start of any composer makes the whole backup fail.
                mIsBackupSucceed &= mStandardLayoutXMLComposer.startCompose();
            }
        }
    }

    @Override
    public void onBackup(Bundle data) {
        DebugLog.debug(TAG, "onBackup");
        // The tar archive is attempted only when prepare succeeded; its result is logged and never
        // changes mIsBackupSucceed.
        if (mIsBackupSucceed) {
            boolean oldTarResult = backupOldDatabase();
            DebugLog.d(TAG, "backupOldDatabase result: " + oldTarResult);
        }
        boolean hasItemTable = false;
        ArrayMap<LauncherMode, BackupDataModel> backupDataMaps = new ArrayMap<>();
        for (LauncherMode mode : LauncherMode.values()) {
            // A mode whose table was missing gets no data model, so it is left out of
            // backupDataMaps.
            hasItemTable = mHasItemTableMap.get(mode);
            LayoutBackupHelper helper = mLayoutBackupHelperMaps.get(mode);
            DebugLog.d(TAG, "onBackup, hasTable:" + hasItemTable + ", helper:" + (helper != null) + ", mode:" + mode);
            BackupDataModel backupDataModel = null;
            if (helper != null) {
                if (hasItemTable) {
                    backupDataModel = helper.createBackupData(mContext);
                }
                if (backupDataModel != null) {
                    backupDataMaps.put(mode, backupDataModel);
                    buildLayoutData(backupDataModel, mode);
                }
            } else {
                DebugLog.d(TAG, "LauncherBackupPlugin, onBackup, helper is null");
            }
        }
        // With no layout from any mode, returns before progress is updated, so mCompletedCount
        // stays 0 and onDestroy reports failure.
        if (backupDataMaps.isEmpty()) {
            DebugLog.e(TAG, "No data found to backup!");
            return;
        }
        DebugLog.debug(TAG, "onBackUp, data size:" + backupDataMaps.size());

        // setMode changes the shared Drawer model to Standard; the Drawer XML was already written
        // in the loop above, and as Standard the drawer setting tag is not written again.
        if (backupDataMaps.get(LauncherMode.Standard) == null && backupDataMaps.get(LauncherMode.Drawer) != null) {
            DebugLog.w(TAG, "No standard table, use drawer table data as standard data.");
            buildLayoutData(backupDataMaps.get(LauncherMode.Drawer), LauncherMode.Standard);
        }

        // Here the Standard model is relabelled Drawer, so checkAndWriteLayoutData also writes its
        // drawer mode setting into the Drawer XML.
        if (backupDataMaps.get(LauncherMode.Drawer) == null && backupDataMaps.get(LauncherMode.Standard) != null) {
            buildLayoutData(backupDataMaps.get(LauncherMode.Standard), LauncherMode.Drawer);
        }

        // Copies layout_trace, then layout_trace1 through layout_trace4 from the app files
        // directory.
        backupLauncherTraceFiles("layout_trace", 5);
        // Copies log-0 and log-1; copy failures of these files are only logged and do not affect
        // the result.
        backupLauncherFileLog("log-", 2);
        if (mIsBackupSucceed) {
            mCompletedCount = 1;
        }
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, MAX_COUNT);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
        // Reports 1 of 1 when every step so far succeeded, otherwise 0 of 1.
        getPluginHandler().updateProgress(bundle);
    }

    /**
     * Reuses the composer started in prepare, or creates one for a mode filled by the
     * Standard/Drawer fallback, which had none.
     */
    private void buildLayoutData(BackupDataModel backupDataModel, LauncherMode mode) {
        DebugLog.d(TAG, "buildLayoutData, mode:" + mode);
        backupDataModel.setMode(mode);
        LayoutXMLComposer composer = mLayoutXMLComposerMaps.get(mode);
        if (composer == null) {
            composer = new LayoutXMLComposer();
            // A composer that fails to start marks the backup failed, and checkAndWriteLayoutData
            // then writes nothing.
            mIsBackupSucceed &= composer.startCompose();
            mLayoutXMLComposerMaps.put(mode, composer);
        }
        checkAndWriteLayoutData(composer, backupDataModel);
    }

    /**
     * Writes the drawer setting tag first (Drawer mode only) and then the layout records; each
     * step is skipped once the flag is false, so a failure stops the rest of the XML.
     */
    private void checkAndWriteLayoutData(LayoutXMLComposer composer, BackupDataModel backupDataModel) {
        DebugLog.debug(TAG, "checkAndWriteLayoutData");
        // Write drawer mode setting data to xml.
        if (!mIsBackupSucceed) {
            DebugLog.e(TAG, "checkAndWriteLayoutData: 0 - mIsBackupSucceed false!");
            return;
        }
        if (LauncherMode.Drawer == backupDataModel.getMode() && !writeDrawerSettingDataTOXML(composer, backupDataModel.getDrawerModeSetting())) {
            mIsBackupSucceed = false;
        }

        // Write layout information to xml.
        if (!mIsBackupSucceed) {
            DebugLog.e(TAG, "checkAndWriteLayoutData: 1 - mIsBackupSucceed false!");
            return;
        }
        if (!writeLayoutDBToXML(composer, backupDataModel.getLayoutMap(), backupDataModel.getLayoutParameter())) {
            mIsBackupSucceed = false;
        }
    }

    private boolean writeDrawerSettingDataTOXML(LayoutXMLComposer layoutXMLComposer, BackupRestoreContract.DrawerModeSetting drawerModeSetting) {
        return layoutXMLComposer.startDrawerModeSettingTag(drawerModeSetting);
    }

    @Override
    public void onContinue(Bundle bundle) {
    }

    @Override
    public void onPause(Bundle bundle) {
    }

    @Override
    public void onCancel(Bundle bundle) {
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        onEnd();
        // Overrides the 1 set in onBackup when file writing failed, so the reported result matches
        // the final state.
        if (!mIsBackupSucceed) {
            mCompletedCount = 0;
        }
        Bundle finishBundle = new Bundle();
        // 1: success, 2: failure
        BRListener.ProgressConstants.Helper.putBRResult(finishBundle,
                mCompletedCount > 0 ? 1 : 2);
        BRListener.ProgressConstants.Helper.putMaxCount(finishBundle, MAX_COUNT);
        BRListener.ProgressConstants.Helper.putCompletedCount(finishBundle,
                mCompletedCount);
        DebugLog.debug(TAG, "onDestroy =" + finishBundle);
        return finishBundle;
    }

    /**
     * Writes one file per composer; for example, the Drawer composer goes to
     * "<root>/Layout/launcher_draw_layout.xml".
     */
    protected void onEnd() {
        DebugLog.d(TAG, "onEnd");
        // Once one file fails, writeLayoutDataToFile skips every later composer because it checks
        // the shared flag.
        for (LauncherMode mode : mLayoutXMLComposerMaps.keySet()) {
            String file = mSDLauncherBackupPath + File.separator;
            LayoutXMLComposer xmlComposer = mLayoutXMLComposerMaps.get(mode);
            if (xmlComposer != null) {
                String layoutFileName = mLayoutFileNameMaps.get(mode);
                if (mode == LauncherMode.Standard && mIsBackupOneXmlOnly) {
                    file += LAUNCHER_LAYOUT_XML;
                } else if (!TextUtils.isEmpty(layoutFileName)) {
                    file += layoutFileName;
                }
                DebugLog.d(TAG, "onEnd, mode:" + mode + ", file:" + file);
                writeLayoutDataToFile(file, xmlComposer);
            }
        }
    }

    /**
     * Ends the composer, takes its XML text and writes it; the file is deleted only when the write
     * itself failed.
     */
    private void writeLayoutDataToFile(String file, LayoutXMLComposer xmlComposer) {
        if (mIsBackupSucceed && xmlComposer != null) {
            mIsBackupSucceed = xmlComposer.endCompose();
            if (mIsBackupSucceed) {
                String inputString = xmlComposer.getXmlInputString();
                if (!TextUtils.isEmpty(inputString)) {
                    mIsBackupSucceed = writeToFile(file, inputString);
                } else {
                    mIsBackupSucceed = false;
                    // Nothing was written yet, so the path is cleared and deleteBackupXmlFile
                    // returns at once on the empty path.
                    file = null;
                    DebugLog.w(TAG, "onEnd() inputString = null");
                }
            } else {
                file = null;
                DebugLog.w(TAG, "onEnd() -- end compose error, backup failed!");
            }

            if (!mIsBackupSucceed) {
                deleteBackupXmlFile(file);
            }
        }
    }

    /**
     * Archives the whole data directory into a tar file in the backup folder; a partial tar is
     * removed when archiving throws.
     */
    private boolean backupOldDatabase() {
        File launcherDir = new File(mLauncherDataDir);
        if (!launcherDir.exists()) {
            DebugLog.w(TAG, "backupOldDatabase " + mLauncherDataDir + " not exists, so return");
            return false;
        }
        boolean backupSucceed = true;
        String newTarName = mSDLauncherBackupPath + File.separator + "com.oppo.launcher.tar";

        try {
            TarToolUtils.archive(this, mLauncherDataDir, newTarName);
        } catch (Exception e) {
            DebugLog.w(TAG, "backupOldDatabase TarToolUtils.archive e = " + e);
            backupSucceed = false;
            File tempFile = new File(newTarName);
            if (tempFile.exists()) {
                FileUtils.deleteFileOrFolder(tempFile);
            }
        }

        return backupSucceed;
    }

    /**
     * write database to xml
     *
     * @return is write success
     */
    boolean writeLayoutDBToXML(LayoutXMLComposer layoutXMLComposer, SparseArray<ArrayList<?>> layoutMap, BackupRestoreContract.LayoutParameter parameter) {
        if (layoutXMLComposer == null) {
            DebugLog.w(TAG, "writeLayoutDBToXML -- mStandardLayoutXMLComposer is null!");
            return false;
        }

        if (layoutMap == null) {
            DebugLog.w(TAG, "writeLayoutDBToXML -- layoutMap is null!");
            return false;
        }

        // A null parameter skips the tag instead of failing.
        if (parameter != null && !layoutXMLComposer.startModeParameterTag(parameter)) {
            return false;
        }

        int mapSize = layoutMap.size();

        // Keys are read as 0 to size-1, so they must run contiguously from 0: with keys 0, 1 and 3
        // the size is 3, keys 0 to 2 are read and key 3 is not.
        for (int mapKey = 0; mapKey < mapSize; mapKey += 1) {
            ArrayList<?> listArray = layoutMap.get(mapKey);
            if (listArray != null) {
                int listSize = listArray.size();
                DebugLog.debug(TAG, "writeLayoutDBToXML -- mapKey = " + mapKey + ", listSize = " + listSize);
                // An empty list produces no tag at all for its key.
                if (listSize <= 0) {
                    continue;
                }
                if (!layoutXMLComposer.startOneTypeLayoutRecordTag(mapKey)) {
                    DebugLog.e(TAG, "writeLayoutDBToXML --startOneTypeLayoutRecordTag1 error");
                    return false;
                }

                // Key 0 holds screen records, the other keys hold item records.
                if (mapKey == 0) {
                    for (int i = 0; i < listSize; i += 1) {
                        // Lists under key 0 must hold ScreenInfo and lists under other keys
                        // BackupItemInfo, or the cast throws ClassCastException.
                        BackupRestoreContract.ScreenInfo screenInfo = (BackupRestoreContract.ScreenInfo) listArray.get(i);
                        if (!layoutXMLComposer.addOneScreenRecord(screenInfo)) {
                            DebugLog.e(TAG, "writeLayoutDBToXML -- add one screen record error, stop write!");
                            return false;
                        }
                    }
                } else {
                    for (int i = 0; i < listSize; i += 1) {
                        BackupRestoreContract.BackupItemInfo backupItemInfo = (BackupRestoreContract.BackupItemInfo) listArray.get(i);
                        if (!layoutXMLComposer.addOneItemRecord(mapKey, backupItemInfo)) {
                            DebugLog.e(TAG, "writeLayoutDBToXML -- add one item record error, stop write!");
                            return false;
                        }
                    }
                }

                if (!layoutXMLComposer.endOneTypeLayoutRecordTag(mapKey)) {
                    DebugLog.e(TAG, "writeLayoutDBToXML -- end tag error, stop write!");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * write data to xml file
     */
    boolean writeToFile(String fileName, String content) {
        if ((TextUtils.isEmpty(content)) || (TextUtils.isEmpty(fileName))) {
            DebugLog.e(TAG, "writeToFile fileName "
                    + fileName);
            return false;
        }

        byte[] buf = content.getBytes(StandardCharsets.UTF_8);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(getFileDescriptor(fileName));
            outputStream.write(buf, 0, buf.length);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            DebugLog.e(TAG, "writeToFile -- write error, e: " + e);
            return false;
        } finally {
            // Closes the stream on every path, including after an early return true.
            IOUtils.closeSilently(outputStream);
        }
    }

    /**
     * Index 0 uses the bare name and later indexes append the number; a missing source file is
     * skipped by copyFile without error.
     */
    private void backupLauncherTraceFiles(String fileName, int total) {
        String dest = mSDLauncherBackupPath + File.separator;
        String src = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        for (int i = 0; i < total; i++) {
            String name = fileName;
            if (i != 0) {
                name += i;
            }
            try {
                copyFile(src + name, dest + name);
            } catch (Exception e) {
                DebugLog.e(TAG, "backupLauncherTraceFiles -- copy file failed, e: " + e);
            }
        }
    }

    private void backupLauncherFileLog(String fileName, int total) {
        String dest = mSDLauncherBackupPath + File.separator;
        String src = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        for (int i = 0; i < total; i++) {
            // Unlike the trace files, every name gets its index, giving log-0 and log-1 for a
            // total of 2.
            String name = fileName + i;
            try {
                copyFile(src + name, dest + name);
            } catch (Exception e) {
                DebugLog.e(TAG, "backupLauncherTraceFiles -- copy file failed, e: " + e);
            }
        }
    }

    /**
     * Copies in 32768-byte chunks (8 * 4 * 1024); returns true even when the source is missing or
     * not a regular file and nothing was copied.
     */
    private boolean copyFile(String srcPath, String dstPath) throws IOException {
        boolean ret = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File file = new File(srcPath);
            if (file.exists() && file.isFile()) {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(getFileDescriptor(dstPath));
                byte[] buf = new byte[8 * 4 * 1024];
                int bytesRead;
                while ((bytesRead = fis.read(buf)) != -1) {
                    fos.write(buf, 0, bytesRead);
                }
                fos.flush();
            }
            ret = true;
        } catch (IOException e) {
            // IOExceptions reach the caller, while any other exception is logged and leaves the
            // result false.
            throw e;
        } catch (Exception e) {
            DebugLog.e(TAG, "failed to copy file e=" + e);
        } finally {
            // The output stream is closed before the input stream.
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return ret;
    }

    /**
     * Ignores a null or empty path; a failed delete or an exception is only logged, so the
     * caller's result is unchanged.
     */
    static void deleteBackupXmlFile(String backupXmlFilePathName) {
        if (TextUtils.isEmpty(backupXmlFilePathName)) {
            return;
        }

        DebugLog.w(TAG, "deleteBackupXmlFile");
        try {
            File xmlFile = new File(backupXmlFilePathName);
            if (xmlFile.exists() && !xmlFile.delete()) {
                DebugLog.w(TAG, "deleteBackupXmlFile xmlFile.delete failed. xmlFile = " + xmlFile);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "deleteBackupXmlFile e = " + e);
        }
    }
}
