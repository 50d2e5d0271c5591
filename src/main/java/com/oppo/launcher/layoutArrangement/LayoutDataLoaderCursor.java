/*
 * Reads launcher item rows from a database cursor and turns the current row into model objects:
 * shortcuts, folder fields or app widgets. Column positions are resolved once in the constructor.
 * moveToNext caches the row's id, item type, container, user and restore flags in fields, and the
 * builders combine these with columns read on demand. Callers advance with moveToNext and then
 * call the builder that matches mItemType; each builder fills position data through a shared
 * helper.
 */
package com.oppo.launcher.layoutArrangement;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Point;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.DebugLog;

import java.net.URISyntaxException;
import java.util.Map;

/**
 * Wraps the cursor rather than copying it, so every getter reads the wrapped cursor's current row.
 */
public class LayoutDataLoaderCursor extends CursorWrapper {
    private static final String TAG = "LayoutDataLoaderCursor";

    /**
     * Cached by moveToNext for the current row; read these only after a successful moveToNext.
     */
    public int mId;
    public int mItemType;
    public UserHandle mUser;
    public int mUserId;
    public final LongSparseArray<UserHandle> allUsers = new LongSparseArray<>();
    private final int mIdIndex;
    private final int mTitleIndex;
    private final int mIntentIndex;
    private final int mContainerIndex;
    private final int mScreenIndex;
    private final int mCellXIndex;
    private final int mCellYIndex;
    private final int mSpanXIndex;
    private final int mSpanYIndex;
    private final int mItemTypeIndex;
    private int mAppWidgetIdIndex = -1;
    private final int mIconPackageIndex;
    private final int mIconResourceIndex;
    private final int mAppWidgetProviderIndex;
    private final int mRestoredIndex;
    private final int mProfileIdIndex;
    private final int mUserIdIndex;
    private final int mRankIndex;
    private final int mOptionsIndex;
    private int mRestoreFlag;
    private int mContainer;
    private final Context mContext;

    /**
     * Resolves every required column up front; getColumnIndexOrThrow throws
     * IllegalArgumentException if any is missing, so a cursor without, for example, the rank or
     * options column cannot be wrapped.
     */
    public LayoutDataLoaderCursor(Cursor c, Context context) {
        super(c);
        mContext = context;
        mIdIndex = c.getColumnIndexOrThrow("_id");
        mTitleIndex = c.getColumnIndexOrThrow("title");
        mIntentIndex = c.getColumnIndexOrThrow("intent");
        mContainerIndex = c.getColumnIndexOrThrow("container");
        mScreenIndex = c.getColumnIndexOrThrow("screen");
        mCellXIndex = c.getColumnIndexOrThrow("cellX");
        mCellYIndex = c.getColumnIndexOrThrow("cellY");
        mSpanXIndex = c.getColumnIndexOrThrow("spanX");
        mSpanYIndex = c.getColumnIndexOrThrow("spanY");
        mItemTypeIndex = c.getColumnIndexOrThrow("itemType");
        mAppWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
        mIconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
        mIconResourceIndex = c.getColumnIndexOrThrow("iconResource");
        mAppWidgetProviderIndex = c.getColumnIndexOrThrow("appWidgetProvider");
        mRestoredIndex = c.getColumnIndexOrThrow("restored");

        mProfileIdIndex = c.getColumnIndexOrThrow("profileId");

        mUserIdIndex = c.getColumnIndexOrThrow("user_id");
        mRankIndex = c.getColumnIndexOrThrow("rank");
        mOptionsIndex = c.getColumnIndexOrThrow("options");

    }

    /**
     * Only this move refreshes the cached fields, so other positioning calls such as moveToFirst
     * leave them describing an earlier row. At the end of the cursor nothing is updated and false
     * is returned.
     */
    @Override
    public boolean moveToNext() {
        boolean moved = super.moveToNext();
        if (moved) {
            mItemType = getInt(mItemTypeIndex);
            mContainer = getInt(mContainerIndex);
            mId = getInt(mIdIndex);

            // The profile id is read as an int and widened to long, then looked up together with
            // the user id.
            final long profileId = getInt(mProfileIdIndex);
            mUserId = getInt(mUserIdIndex);
            mUser = getUserHandle(profileId, mUserId);
            mRestoreFlag = getInt(mRestoredIndex);
        }
        return moved;
    }

    /**
     * Resolves the row's user through the shared UserCache instance for this context.
     */
    private UserHandle getUserHandle(long profileId, int userId) {
        UserHandle user = UserCache.INSTANCE.get(mContext).getUserHandler(profileId, userId);
        return user;
    }

