/*
 * After the stored build string changes, rewrites launcher database rows whose app intent points
 * at an old activity component so they point at the new component that lists it as an alias, moves
 * old weather widget providers to another package, then saves the build string. Each step runs
 * over three content-provider tables (workspace, drawer, simple mode) in turn. The alias map is
 * read once from activity meta-data string arrays, plain or Base64 encoded, collected across all
 * user profiles, and reused for every table. Row writes go through batched
 * ContentProviderOperations, and a successful alias move also updates preference keys named by
 * flattened components. A separate public entry point deletes deep-shortcut rows that fail the
 * illegal-shortcut check.
 */
package com.oppo.launcher;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.util.IntArray;
import com.oppo.launcher.backup.LayoutRestoreHelper;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.filter.GameAccelerationBoxHelper;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

/**
 *新老组件兼容
 */
public class LaunchComponentAliasVerifier {
    private static final String TAG = "LaunchComponentAliasVerifier";
    private static final boolean DEBUG = true;

    /**
     * Meta-data keys pointing to the string array of old components of a new component.
     * Entries under ALIAS_INFO_KEY are Base64 encoded, entries under OLD_COMPONENT_NAME_KEY are plain.
     */
    private static final String OLD_COMPONENT_NAME_KEY = "oldComponentName";
    private static final String OLD_COMPONENT_NAME_VERSION = "oldComponentNameVersion";
    private static final String ALIAS_INFO_KEY = "aliasInfo";
    private static final String ALIAS_INFO_VERSION = "aliasInfoVersion";

    /**
     * Package exempt from the single-activity substitution in deleteOrUpdateInvalidComponent, so
     * its rows are kept only while their exact component still resolves.
     */
    private static final String OPPO_MARKET_Q = "com.heytap.market";

    /**
     * The three tables are read with the same column names; the alias and weather workers skip a
     * table that DbUtils reports missing.
     */
    private static final Uri ITEM_CONTENT_URI = Uri.parse("content://com.oppo.launcher.settings/singledesktopitems");
    private static final Uri DRAWER_ITEM_CONTENT_URI = Uri.parse("content://com.oppo.launcher.settings/singledesktopitems_draw");
    //Simple Mode
    private static final Uri SIMPLE_ITEM_CONTENT_URI = Uri.parse("content://com.oppo.launcher.settings/singledesktopitems_simple");

    /**
     * App rows (itemType 0), used by getAllFavoritesFromDb for type 0; addStkInToolsFolder inserts
     * its rows with this same type so later passes see them.
     */
    private static final String SELECTION_APP_ITEM = "itemType=0";

    /**
     * Weather widgets still provided by com.coloros.widget.smallweather
     */
    private static final String SELECTION_OLD_WEATHER_WIDGET_ITEM = "itemType=5 AND appWidgetId= -150 AND appWidgetProvider LIKE 'com.coloros.widget.smallweather/%'";

    /**
     * 快捷方式item的选择条件
     */
    private static final String SELECTION_DEEPSHORTCUT_ITEM = "itemType=1";

    /**
     * Column order must match the index constants below; both getAllFavoritesFromDb and
     * checkStkInDataBase pass this array as the projection.
     */
    private static final String[] PROJECT = {
        "_id",
        "intent",
        "user_id",
        "profileId",
        "restored",
    };

    /**
     * Positions into PROJECT; reordering PROJECT without updating these makes FavoriteItem fields
     * read the wrong columns.
     */
    private static final int _ID_INDEX = 0;
    private static final int INTENT_INDEX = 1;
    private static final int USER_ID_INDEX = 2;
    private static final int PROFILE_ID_INDEX = 3;
    private static final int RESTORED = 4;

    /**
     * After an OTA update, migrates old components in the database to their new ones
     * and moves the old weather widgets to the alarm clock package.
     * @param context
     */

    public static void verify(Context context) {
        // saveOtaVersion must stay last: setSTKComponentEnabled, reached through forceVerify and
        // addStkInToolsFolder, re-checks hasOtaVersionUpdate and returns early once the new build
        // string is stored. Saving last also means an exception midway leaves the old value, so
        // the next call runs every step again.
        if (hasOtaVersionUpdate(context)) {
            forceVerify(context);
            adjustOppoWeatherWidget(context);
            saveOtaVersion(context);
        }
    }

    /**
     * Public entry that applies the weather widget move to each of the three tables, independent
     * of the build-version check.
     */
    public static void adjustOppoWeatherWidget(Context context) {
        adjustOppoWeatherWidget(context, ITEM_CONTENT_URI);
        adjustOppoWeatherWidget(context, DRAWER_ITEM_CONTENT_URI);
        //Simple Mode
        adjustOppoWeatherWidget(context, SIMPLE_ITEM_CONTENT_URI);
    }

