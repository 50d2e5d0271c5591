/*
 * Keeps the launcher's icon arrangement mode, compact or free, in one static field shared by the
 * whole process, and hands out the layout-utils singleton that matches it.
 * initLayoutArrangementType loads or seeds the mode from the launcher preferences under
 * "layout_is_compact". saveIsCompact writes a new choice and reloads the model when switching to
 * compact. AutoFillTask runs the auto-fill off the main thread before saving compact. Until a mode
 * is loaded or set, the field stays at its COMPACT default.
 */
package com.oppo.launcher.layoutArrangement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.launcher3.LauncherAppState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.util.LauncherUtil;

public class LayoutUtilsManager {

    private static final String TAG = "LayoutUtilsManager";

    public enum LayoutArrangementType {
        COMPACT,
        FREE
    }

    /**
     * Read by getLayoutUtils and isCompactArrangement; written only through
     * setLayoutArrangementType.
     */
    private static LayoutArrangementType sLayoutArrangementType;

    static {
        sLayoutArrangementType = LayoutArrangementType.COMPACT;
    }

    /**
     * The result depends on the mode at call time, so a reference kept from an earlier call still
     * belongs to the earlier mode.
     */
    public static LayoutUtilsInterface getLayoutUtils() {
        switch (sLayoutArrangementType) {
            case COMPACT:
                return CompactLayoutUtils.getInstance();
            case FREE:
                return FreeLayoutUtils.getInstance();
            default:
                DebugLog.d(TAG, "getLayoutUtils -- Invalid type: " + sLayoutArrangementType);
                return CompactLayoutUtils.getInstance();
        }
    }

    public static void setLayoutArrangementType(boolean isCompact) {
        sLayoutArrangementType = isCompact ? LayoutArrangementType.COMPACT :
                LayoutArrangementType.FREE;
    }

    public static boolean isCompactArrangement() {
        return sLayoutArrangementType == LayoutArrangementType.COMPACT;
    }

    public static void initLayoutArrangementType(Context context) {
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        boolean isCompactParamExist = sp.contains("layout_is_compact");
        boolean isLauncherFirstLoad = LauncherUtil.isLauncherFirstLoad(context);
        boolean isCompact;

        // When the key is absent, the mode is derived and stored once: a first launcher load gives
        // false (FREE) and any other start gives true (COMPACT). Later starts read the stored
        // value instead.
        if (!isCompactParamExist) {
            isCompact = !isLauncherFirstLoad;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("layout_is_compact", isCompact);
            editor.apply();
        } else {
            isCompact = sp.getBoolean("layout_is_compact", false);
        }
        DebugLog.d(TAG, "initLayoutArrangementType -- isCompactParamExist = " + isCompactParamExist
                +", isLauncherFirstLoad = " + isLauncherFirstLoad + ", isCompact = " + isCompact);
        setLayoutArrangementType(isCompact);
    }

    public static void saveIsCompact(Context context, boolean isCompact) {
        DebugLog.d(TAG, "saveIsCompact isCompact = " + isCompact);
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        // The write is applied asynchronously. The in-memory mode below is set either way, so it
        // can differ from storage when preferences are unavailable.
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("layout_is_compact", isCompact);
            editor.apply();
        } else {
            DebugLog.w(TAG, "saveIsCompact sharedPreferences is null!");
        }
        setLayoutArrangementType(isCompact);
        // Only the switch to compact forces a model reload; choosing free changes the mode without
        // reloading.
        if (isCompact) {
            LauncherAppState.getInstance(context).getModel().forceReload();
        }
    }

    /**
     * Runs LauncherLayoutUtils.doAutoFill on a background thread and handles its result on the
     * main thread, where the failure toast can be shown. On success the layout is saved as
     * compact, which also triggers the reload in saveIsCompact.
     */
    public static class AutoFillTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;

        public AutoFillTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return LauncherLayoutUtils.doAutoFill(mContext);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                saveIsCompact(mContext, true);
            } else {
                Toast.makeText(mContext, R.string.layout_apply_change_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


}
