/*
 * Backs up a map of key/value settings taken from BackupRestoreProxyManager by writing them as one
 * XML file under the backup root. The host drives it in order. onPreview and onPrepare both load
 * the map once through initData and report its size as the maximum count. onPrepare also starts
 * the composer and creates the target folder and an empty file. onBackup feeds every entry to the
 * composer with progress updates and writes the finished XML, and onDestroy reports the result.
 * onPause, onContinue and onCancel share mIsPause, mIsCancel and mPauseLock with the backup loop,
 * which blocks while paused.
 */
package com.coloros.systemui.backuprestore.plugin;

import android.content.Context;
import android.os.Bundle;

import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.compat.DataSizeUtils;
import com.coloros.backup.sdk.v2.component.BRPluginHandler;
import com.coloros.backup.sdk.v2.component.plugin.BackupPlugin;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.common.util.CommonLog;
import com.coloros.systemui.backuprestore.proxy.BackupRestoreProxyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SystemUiBackupPlugin extends BackupPlugin {

    private static final String TAG = "SystemUiBackupPlugin";
    private Context mContext;
    /**
     * -1 means the data is not yet loaded; initData replaces it with the entry count, so 0 means
     * loaded but with nothing to back up.
     */
    private int mMaxCount = -1;
    private int mCompletedCount;
    private int mBackupDataSize;
    private boolean mIsPause;
    private boolean mIsCancel;
    /**
     * Monitor that onBackup waits on while paused; onContinue and onCancel notify it to wake the
     * loop.
     */
    private Object mPauseLock = new Object();
    private static final int TYPE_FILE_INFO = 8111;
    private SystemUiXmlComposer mSystemUiXmlComposer;

    private HashMap<String, String> mBackupDatas = new HashMap<>();


    @Override
    public final void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        super.onCreate(context, pluginHandler, engineConfig);
        mContext = context;
    }

    @Override
    public final Bundle onPreview(Bundle extraData) {
        initData();
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
        // The size estimate comes from the SDK helper, given the file-info type constant and the
        // entry count.
        BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, DataSizeUtils.estimateSize(TYPE_FILE_INFO, mMaxCount));
        CommonLog.Companion.normal(TAG, "onPreview", "onPreview = " + bundle);
        return bundle;
    }

    @Override
    public final Bundle onPrepare(Bundle extraData) {
        CommonLog.Companion.normal(TAG, "onPrepare");
        initData();
        // With no entries no composer is created, so onBackup returns early and no file is
        // written.
        if (mMaxCount > 0) {
            mSystemUiXmlComposer = new SystemUiXmlComposer();
            mSystemUiXmlComposer.startCompose();
            File folder;
            // This is the same path onBackup later writes to; the folder and file are created here
            // so the write has a target.
            String folderPath = getBREngineConfig(extraData).getBackupRootPath() + File.separator + SystemUiXmlComposer.FOLDER;
            folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folderPath + File.separator + SystemUiXmlComposer.XML_FILE);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    CommonLog.Companion.error(TAG, "onPrepare", e);
                }
            }
        }
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
        return bundle;
    }

    @Override
    public final void onBackup(Bundle extraData) {
        CommonLog.Companion.normal(TAG, "onBackup");
        if (mMaxCount <= 0) {
            return;
        }
        if (mSystemUiXmlComposer == null) {
            return;
        }
        // Normally only one pass over the map runs, because each entry adds one to mCompletedCount
        // and the map holds mMaxCount entries; for example, 3 entries give a count of 3 after the
        // pass and the loop ends. Pause and cancel are checked only before a pass, not between
        // entries.
        while (!mIsCancel && mCompletedCount < mMaxCount) {
            synchronized (mPauseLock) {
                // It loops rather than waiting once, so a wakeup with mIsPause still true waits
                // again; an interrupt is logged and the wait repeats.
                while (mIsPause) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        CommonLog.Companion.error(TAG, "onBackup", e);
                    }
                }
            }
            for (Map.Entry<String, String> entry : mBackupDatas.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                mSystemUiXmlComposer.addRecord(key, value);
                mCompletedCount++;
                Bundle bundle = new Bundle();
                BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
                BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
                // Each entry reports progress as completed out of maximum, for example 2 of 3.
                getPluginHandler().updateProgress(bundle);
            }
        }
        mSystemUiXmlComposer.endCompose();
        String xmlString = mSystemUiXmlComposer.getXmlInfo();
        // Nothing is written when no entry was added, which leaves the empty file created in
        // onPrepare.
        if (mCompletedCount > 0 && xmlString != null) {
            writeToFile(getBREngineConfig(extraData).getBackupRootPath() + File.separator + SystemUiXmlComposer.FOLDER + File.separator + SystemUiXmlComposer.XML_FILE, xmlString.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public final void onPause(Bundle extraData) {
        mIsPause = true;
    }

    @Override
    public final void onContinue(Bundle extraData) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public final void onCancel(Bundle extraData) {
        // Clearing the pause flag and notifying lets a paused onBackup wake, see the cancel flag
        // and leave its loop.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public final Bundle onDestroy(Bundle extraData) {
        Bundle bundle = new Bundle();
        // The result is 3 when cancelled and 1 otherwise, sent together with the final counts.
        BRListener.ProgressConstants.Helper.putBRResult(bundle, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
        return bundle;
    }

    private void initData() {
        // This guard stops a reload, so onPreview and onPrepare read the proxy data only once per
        // plugin instance.
        if (mMaxCount < 0) {
            mBackupDatas.clear();
            Map<String, String> datas = BackupRestoreProxyManager.Companion.getInstance().handleBackup(mContext);
            mBackupDatas.putAll(datas);
            mBackupDataSize = mBackupDatas.size();
            mMaxCount = mBackupDataSize;
        }
    }


    /**
     * Opens the target through the base plugin's getFileDescriptor rather than by path; write and
     * close failures are logged, not thrown.
     */
    private void writeToFile(String filePath, byte[] data) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(getFileDescriptor(filePath));
            fileOutputStream.write(data, 0, data.length);
            fileOutputStream.flush();
        } catch (IOException e) {
            CommonLog.Companion.error(TAG, "writeToFile", e);
        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception e) {
                CommonLog.Companion.error(TAG, "writeToFile", e);
            }
        }
    }

}
