/*
 * Restores settings from the XML file written by the backup plugin, found in the same folder and
 * under the same file name below the restore root. onPrepare reads the whole file as UTF-8, hands
 * it to a SystemUiXmlParser once, and reports the number of accepted entries as the maximum count.
 * onRestore passes all of them to the proxy in one call and marks them all complete. Cancelling
 * only stops a restore that has not started, and pause and continue do nothing.
 */
package com.coloros.systemui.backuprestore.plugin;

import android.content.Context;
import android.os.Bundle;

import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.component.BRPluginHandler;
import com.coloros.backup.sdk.v2.component.plugin.RestorePlugin;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.common.util.CommonLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SystemUiRestorePlugin extends RestorePlugin {

    private static final String TAG = "SystemUiRestorePlugin";
    private Context mContext;
    private SystemUiXmlParser mSystemUiXmlParser;
    private static final int BYTE_COUNT = 512;
    private boolean mIsCancel;
    /**
     * -1 until onPrepare sets it from the parser's item count.
     */
    private int mMaxCount = -1;
    private int mCompletedCount = 0;

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        super.onCreate(context, pluginHandler, engineConfig);
        mContext = context;
    }

    @Override
    public Bundle onPreview(Bundle extraData) {
        CommonLog.Companion.normal(TAG, "onPreview");
        // No preview data is offered for restore.
        return null;
    }

    @Override
    public Bundle onPrepare(Bundle extraData) {
        CommonLog.Companion.normal(TAG, "onPrepare");
        String restorePath = getRestorePath(getBREngineConfig(extraData));
        String xmlInfo = getXmlInfo(restorePath);
        // Parsing happens only on the first onPrepare; later calls return the count already known.
        // If the file can't be read, xmlInfo is null, the parser keeps nothing and the count is 0.
        if (mSystemUiXmlParser == null) {
            mSystemUiXmlParser = new SystemUiXmlParser();
            mSystemUiXmlParser.parse(xmlInfo, mContext);
            mMaxCount = mSystemUiXmlParser.getItemCount();
        }
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
        CommonLog.Companion.normal(TAG, "onPrepare", "onPreview = " + bundle);
        return bundle;
    }

    @Override
    public void onRestore(Bundle extraData) {
        CommonLog.Companion.normal(TAG, "onRestore");
        if (!mIsCancel && mSystemUiXmlParser != null) {
            mSystemUiXmlParser.restore(mContext);
            // Progress is not reported per entry; the completed count jumps straight to the
            // maximum.
            mCompletedCount = mMaxCount;
        }
    }

    @Override
    public void onPause(Bundle extraData) {

    }

    @Override
    public void onContinue(Bundle extraData) {

    }

    @Override
    public void onCancel(Bundle extraData) {
        // This flag is checked only at the start of onRestore, so a restore already running goes
        // on.
        mIsCancel = true;
    }

    @Override
    public Bundle onDestroy(Bundle extraData) {
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putBRResult(bundle, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
        CommonLog.Companion.normal(TAG, "onDestroy");
        return bundle;
    }



    /**
     * Copies the file in 512-byte chunks into memory and decodes it as UTF-8; any read failure is
     * logged and yields null.
     */
    private String getXmlInfo(String path) {
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(getFileDescriptor(path));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[BYTE_COUNT];
            int length;
            while ((length = fileInputStream.read(bytes, 0, bytes.length)) != -1) {
                byteArrayOutputStream.write(bytes, 0, length);
            }
            return byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | NullPointerException | IndexOutOfBoundsException e) {
            CommonLog.Companion.error(TAG, "getXmlInfo", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    CommonLog.Companion.error(TAG, "getXmlInfo", e);
                }
            }
        }
        return null;
    }


    private String getRestorePath(BREngineConfig breConfig) {
        return breConfig.getRestoreRootPath() + File.separator
                + SystemUiXmlComposer.FOLDER + File.separator
                + SystemUiXmlComposer.XML_FILE;

    }
}
