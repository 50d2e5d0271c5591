/*
 * Collects values for launcher statistics: this package's foreground time from UsageStatsManager,
 * package, title and widget names read off launcher item records, the display name of a built-in
 * wallpaper read from another package's resources, and the app-startup animation speed index and
 * text. getInstance lazily builds one shared instance. registerDateChangeLisener hooks a receiver
 * so that each date-change broadcast sends the recent-memo switch state and then starts a periodic
 * upload through LauncherStatistics. Most lookups report failure as 0, "" or null instead of
 * throwing.
 */
package com.oppo.NearMeStatistics;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Process;
import android.text.TextUtils;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntSet;
import com.coloros.quickstep.misc.MemoryInfoManager;
import com.coloros.quickstep.misc.StatisticUtil;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class LauncherStatisticsHelper {

    public static final String ACTION_DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    private static final String TAG = "LauncherStatisticsHelper";
    private static final int APP_STARTUP_ANIM_DEFAULT = 0;
    private static final int HOTSEAT_SCREEN_ID = 0;
    private static final long PERIOD_DAY = 86400000L;
    private static final String INLAY_WALLPAPERS = "inlay_wallpapers";
    private static final String INLAY_WALLPAPERS_NAME = "inlay_wallpapers_name";
    private static final String WALLPAPERS_PACKAGE_NAME = "com.coloros.wallpapers";
    /**
     * Volatile so that the unlocked null check in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile LauncherStatisticsHelper sInstance;
    private Context mContext;
    private DateChangeBroadCastReceiver mDateChangeBroadCastReceiver =
            new DateChangeBroadCastReceiver();
    public LauncherStatisticsHelper(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking: only the context from the first call is kept, and contexts passed on
     * later calls are ignored.
     */
    public static LauncherStatisticsHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherStatisticsHelper.class) {
                if (sInstance == null) {
                    sInstance = new LauncherStatisticsHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Aggregates usage stats over beginTime..endTime and returns this package's foreground time in
     * milliseconds. A missing service, no entry for the package (the map lookup gives null) or any
     * other exception is logged and gives 0.
     */
    public long getTotalUsageTime(long beginTime, long endTime) {
        try {
            UsageStatsManager usageStatsManager =
                    (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            Map<String, UsageStats> usageStatsMap =
                    usageStatsManager.queryAndAggregateUsageStats(beginTime, endTime);
            String packName = mContext.getPackageName();
            UsageStats usageStats = usageStatsMap.get(packName);
            return usageStats.getTotalTimeInForeground();
        } catch (Exception e) {
            DebugLog.e(TAG, "ex:" + e);
            return 0;
        }
    }

    /**
     * Gives "" when the item is null or has no target component.
     */
    public static String getPkgNameByItemInfo(ItemInfo info) {
        if (info == null) {
            return "";
        }
        ComponentName compName = info.getTargetComponent();
        if (compName == null) {
            return "";
        }

        return compName.getPackageName();
    }

    /**
     * Returns the title only for items that have a target component, otherwise "".
     */
    public static String getAppNameByItemInfo(ItemInfo info) {
        if (info == null) {
            return "";
        }
        ComponentName compName = info.getTargetComponent();
        if (compName == null) {
            return "";
        }

        return info.title.toString();
    }

    /**
     * Both widget helpers below give "" when the item or its providerName is null.
     */
    public static String getWidgetPkgByItemInfo(LauncherAppWidgetInfo info) {
        if (info == null || info.providerName == null) {
            return "";
        }

        return info.providerName.getPackageName();
    }

    public static String getWidgetClassByItemInfo(LauncherAppWidgetInfo info) {
        if (info == null || info.providerName == null) {
            return "";
        }

        return info.providerName.getClassName();
    }

    /**
     * Reads the label from providerInfo, not from providerName.
     */
    public static String getWidgetNameByItemInfo(LauncherAppWidgetInfo info) {
        if (info == null || info.providerInfo == null) {
            return "";
        }

        return info.providerInfo.label;

    }

    /**
     * Changes the caller's list in place: null entries are removed and the rest are reordered by
     * container. Then hotseat items are appended to hotViewInfos in that sorted order.
     */
    public <T extends ItemInfo> void filterHotSeatItems(ArrayList<T> allLabeledItemInfos,
            ArrayList<T> hotViewInfos) {
        // remove invalid item info from launcher3 framework
        Iterator<T> iterator = allLabeledItemInfos.iterator();
        // Nulls must go before sorting, because the comparator reads container and would throw on
        // a null element.
        while (iterator.hasNext()) {
            T obj = iterator.next();
            if (obj == null) {
                iterator.remove();
            }
        }
        IntSet hotSeatInfoIds = new IntSet();
        // Collections.sort is stable, so items with the same container keep their original
        // relative order.
        Collections.sort(allLabeledItemInfos, (lhs, rhs) -> Integer.compare(
                lhs.container, rhs.container));

        for (T info : allLabeledItemInfos) {
            if (info.container == Favorites.CONTAINER_HOTSEAT) {
                hotViewInfos.add(info);
                hotSeatInfoIds.add(info.id);
            }
        }
    }

    /**
     * Creates a context for the wallpapers package and resolves wallpaperResName to its string
     * value. It finds that value in the inlay_wallpapers array and returns the entry at the same
     * position in inlay_wallpapers_name. For example, a value equal to inlay_wallpapers[2] yields
     * inlay_wallpapers_name[2]. An unknown resource name makes getIdentifier return 0, so the
     * lookup throws, and the catch returns null.
     */
    public String getDefaultWallpaperDisplayName(String wallpaperResName) {
        try {
            Context arclistContext = mContext.createPackageContext(
                    WALLPAPERS_PACKAGE_NAME,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (arclistContext != null) {
                Resources rs = arclistContext.getResources();

                int resourceId = rs.getIdentifier(INLAY_WALLPAPERS, "array",
                        WALLPAPERS_PACKAGE_NAME);
                String[] wallpaperLists = rs.getStringArray(resourceId);

                int wallpaperResIndex = rs.getIdentifier(wallpaperResName, "string",
                        WALLPAPERS_PACKAGE_NAME);
                String wallpaperResNameTmp = rs.getString(wallpaperResIndex);

                resourceId = rs.getIdentifier(INLAY_WALLPAPERS_NAME,
                        "array", WALLPAPERS_PACKAGE_NAME);
                String[] wallpaperNameLists = rs.getStringArray(resourceId);

                // The two arrays are read as parallel lists. A value of -1 means no match and
                // gives null.
                int index = -1;
                for (int i = 0; i < wallpaperLists.length; i++) {
                    if (wallpaperLists[i].equals(wallpaperResNameTmp)) {
                        index = i;
                        break;
                    }
                }

                return index != -1 ? wallpaperNameLists[index] : null;
            } else {
                DebugLog.e(TAG, "getDefaultWallpaperDisplayName. createPackageContext"
                        + "com.coloros.wallpapers error!");
                return null;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getDefaultWallpaperDisplayName. e = " + e);
            return null;
        }
    }

    /**
     * Registers the date-change receiver for the calling process's own user.
     */
    public void registerDateChangeLisener(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATE_CHANGED);
        context.registerReceiverAsUser(mDateChangeBroadCastReceiver, Process.myUserHandle(),
                filter, null, null);
    }

    private class DateChangeBroadCastReceiver extends BroadcastReceiver {
        private static final String TAG = "DateChangeBroadCastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the date-change action. The memo switch is sent before the periodic
            // upload starts.
            if (LauncherStatisticsHelper.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                DebugLog.d(TAG, "onReceive,date changed");
                StatisticUtil.sendRecentMemoSwitch(mContext,
                        MemoryInfoManager.getInstance(mContext).getMemoDisplaySwitch());
                LauncherStatistics.getInstance(mContext).onOppoDcsPeriodUpload();
            }
        }
    }

    /**
     * Gives null when index is not below the array length. The index must not be negative.
     */
    public static String getAppStartupAnimSpeedStatusText(Context context, int index) {
        String strAppStartupAnimSpeeds[] =
                context.getResources().getStringArray(R.array.app_startup_anim_speed);
        String speedString = null;
        if (strAppStartupAnimSpeeds != null && strAppStartupAnimSpeeds.length > index) {
            speedString = strAppStartupAnimSpeeds[index];
        }
        return speedString;
    }

    /**
     * Parses the number before the first '-': "2-fast" gives 2 and "3" gives 3. Null or empty
     * input gives the default 0. A non-numeric lead such as "-5" (its first part is "") makes the
     * parse throw, so it also gives 0.
     */
    public static int getAppStartupAnimSpeedIndex(String appStartupAnimSpeed) {
        if (TextUtils.isEmpty(appStartupAnimSpeed)) {
            return APP_STARTUP_ANIM_DEFAULT;
        }
        try {
            String sItem[] = appStartupAnimSpeed.split("-");
            if (sItem != null && sItem.length > 0) {
                return Integer.parseInt(sItem[0]);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "getAppStartupAnimSpeedIndex, e:" + e);
        }
        return APP_STARTUP_ANIM_DEFAULT;
    }
}