    /**
     * Returns null for a null or empty intent string and also when the string is not a valid
     * intent URI; the parse error is logged, not thrown.
     */
    public Intent parseIntent() {
        String intentDescription = getString(mIntentIndex);
        Intent intent;

        try {
            if (!TextUtils.isEmpty(intentDescription)) {
                intent = Intent.parseUri(intentDescription, 0);
                return intent;
            } else {
                return null;
            }
        } catch (URISyntaxException e) {
            DebugLog.e(TAG, "Error parsing Intent");
        }
        return null;
    }

    /**
     * Builds a shortcut from the current row; itemType comes from the argument, not the cached
     * column. An icon resource is attached when either its package or its resource name is
     * non-empty, and the other keeps the value read, which may be null.
     */
    public WorkspaceItemInfo getShortCutInfo(int itemType) {
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.title = getTitle();
        info.itemType = itemType;
        info.user = mUser;
        info.intent = parseIntent();

        String iconPackage = getString(mIconPackageIndex);
        String iconResource = getString(mIconResourceIndex);
        if (!TextUtils.isEmpty(iconPackage) || !TextUtils.isEmpty(iconResource)) {
            info.iconResource = new Intent.ShortcutIconResource();
            info.iconResource.packageName = iconPackage;
            info.iconResource.resourceName = iconResource;
        }
        // The raw restored bits become the item status unchanged.
        info.status = mRestoreFlag;
        info.rank = getInt(mRankIndex);
        applyCommonProperties(info);
        return info;
    }

    /**
     * Copies the row's title, options and position onto an existing folder; folders are always
     * sized 1×1 whatever the row's spans. A null folder is logged and ignored.
     */
    public void updateFolderInfo(FolderInfo folder) {
        if (folder == null) {
            DebugLog.w(TAG, "updateFolderInfo, folder is null!");
            return;
        }
        folder.title = getTitle();
        folder.spanX = 1;
        folder.spanY = 1;
        folder.options = getInt(mOptionsIndex);
        applyCommonProperties(folder);
    }

    /**
     * Builds widget info from the current row. It returns null when the saved provider string is
     * empty or unparsable, or when the provider is not valid and the row is neither item type 99
     * nor carrying restore bit 2. A valid provider must also convert to launcher provider info
     * with the same component.
     */
    public LauncherAppWidgetInfo getAppWidgetInfo(Map<ComponentKey, AppWidgetProviderInfo> componentKeyMap) {
        boolean customWidget = mItemType == 99;
        final int appWidgetId = getInt(mAppWidgetIdIndex);
        String savedProvider = getString(mAppWidgetProviderIndex);
        if (TextUtils.isEmpty(savedProvider)) {
            DebugLog.w(TAG, "getAppWidgetInfo savedProvider is empty!" + " appWidgetId = " + appWidgetId + " id = " + mId);
            return null;
        }
        final ComponentName component = ComponentName.unflattenFromString(savedProvider);
        if (component == null) {
            DebugLog.w(TAG, "unflatten component name error!" + " appWidgetId = " + appWidgetId + " appWidgetProviderInfo = "
                    + savedProvider);
            return null;
        }
        // Checks bit 2 of the cached restored value.
        boolean restoredNotSet = !hasRestoreFlag(2);
        final AppWidgetProviderInfo appWidgetProviderInfo = componentKeyMap
                .get(new ComponentKey(component, mUser));
        boolean valid = LoaderTask.isValidProvider(appWidgetProviderInfo);

        LauncherAppWidgetInfo appWidgetInfo;

        if (!customWidget && restoredNotSet && !valid) {
            DebugLog.w(TAG, "Deleting widget that isn't installed anymore: " + appWidgetProviderInfo);
            return null;
        }
        if (valid) {
            appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, appWidgetProviderInfo.provider);
            LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo
                    .fromProviderInfo(mContext, appWidgetProviderInfo);
            if (launcherAppWidgetProviderInfo == null) {
                DebugLog.w(TAG, "getAppWidgetInfo,  launcherAppWidgetProviderInfo is null!"
                        + " appWidgetId = " + appWidgetId + " savedProvider = " + savedProvider);
                return null;
            }
            // The resolved provider info must match the saved provider
            ComponentName currentComponentName = launcherAppWidgetProviderInfo.getComponent();
            if (appWidgetProviderInfo.provider.equals(currentComponentName)) {
                // The minimum span is capped at the span stored in the row, so a 2×2 row keeps a
                // minimum span of at most 2 even if the provider declares more.
                appWidgetInfo.minSpanX = Math.min(launcherAppWidgetProviderInfo.minSpanX,
                        getInt(mSpanXIndex));
                appWidgetInfo.minSpanY = Math.min(launcherAppWidgetProviderInfo.minSpanY,
                        getInt(mSpanYIndex));
                appWidgetInfo.minWidth = launcherAppWidgetProviderInfo.minWidth;
                appWidgetInfo.minHeight = launcherAppWidgetProviderInfo.minHeight;
                appWidgetInfo.providerInfo = launcherAppWidgetProviderInfo;
            } else {
                DebugLog.w(TAG, "getAppWidgetInfo, saved appWidgetProviderInfo can not match widget id! appWidgetId = "
                        + appWidgetId + " savedProvider = " + savedProvider + ", widgetProvider = " + currentComponentName);
                return null;
            }
        } else {
            // Without a valid provider, the widget keeps the saved component and uses its stored
            // span as the minimum span.
            appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, component);

