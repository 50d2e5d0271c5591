// Stand-in for the backup SDK's listener of a backup or restore run, with the keys of the
// progress and error bundles that the plugins and the engine exchange.
package com.coloros.backup.sdk.v2.host.listener;

import android.os.Bundle;

import com.coloros.backup.sdk.v2.host.BRPluginProxy;

public interface BRListener {
    void onPluginCreate(BRPluginProxy plugin, Bundle extras);

    void onPluginPreview(BRPluginProxy plugin, Bundle extras);

    void onPluginPrepare(BRPluginProxy plugin, Bundle extras);

    void onPluginStart(BRPluginProxy plugin, Bundle extras);

    void onPluginEnd(BRPluginProxy plugin, Bundle extras);

    void onAllEnd(Bundle extras);

    void onProgressChanged(BRPluginProxy plugin, Bundle extras);

    void onError(BRPluginProxy plugin, Bundle extras);

    final class ProgressConstants {
        public static final String MAX_COUNT = "max_count";
        public static final String COMPLETED_COUNT = "completed_count";
        public static final String PREVIEW_DATA_SIZE = "preview_data_size";
        public static final String BR_RESULT = "br_result";

        private ProgressConstants() {
        }

        public static final class Helper {
            private Helper() {
            }

            public static void putMaxCount(Bundle bundle, int count) {
                bundle.putInt(MAX_COUNT, count);
            }

            public static void putCompletedCount(Bundle bundle, int count) {
                bundle.putInt(COMPLETED_COUNT, count);
            }

            public static void putPreviewDataSize(Bundle bundle, long size) {
                bundle.putLong(PREVIEW_DATA_SIZE, size);
            }

            public static void putBRResult(Bundle bundle, int result) {
                bundle.putInt(BR_RESULT, result);
            }
        }
    }

    final class ErrorHelper {
        public static final String ERROR_CODE = "error_code";
        public static final String ERROR_MESSAGE = "error_message";

        private ErrorHelper() {
        }

        public static Bundle buildErrorBundle(int code, String message) {
            Bundle bundle = new Bundle();
            bundle.putInt(ERROR_CODE, code);
            bundle.putString(ERROR_MESSAGE, message);
            return bundle;
        }
    }
}