    /**
     * Rewrites the first occurrence of the old provider package prefix to the new one for each
     * matching widget row and sets restored to 1; for example a provider old-prefix/X becomes
     * new-prefix/X. The ContentValues object is reused, and each row overwrites appWidgetProvider,
     * so only restored carries over between rows.
     */
    private static void adjustOppoWeatherWidget(Context context, final Uri contentUri) {
        ContentValues values = new ContentValues();
        values.put("restored", 1);
        String[] project = {
                "_id",
                "appWidgetProvider"
        };
        String where = SELECTION_OLD_WEATHER_WIDGET_ITEM;
        boolean hasTable = DbUtils.isTableExist(context, contentUri);
        DebugLog.w(TAG, "adjustOppoWeatherWidget  hasTable = " + hasTable);
        if (!hasTable) {
            return;
        }
        // Rows come from SELECTION_OLD_WEATHER_WIDGET_ITEM, so only type 5 rows with the fixed
        // widget id and the old provider prefix are visited.
        try (Cursor c = context.getContentResolver().query(contentUri, project,
                where, null, null);) {
            if (c != null) {
                while (c.moveToNext()) {
                    final int id = c.getInt(0);
                    final String prodiver = c.getString(1);
                    DebugLog.w(TAG, "adjustOppoWeatherWidget replace Pkg = " + prodiver);
                    values.put("appWidgetProvider", prodiver
                            .replaceFirst("com.coloros.widget.smallweather/", "com.coloros.alarmclock/"));
                    // Each row is updated on its own rather than in a batch, so rows handled
                    // before an exception stay changed and the remaining rows are skipped.
                    context.getContentResolver().update(contentUri, values, "_id=" + id, null);
                }
            }
        } catch (Exception e) {
            Log.d("ColorBaseLoaderTask", "e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the alias map once and applies it to each table; unlike verify it does not look at
     * the stored build string, though the STK enabling inside it still does.
     */
    public static void forceVerify(Context context) {
        HashMap<LauncherActivityInfo, String[]> metaMap = getAllAliasConfigComponent(context);
        verifyDbData(context, ITEM_CONTENT_URI, metaMap);
        verifyDbData(context, DRAWER_ITEM_CONTENT_URI, metaMap);
        //Simple Mode
        verifyDbData(context, SIMPLE_ITEM_CONTENT_URI, metaMap);
    }

    /**
     * For one table: tries to add STK activities to the tools folder, then for each new component
     * finds at most one row that points at an accepted old alias, queues an intent rewrite,
     * applies all rewrites in one batch, and finally prunes or repairs rows whose component no
     * longer resolves. The favorites snapshot is read before the STK insert and is not refreshed
     * after the queued updates; the prune step rereads the table.
     */
    private static void verifyDbData(Context context, Uri uri, HashMap<LauncherActivityInfo, String[]> metaMap) {
        final long startTime = System.currentTimeMillis();
        final boolean hasTable = DbUtils.isTableExist(context, uri);
        if (!hasTable) {
            DebugLog.w(TAG, "verifyDbData: No target table for: " + uri);
            return;
        }

        // Snapshot of app rows searched by both matching passes below.
        final List<FavoriteItem> favoriteList = getAllFavoritesFromDb(context, uri);
        boolean result = addStkInToolsFolder(context, favoriteList, uri);
        DebugLog.w(TAG, "verifyDbData addStkInToolsFolder result = " + result);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final List<String> newList = new ArrayList<>();
        final List<String> oldList = new ArrayList<>();

        // Each key is a launcher activity that declared aliases; cnStr holds only its package and
        // shortcutCnStr its full class name.
        if (!metaMap.isEmpty()) {
            for (LauncherActivityInfo info : metaMap.keySet()) {
                ComponentName cn = info.getComponentName();
                String cnStr = cn.getPackageName();
                String shortcutCnStr = cn.getClassName();
                boolean isFound = false;
                String oldCnStr = null;
                String[] oldCnStrs = metaMap.get(info);
                List<ComponentName> oldCnList = new ArrayList<>();
                // Entries that are empty, not parsable as package/class, or rejected by
                // isAliasOwnedBy are dropped. Base64 entries that failed decoding arrive here as
                // null and are skipped by the isEmpty check.
                for (String s : oldCnStrs) {
                    if (TextUtils.isEmpty(s)) {
                        DebugLog.w(TAG, "verifyDbData component is empty, cn = " + s
                                + ", info = " + info);
                        continue;
                    }
                    ComponentName unflatten = ComponentName.unflattenFromString(s);
                    if (unflatten != null) {
                        if (!isAliasOwnedBy(context, info, unflatten)) {
                            DebugLog.w(TAG, "verifyDbData ignore alias of other package, cn = " + s
                                    + ", info = " + info);
                            continue;
                        }
                        oldCnList.add(unflatten);
                    }
                }

                // Check exactly matches
                for (ComponentName unflatten : oldCnList) {
                    // First pass looks for a row whose component equals an alias exactly. The
                    // three package-rename callbacks run for each accepted alias whether or not a
                    // row matches, but stop at the first alias that matches because of the break.
                    String oldCnPkg = unflatten.getPackageName();
                    DeepProtectedAppsManager.getInstance(context).onPackageNameChanged(oldCnPkg, cnStr);
                    GameAccelerationBoxHelper.getInstance(context).onPackageNameChanged(oldCnPkg, cnStr);
                    AppLimitedStartUpManager.getInstance(context).onPackageNameChanged(oldCnPkg, cnStr);
                    FavoriteItem favoriteItem = getFavoriteItemInList(favoriteList, unflatten);
                    if (favoriteItem != null) {
                        DebugLog.d(TAG, "Found old favorite item: " + favoriteItem
                                + ", replace with new: " + cn);
                        operations.add(buildUpdateOperation(uri, cn, favoriteItem.mId));
                        oldCnStr = unflatten.flattenToString();
                        isFound = true;
                        break;
                    }
                }
                // Second pass, only when no exact match was found: keeps the new full class name
                // but puts each alias package in front of it. Example: new component
                // new.pkg/new.pkg.Main with alias old.pkg/old.pkg.Launch also searches for
                // old.pkg/new.pkg.Main. Aliases in the new component's own package are skipped
                // because that lookup would be the new component itself.
                if (!isFound) {
                    for (ComponentName unflatten : oldCnList) {
                        String oldCnPkg = unflatten.getPackageName();
                        if (cnStr.equals(oldCnPkg)) {
                            continue;
                        }
                        // Check the class names
                        FavoriteItem favoriteItem = getFavoriteItemInList(favoriteList,
                                new ComponentName(oldCnPkg, shortcutCnStr));
                        if (favoriteItem != null) {
                            DebugLog.d(TAG, "Found old favorite item: " + favoriteItem.mIntent.getComponent()
                                    + ", replace with new: " + cn + ", id = " + favoriteItem.mId);
                            operations.add(buildUpdateOperation(uri, cn, favoriteItem.mId));
                            // Records the alias string, not the component that matched, so the
                            // preference key removed later is the alias key.
                            oldCnStr = unflatten.flattenToString();
                            isFound = true;
                            break;
                        }
                    }
                }
                // At most one row per new component is rewritten per table; the pair feeds the
                // preference updates after the batch.
                if (isFound) {
                    newList.add(cn.flattenToString());
                    oldList.add(oldCnStr);
                }
            }
        }

        // Preference bookkeeping runs only when the batch call did not throw; applyBatchOperations
        // still returns true when fewer results come back.
        if (!operations.isEmpty()) {
            boolean batchApplied = applyBatchOperations(context, operations);
            DebugLog.d(TAG, "applyBatchOperations: " + batchApplied);
            if (batchApplied) {
                recordNewComponentInfos(context, newList);
                deleteOldComponentInfos(context, oldList);
            }
        }
        // Runs even when nothing was migrated, and rereads the table, so just-rewritten intents
        // are also checked against installed activities.
        deleteOrUpdateInvalidComponent(context, uri);
        final long endTime = System.currentTimeMillis();
        DebugLog.d(TAG, "verify cost: " + (endTime - startTime) + " ms.");
    }

    /**
     * Accepts an alias when it is in the new component's package, when the new app carries
     * FLAG_SYSTEM, or when the package manager reports SIGNATURE_MATCH for the two packages. Any
     * other result, including an unknown old package, or an exception rejects it.
     */
    private static boolean isAliasOwnedBy(Context context, LauncherActivityInfo info, ComponentName oldCn) {
        final String newPkg = info.getComponentName().getPackageName();
        final String oldPkg = oldCn.getPackageName();
        if (newPkg.equals(oldPkg)) {
            return true;
        }
        final ApplicationInfo appInfo = info.getApplicationInfo();
        if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        try {
            return context.getPackageManager().checkSignatures(oldPkg, newPkg)
                    == PackageManager.SIGNATURE_MATCH;
        } catch (Exception e) {
            DebugLog.e(TAG, "isAliasOwnedBy e = " + e);
            return false;
        }
    }

    /**
     * Maps each launcher activity in every profile to its old component strings; activities with
     * no alias meta-data or an empty array are left out of the map.
     */
    private static HashMap<LauncherActivityInfo, String[]> getAllAliasConfigComponent(Context context) {
        List<LauncherActivityInfo> apps = loadAllApps(context);
        HashMap<LauncherActivityInfo, String[]> metaMap = new HashMap<>();
        for (LauncherActivityInfo info : apps) {
            String[] components = loadMetaComponentNames(context, info.getComponentName());
            if (components != null && components.length > 0) {
                metaMap.put(info, components);
            }
        }
        DebugLog.d(TAG, "getAllAliasConfigComponent -- metaMap.size = " + metaMap);
        return metaMap;
    }

    /**
     * Adds the STK launcher activities to the existing system tools folder.
     * @param list  database list
     * @return true:添加   false:不添加
     */

    private static boolean addStkInToolsFolder(Context context,
                                               List<FavoriteItem> list, Uri uri) {
        // Guards run in order: null context, export build, an STK row already in the snapshot, and
        // no tools folder in this table; each returns false before anything is written.
        if (context == null) {
            DebugLog.e(TAG, "addStkInToolsFolder  context  is null return");
            return false;
        }
        if (FeatureOption.isExp()) {
            DebugLog.e(TAG, "addStkInToolsFolder  is exp just return ");
            return false;
        }
        if (isContainsStkDB(list)) {
            DebugLog.e(TAG, "addStkInToolsFolder  is in dataBase just return ");
            return false;
        }
        // Only the id and screen of the first folder row with the fixed tools title are used for
        // the inserted rows.
        FolderInfo folderInfo = getExistToolsFolder(context, uri);
        if (folderInfo == null) {
            DebugLog.e(TAG, "addStkInToolsFolder  not exist system tools folder");
            return false;
        }
        // Enables any disabled STK launcher activities before the activity query below, so it can
        // resolve them.
        setSTKComponentEnabled(context);
        final ContentResolver cr = context.getContentResolver();
        int toolsFolderItemsMaxRank = -1;
        Cursor cursor = null;
        try {
            // The folder's current row count minus one serves as its maximum rank; it stays -1
            // when the folder id is -1 or the query returns null, and then no row is inserted.
            if (folderInfo.id != -1) {
                String where = "container = " + folderInfo.id;
                cursor = cr.query(uri, null, where, null, null);
                if (cursor != null) {
                    toolsFolderItemsMaxRank = cursor.getCount() - 1;
                    DebugLog.i(TAG, "addStkInToolsFolder  max rank =" + toolsFolderItemsMaxRank);
                }
            }
            // Explicit query limited to the STK package and the current user, covering both
            // direct-boot-aware and unaware activities.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.stk");
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivitiesAsUser(intent,
                    PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE,
                    android.os.Process.myUserHandle());
            if (resolveInfos != null && resolveInfos.size() > 0) {
                DebugLog.i(TAG, "addStkInToolsFolder  resolveInfos  " + resolveInfos.size());
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    ActivityInfo info = resolveInfo.activityInfo;
                    if (info != null) {
                        ComponentName componentName = info.getComponentName();
                        // Each resolved activity becomes a fresh row; rows with the same intent
                        // string are deleted first, so repeated runs do not leave duplicates.
                        if (componentName != null && TextUtils.equals("com.android.stk", componentName.getPackageName())) {
                            String itemIntent = LayoutRestoreHelper.makeIntentDescription(componentName.getPackageName(), componentName.getClassName());
                            final String dbCheck = "intent='" + itemIntent + "'";
                            // checkStkInDataBase returns -1 when there are no rows or on failure,
                            // so only a positive count triggers the delete.
                            final int dbStkCount = checkStkInDataBase(context, uri, dbCheck);
                            DebugLog.i(TAG, "addStkInToolsFolder  componentName  " + componentName + " dbStkCount = " + dbStkCount);
                            if (dbStkCount > 0) {
                                int deleteRow = cr.delete(uri, dbCheck, null);
                                DebugLog.i(TAG, "addStkInToolsFolder  delete more stk in database deleteRow  " + deleteRow);
                            }
                            ContentValues values = new ContentValues();
                            // The row id is requested from the settings provider's
                            // generate_new_item_id call; the row goes into the folder's container
                            // and screen as a 1x1 app item.
                            Bundle bundle = LauncherSettings.Settings.call(cr, "generate_new_item_id");
                            int id = bundle.getInt("value");
                            values.put("_id", id);
                            values.put("title", info.loadLabel(context.getPackageManager()).toString());
                            values.put("container", folderInfo.id);
                            values.put("intent", itemIntent);
                            values.put("screen", folderInfo.screenId);
                            values.put("spanX", 1);
                            values.put("spanY", 1);
                            values.put("itemType", 0);
                            // Rows are inserted only when the folder already had at least one
                            // item. For example, a folder with 5 items gives a max rank of 4, so
                            // the first activity gets rank 5 and the next gets 6. With 0
                            // items nothing is inserted, but the method still returns true.
                            if (toolsFolderItemsMaxRank >= 0) {
                                toolsFolderItemsMaxRank++;
                                values.put("rank", toolsFolderItemsMaxRank);
                                DebugLog.i(TAG, "addStkInToolsFolder toolFolderItemsMaxRank = " + toolsFolderItemsMaxRank);
                                cr.insert(uri, values);
                            }
                        }
                    }
                }
                // True whenever at least one activity resolved, even if no row was inserted or
                // none was in the STK package.
                return true;
            }
            DebugLog.i(TAG, "addStkInToolsFolder  resolveInfos  is null ");
            return false;
        } catch (Exception e) {
            DebugLog.e(TAG, "addStkInToolsFolder e " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes app rows whose component does not resolve for their user, and rewrites a row to its
     * package's only launcher activity when the exact component is gone. Profile serial numbers
     * are mapped to UserHandles so each row's profileId column can be resolved.
     */
    private static void deleteOrUpdateInvalidComponent(Context context, Uri uri) {
        UserCache cache = UserCache.INSTANCE.get(context);
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(context);
        List<UserHandle> userProfiles = cache.getUserProfiles();
        LongSparseArray<UserHandle> userProfileMap = new LongSparseArray<>();
        for (UserHandle handle : userProfiles) {
            userProfileMap.put(cache.getSerialNumberForUser(handle), handle);
        }

        // Check all favorites to see if they are in a valid state
        List<FavoriteItem> favoriteList = getAllFavoritesFromDb(context, uri);
        // Deletions are collected as ids and updates as operations, then applied in two separate
        // batches at the end.
        final IntArray toDeleteList = new IntArray();
        final ArrayList<ContentProviderOperation> toUpdateList = new ArrayList<>();
        for (FavoriteItem favoriteItem : favoriteList) {
            final ComponentName cn = (favoriteItem.mIntent != null)
                    ? favoriteItem.mIntent.getComponent() : null;
            if (cn == null) {
                continue;
            }

            // Multi-app items use their own user handle.
            final UserHandle user;
            // Multi-app rows use the shared multi-app handle only when the feature is on and the
            // current user is the system user; otherwise profileId is looked up, and an unknown
            // serial gives null, which deletes the row.
            if (MultiAppManager.getInstance().isMultiAppUserId(favoriteItem.mUserId)
                    && FeatureOption.isSupportMultiApp() && UserCache.INSTANCE.get(context).isSystemUser()) {
                user = MultiAppManager.MULTI_USER_HANDLE;
            } else {
                user = userProfileMap.get(favoriteItem.mProfileId);
            }
            if (user == null) {
                DebugLog.w(TAG, "deleteOrUpdateInvalidComponent, user handler is invalid! item = " + favoriteItem);
                toDeleteList.add(favoriteItem.mId);
                continue;
            }
            // STK rows, rows with the download placeholder class name, and rows with restore flag
            // bit 2 set are all kept without checking installed activities.
            if ("com.android.stk".equals(cn.getPackageName())) {
                DebugLog.w(TAG, "deleteOrUpdateInvalidComponent, just for MTK and QUALCOM backup restore ,we need not delete");
                continue;
            }
            if (cn.getClassName().equals("downloadAppClassName")) {
                DebugLog.w(TAG, "deleteOrUpdateInvalidComponent, downloading item, don't need verify");
                continue;
            }

            // 2: FLAG_AUTOINSTALL_ICON
            if ((favoriteItem.mRestored & 2) != 0) {
                DebugLog.w(TAG, "deleteOrUpdateInvalidComponent, is FLAG_AUTOINSTALL_ICON  , skip");
                continue;
            }

            // Scans the package's launcher activities for this user: an exact match keeps the row.
            // If the package lists exactly one activity and it differs, the row is rewritten to it
            // unless the package is OPPO_MARKET_Q. Example: row pkg/.A with only pkg/.B listed
            // becomes pkg/.B; with pkg/.B and pkg/.C listed there is no exact match, so the row is
            // deleted. An empty list also leads to deletion.
            List<LauncherActivityInfo> appList = launcherAppsCompat
                    .getActivityList(cn.getPackageName(), user);
            boolean found = false;
            for (LauncherActivityInfo info : appList) {
                ComponentName newCn = info.getComponentName();
                if (cn.equals(newCn)) {
                    found = true;
                    break;
                }
                if (appList.size() == 1 && !OPPO_MARKET_Q.equals(cn.getPackageName())) {
                    // we found a new component name in the same package, use that one.
                    toUpdateList.add(buildUpdateOperation(uri, newCn, favoriteItem.mId));
                    found = true;
                    break;
                }
            }
            if (!found) {
                DebugLog.w(TAG, "deleteOrUpdateInvalidComponent, can not found " +
                        "a launcher activity! item = " + favoriteItem);
                toDeleteList.add(favoriteItem.mId);
            }
        }

        // No row lands in both lists, since each item is kept, queued for deletion, or queued for
        // update; a failed delete batch is only logged and the updates still run.
        if (!toDeleteList.isEmpty()) {
            ArrayList<ContentProviderOperation> deleteOpList = new ArrayList<>();
            for (int i = 0; i < toDeleteList.size(); i++) {
                ContentProviderOperation op = buildDeleteOperation(uri, toDeleteList.get(i));
                deleteOpList.add(op);
            }
            if (!applyBatchOperations(context, deleteOpList)) {
                DebugLog.w(TAG, "deleteOrUpdateInvalidComponent delete fail!");
            }
        }

        if (!toUpdateList.isEmpty()) {
            boolean result = applyBatchOperations(context, toUpdateList);
            DebugLog.d(TAG, "deleteOrUpdateInvalidComponent -- update: " + result);
        }
    }

    /**
     * Public entry over all three tables; there is no table-existence check here, so a failing
     * query yields an empty list through getAllFavoritesFromDb's catch and the table is skipped.
     */
    public static void deleteIllegalDeepShortcutItems(Context context) {
        deleteIllegalDeepShortcutItems(context, ITEM_CONTENT_URI);
        deleteIllegalDeepShortcutItems(context, DRAWER_ITEM_CONTENT_URI);
        //Simple Mode
        deleteIllegalDeepShortcutItems(context, SIMPLE_ITEM_CONTENT_URI);
    }

    /**
     * Reads deep-shortcut rows (type 1), wraps each intent in a temporary item so
     * Utilities.isIllegalDeepShortcutItem can judge it, and deletes every failing row in one
     * batch.
     */
    private static void deleteIllegalDeepShortcutItems(Context context, Uri uri) {
        final List<FavoriteItem> favoriteList = getAllFavoritesFromDb(context, uri, 1);
        DebugLog.d(TAG, "deleteIllegalDeepShortcutItems: uri: " + uri
                + ", count: " + favoriteList.size());
        if (favoriteList.isEmpty()) {
            return;
        }
        List<Integer> toDeleteList = new ArrayList<>();
        for (FavoriteItem item : favoriteList) {
            final ItemInfo info = toDeepShortcutItem(item);
            if (Utilities.isIllegalDeepShortcutItem(info)) {
                DebugLog.w(TAG, "deleteIllegalDeepShortcutItems: item = " + item);
                toDeleteList.add(item.mId);
            }
        }

        if (!toDeleteList.isEmpty()) {
            ArrayList<ContentProviderOperation> deleteOpList = new ArrayList<>();
            for (int i = 0; i < toDeleteList.size(); i++) {
                int id = toDeleteList.get(i);
                ContentProviderOperation op = buildDeleteOperation(uri, id);
                deleteOpList.add(op);
            }
            boolean result = applyBatchOperations(context, deleteOpList);
            DebugLog.d(TAG, "deleteIllegalDeepShortcutItems: "
                    + (result ? "success!" : "failed!"));
        }
    }

    /**
     * Only the item type and intent are set; every other field keeps its default, so the check
     * must depend on these two alone.
     */
    private static ItemInfo toDeepShortcutItem(FavoriteItem item) {
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
        info.intent = item.mIntent;
        return info;
    }

    /**
     * Selects a single row by its _id; shared by both delete paths.
     */
    private static ContentProviderOperation buildDeleteOperation(Uri uri, long id) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection("_id=" + id, null);
        return builder.build();
    }

    /**
     * Appends the list, ignoring null or empty results for a profile.
     */
    private static void addToList(List<LauncherActivityInfo> mAppList,
                                  List<LauncherActivityInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        mAppList.addAll(infoList);
    }

    /**
     * Passing a null package asks for every launcher activity; results from each user profile are
     * concatenated in profile order.
     */
    public static List<LauncherActivityInfo> loadAllApps(Context context) {
        List<LauncherActivityInfo> mAppList = new ArrayList<>();
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(context);
        // Get all profiles
        List<UserHandle> profiles = UserCache.INSTANCE.get(context).getUserProfiles();
        for (UserHandle user : profiles) {
            final List<LauncherActivityInfo> apps = launcherAppsCompat
                    .getActivityList(null, user);
            addToList(mAppList, apps);
        }
        return mAppList;
    }

    /**
     * Reads the activity's meta-data: an aliasInfo array resource is preferred and each entry
     * Base64 decoded; if that key is absent or its array is missing or empty, the plain
     * oldComponentName array is used. A missing key reads as 0 and is treated as absent. Returns
     * null when neither yields entries or on any exception.
     */
    public static String[] loadMetaComponentNames(Context context, ComponentName cn) {
        try {
            PackageManager pm = context.getPackageManager();
            ActivityInfo ai = pm.getActivityInfo(cn, (PackageManager.GET_META_DATA |
                    PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE));
            Bundle bundle = ai.metaData;
            if (bundle == null) {
                return null;
            }
            int resId = bundle.getInt(ALIAS_INFO_KEY);
            if (resId != 0) {
                String[] oldExts = getOldCompArray(pm, cn, resId);
                if (oldExts != null) {
                    String[] olds = decodeOldCompArray(oldExts);
                    if (olds != null) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("[New]").append(cn.flattenToString()).append(" has old components: ");
                        for (String s : olds) {
                            sb.append("[").append(s).append("]");
                        }
                        DebugLog.d(TAG, sb.toString());
                    }
                    return olds;
                }
            }
            // Fall back to the plain old component names
            resId = bundle.getInt(OLD_COMPONENT_NAME_KEY);
            // Plain entries are returned as stored, with no decoding.
            if (resId != 0) {
                String[] olds = getOldCompArray(pm, cn, resId);
                if (olds != null) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("[New]").append(cn.flattenToString()).append(" has old components: ");
                    for (String s : olds) {
                        sb.append("[").append(s).append("]");
                    }
                    DebugLog.d(TAG, sb.toString());
                }
                return olds;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "loadMetaComponentNames Exception: " + e + ", cn = " + cn);
        }
        return null;
    }

    /**
     * Loads the array from the target package's own resources; an empty array or any failure
     * returns null, which makes the caller fall back or give up.
     */
    private static String[] getOldCompArray(PackageManager pm, ComponentName cn, int resId) {
        try {
            Resources resources = pm.getResourcesForApplication(cn.getPackageName());
            String[] oldExts = resources.getStringArray(resId);
            if (oldExts.length > 0) {
                return oldExts;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getOldCompArray Exception: " + e);
        }
        return null;
    }

    /**
     * Decodes each entry on its own, so an undecodable entry becomes null in its slot instead of
     * failing the whole array; verifyDbData later skips nulls.
     */
    private static String[] decodeOldCompArray(String[] oldExts) {
        if (oldExts.length > 0) {
            String[] result = new String[oldExts.length];
            for (int i = 0; i < oldExts.length; i++) {
                result[i] = decodeBase64(oldExts[i]);
            }
            return result;
        }
        return null;
    }

    /**
     * The basic Base64 decoder throws IllegalArgumentException on characters outside its alphabet,
     * which is caught here and turned into null.
     */
    private static String decodeBase64(String src) {
        try {
            return new String(Base64.getDecoder().decode(src), Utilities.CHARSET_UTF_8);
        } catch (Exception e) {
            DebugLog.e(TAG, "decodeBase64 e = " + e);
        }
        return null;
    }

    /**
     * Stores an int 0 under each new component's flattened name in launcher preferences, written
     * in one asynchronous apply.
     */
    private static void recordNewComponentInfos(Context context, List<String> newCnList) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String s : newCnList) {
            DebugLog.d(TAG, "recordNewComponentInfos: " + s);
            editor.putInt(s, 0);
        }
        editor.apply();
    }

    /**
     * Removes the preference keys of the replaced aliases in one asynchronous apply; called after
     * recordNewComponentInfos.
     */
    private static void deleteOldComponentInfos(Context context, List<String> oldCnList) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String s : oldCnList) {
            DebugLog.d(TAG, "deleteOldComponentInfos: " + s);
            editor.remove(s);
        }
        editor.apply();
    }

    /**
     * Linear scan returning the first row whose parsed intent component equals oldCn; rows with a
     * null intent are skipped.
     */
    private static FavoriteItem getFavoriteItemInList(List<FavoriteItem> favoriteList, ComponentName oldCn) {
        if (favoriteList == null || favoriteList.isEmpty()) {
            return null;
        }
        for (FavoriteItem item : favoriteList) {
            if (item.mIntent != null && oldCn.equals(item.mIntent.getComponent())) {
                return item;
            }
        }
        return null;
    }

    /**
     * True when the stored build string differs from Build.DISPLAY.
     */
    private static boolean hasOtaVersionUpdate(Context context) {
        String currentVer = LauncherSharedPrefs.getString(context, "com.oppo.build_version", "");
        return !currentVer.equals(Build.DISPLAY);
    }

    /**
     * Once written, verify and setSTKComponentEnabled do nothing further until Build.DISPLAY
     * changes.
     */
    private static void saveOtaVersion(Context context) {
        LauncherSharedPrefs.putString(context, "com.oppo.build_version", Build.DISPLAY);
    }

    /**
     * Rewritten rows get a fresh MAIN/LAUNCHER intent for the new component, so any extras in the
     * old intent string are not carried over.
     */
    private static Intent buildLaunchIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Only the intent column of the row changes; title, position and other columns stay.
     */
    private static ContentProviderOperation buildUpdateOperation(Uri uri, ComponentName cn, long id) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        builder.withSelection("_id=" + id, null);
        final String intent = buildLaunchIntent(cn).toUri(0);
        builder.withValue("intent", intent);
        return builder.build();

    }

    /**
     * Applies every operation to the settings authority in one call; a result count different from
     * the operation count is only logged, so false means the call threw.
     */
    private static boolean applyBatchOperations(Context context,
                                                ArrayList<ContentProviderOperation> toUpdateList) {
        try {
            ContentProviderResult[] result = context.getContentResolver()
                    .applyBatch("com.oppo.launcher.settings", toUpdateList);
            if (toUpdateList.size() != result.length) {
                DebugLog.w(TAG, "applyBatchOperations some item update fail!"
                        + " ops size = " + toUpdateList.size()
                        + ", result.length = " + result.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shortcut for app rows (type 0).
     */
    private static List<FavoriteItem> getAllFavoritesFromDb(Context context, Uri uri) {
        return getAllFavoritesFromDb(context, uri, 0);
    }

    /**
     * Maps itemType 0 and 1 to their selections; any other value returns an empty list without a
     * query.
     */
    private static List<FavoriteItem> getAllFavoritesFromDb(Context context, Uri uri, int itemType) {
        List<FavoriteItem> result = new ArrayList<>();
        String selection;
        switch (itemType) {
            case 0:
                selection = SELECTION_APP_ITEM;
                break;
            case 1:
                selection = SELECTION_DEEPSHORTCUT_ITEM;
                break;
            default:
                DebugLog.w(TAG, "getAllFavoritesFromDb: Illegal type: " + itemType);
                return result;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECT, selection, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A row whose intent is empty or fails Intent.parseUri is still returned with
                    // a null intent, so callers must null-check mIntent.
                    Intent intent = null;
                    String intentStr = null;
                    try {
                        intentStr = cursor.getString(INTENT_INDEX);
                        if (!TextUtils.isEmpty(intentStr)) {
                            intent = Intent.parseUri(intentStr, 0);
                        }
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Unable to parse intent: " + intentStr, e);
                    }
                    FavoriteItem item = new FavoriteItem();
                    int userId = cursor.getInt(USER_ID_INDEX);
                    item.mId = cursor.getInt(_ID_INDEX);
                    item.mIntent = intent;
                    item.mUserId = userId;
                    item.mProfileId = cursor.getInt(PROFILE_ID_INDEX);
                    item.mRestored = cursor.getInt(RESTORED);
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // A query exception returns whatever rows were read before it.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the row count for the selection, or -1 when there are no rows, the cursor is null,
     * or the query throws; the only caller tests for a positive count.
     */
    private static int checkStkInDataBase(Context context, Uri uri, String checkStkWhere) {
        int count = -1;
        Cursor toolsFolderItemCoursor = null;
        try {
            toolsFolderItemCoursor = context.getContentResolver().query(
                    uri, PROJECT, checkStkWhere, null, null);
            if (toolsFolderItemCoursor != null) {
                DebugLog.d(TAG, "checkContainStkIntent cursor count = " + toolsFolderItemCoursor.getCount());
                if (toolsFolderItemCoursor.getCount() > 0) {
                    count = toolsFolderItemCoursor.getCount();
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "checkContainStkIntent e  = " + e);
        } finally {
            IOUtils.closeSilently(toolsFolderItemCoursor);
        }
        return count;
    }

    /**
     * Finds the first folder row (itemType 3) whose title is the fixed tools literal beginning
     * with a non-breaking space; only id and screen are copied into the returned FolderInfo, and
     * any failure returns null.
     */
    private static FolderInfo getExistToolsFolder(Context context, Uri uri) {
        Cursor cr = null;
        try {
            String whereToolsFolder = "title='\u00a0Tools' AND itemType=3";
            cr = context.getContentResolver().query(uri, null, whereToolsFolder, null, null);
            if (cr != null && cr.moveToNext()) {
                int titleIndex = cr.getColumnIndex("title");
                DebugLog.i(TAG, "getExistToolsFolder  cursor title =" + cr.getString(titleIndex) + " cursor id = " + cr.getInt(cr.getColumnIndex("_id")));
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.id = cr.getInt(cr.getColumnIndex("_id"));
                folderInfo.screenId = cr.getInt(cr.getColumnIndex("screen"));
                return folderInfo;
            }
            return null;
        } catch (Exception e) {
            DebugLog.e(TAG, "getExistToolsFolder  e " + e);
            return null;
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * True if any row's component is in the STK package; rows with a null intent are ignored.
     */
    private static boolean isContainsStkDB(List<FavoriteItem> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FavoriteItem item = list.get(i);
                ComponentName cn = (item.mIntent != null) ? item.mIntent.getComponent() : null;
                if (cn != null && (TextUtils.equals("com.android.stk", cn.getPackageName())))
                    return true;
            }
        }
        return false;
    }

    /**
     * Re-enables four fixed STK launcher activity classes that are currently in the disabled
     * state, without killing the app; components in the default or enabled state are left alone.
     * Skipped on export builds and when the stored build string already equals Build.DISPLAY.
     */
    private static void setSTKComponentEnabled(Context context) {
        if (context == null) {
            DebugLog.e(TAG, "setSTKComponentEnabled context is null");
            return;
        }
        if (FeatureOption.isExp()) {
            DebugLog.i(TAG, "setSTKComponentEnabled is exp just return");
            return;
        }
        if (!hasOtaVersionUpdate(context)) {
            DebugLog.e(TAG, "setSTKComponentEnabled not ota just return");
            return;
        }
        PackageManager pm = context.getPackageManager();
        String[] stkClassPaths =
                {"com.android.stk.OppoStkLauncherActivity1",
                        "com.android.stk.OppoStkLauncherActivity2",
                        "com.android.stk.StkLauncherActivityI",
                        "com.android.stk.StkLauncherActivityII"};
        // Each component is handled in its own try, so a failure on one still lets the rest be
        // tried.
        for (String classPath : stkClassPaths) {
            try {
                ComponentName stkComponentName = new ComponentName("com.android.stk", classPath);
                if (pm.getComponentEnabledSetting(stkComponentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    pm.setComponentEnabledSetting(stkComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    DebugLog.i(TAG, "setComponentEnabled stkComponentName " + stkComponentName + "is enable");
                }
            } catch (Exception e) {
                DebugLog.i(TAG, "setComponentEnabled e " + e);
            }
        }
    }

    /**
     * Holder for one table row read through PROJECT; mId is the _id used in every update and
     * delete selection, and mRestored holds restore flags such as bit 2 checked in
     * deleteOrUpdateInvalidComponent.
     */
    private static final class FavoriteItem {
        int mId;
        Intent mIntent;
        int mUserId;
        int mProfileId;
        int mRestored;

        /**
         * Used only in log messages.
         */
        @Override
        public final String toString() {
            return "Id: " + mId + ", mUserId: " + mUserId + ", mIntent: " + mIntent
                    + ", mProfileId: " + mProfileId + ", mRestored : " + mRestored;
        }
    }

}