            appWidgetInfo.minSpanX = getInt(mSpanXIndex);
            appWidgetInfo.minSpanY = getInt(mSpanYIndex);
            InvariantDeviceProfile inv = LauncherAppState.getIDP(mContext);
            inv.landscapeProfile.getCellSize();
            // Minimum size is the portrait cell size times the span, truncated to int: cells of
            // 200×240 with span 2×1 give 400×240.
            final Point sPortraitCellLayoutSizeInPixels = inv.portraitProfile.getCellSize();
            final float cellLayoutWidth = sPortraitCellLayoutSizeInPixels.x;
            final float cellLayoutHeight = sPortraitCellLayoutSizeInPixels.y;
            appWidgetInfo.minWidth = (int) (cellLayoutWidth * appWidgetInfo.minSpanX);
            appWidgetInfo.minHeight = (int) (cellLayoutHeight * appWidgetInfo.minSpanY);
        }
        // Position comes from the helper, while the final span always comes from the row, even
        // when the minimum span was capped.
        applyCommonProperties(appWidgetInfo);
        appWidgetInfo.spanX = getInt(mSpanXIndex);
        appWidgetInfo.spanY = getInt(mSpanYIndex);

        appWidgetInfo.restoreStatus = mRestoreFlag;
        appWidgetInfo.user = mUser;
        return appWidgetInfo;
    }

    /**
     * Shared by all builders: id and container come from the moveToNext cache, while screen and
     * cell coordinates come straight from the current row.
     */
    private void applyCommonProperties(ItemInfo itemInfo) {
        itemInfo.id = mId;
        itemInfo.container = mContainer;
        itemInfo.screenId = getInt(mScreenIndex);
        itemInfo.cellX = getInt(mCellXIndex);
        itemInfo.cellY = getInt(mCellYIndex);
    }

    /**
     * Null or empty titles become an empty string; others are trimmed with Utilities.trim.
     */
    private String getTitle() {
        String mTitle = getString(mTitleIndex);
        return TextUtils.isEmpty(mTitle) ? "" : Utilities.trim(mTitle);
    }

    /**
     * True when any bit of flag is set in the cached restored value of the current row.
     */
    public boolean hasRestoreFlag(int flag) {
        return (mRestoreFlag & flag) != 0;
    }

    /**
     * Debug dump of the current row that mixes cached fields with fresh column reads; it does not
     * move the cursor.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\t[App Info:").append(" _id: ").append(mId).append(", title: ").append(getTitle())
                .append(", intent: ").append(getString(mIntentIndex)).append(", container: ").append(mContainer)
                .append(", screen: ").append(getInt(mScreenIndex)).append(", cellX: ").append(getInt(mCellXIndex))
                .append(", cellY: ").append(getInt(mCellYIndex)).append(", spanX: ").append(getInt(mSpanXIndex))
                .append(", spanY: ").append(getInt(mSpanYIndex)).append(", itemType: ").append(mItemType)
                .append(", appWidgetId: ").append(getInt(mAppWidgetIdIndex)).append(", iconPackage: ")
                .append(getString(mIconPackageIndex)).append(", iconResource: ").append(getString(mIconResourceIndex))
                .append(", appWidgetProvider: ").append(getString(mAppWidgetProviderIndex)).append(", restored: ")
                .append(mRestoreFlag).append(", user: ").append(mUser).append("rank: ").append(getInt(mRankIndex))
                .append(", options: ").append(getInt(mOptionsIndex)).append(", user_id: ").append(mUserId)
                .append(", ]");

        return builder.toString();
    }
}
