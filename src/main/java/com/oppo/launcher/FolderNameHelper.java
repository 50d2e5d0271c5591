/*
 * Turns a stored folder title into the text shown to the user, and finds a recommended folder id
 * for an app. Titles that begin with the marker are ids, looked up by index in paired resource
 * arrays, with the system table checked first and the recommended table second. Other titles are
 * shown unchanged.
 */
package com.oppo.launcher;

import android.content.Context;
import android.text.TextUtils;

public class FolderNameHelper {
    /**
     * A non-breaking space prefix marks a title as a resource id rather than a name the user
     * typed.
     */
    public static final String FOLDER_TITLE_MARK = "\u00A0";

    /**
     * @description 获取文件夹展示的标题
     * @param title 文件夹标题
     * @return 系统或推荐文件夹默认名称，否则返回文件夹标题本身
     */
    public static String getDisplayName(Context context, CharSequence title) {
        Context mContext = context.getApplicationContext();

        // A null or empty title shows the default system folder name.
        if (TextUtils.isEmpty(title)) {
            return mContext.getResources().getString(R.string.sysfolder_default_folder_name);
        }

        String folderId = title.toString();
        if (!folderId.startsWith(FOLDER_TITLE_MARK)) {
            return folderId;
        }

        String[] sysFolderId = getSysFolderId(mContext);
        String[] sysFolderName = getSysFolderName(mContext);
        String[] recommendFolderId = getRecommendFolderId(mContext);
        String[] recommendFolderName = getRecommendFolderName(mContext);

        // Ids and names pair by index, so a table whose two arrays differ in length is skipped and
        // the lookup falls through.
        if (sysFolderId.length == sysFolderName.length) {
            for (int i = 0; i < sysFolderId.length; ++i) {
                if (folderId.equals(sysFolderId[i])) {
                    return sysFolderName[i];
                }
            }
        }

        if (recommendFolderId.length == recommendFolderName.length) {
            for (int i = 0; i < recommendFolderName.length; ++i) {
                if (folderId.equals(recommendFolderId[i])) {
                    return recommendFolderName[i];
                }
            }
        }
        // An unmatched marked id is returned as is, marker included.
        return folderId;
    }

    private static String[] getSysFolderId(Context context) {
        return context.getResources().getStringArray(R.array.system_folder_title);
    }

    private static String[] getSysFolderName(Context context) {
        return context.getResources().getStringArray(R.array.system_foldertitle_res);
    }

    private static String[] getRecommendFolderId(Context context) {
        return context.getResources().getStringArray(R.array.recommend_folder_title);
    }

    private static String[] getRecommendFolderName(Context context) {
        return context.getResources().getStringArray(R.array.recommend_foldertitle_res);
    }

    /**
     * @description 根据包名或类名查找推荐文件夹id名字
     */
    public static String getRecommendFolderName(Context context, String pkg, String cls) {
        // Returns the entry of the recommended id array, not its display name; an index of -1 or
        // one past the end gives null.
        int nameId = getRecommendFolderNameId(context, pkg, cls);

        String[] recommendNames = getRecommendFolderId(context);
        if (nameId >= 0 && nameId < recommendNames.length) {
            return recommendNames[nameId];
        }
        return null;
    }

    private static int getRecommendFolderNameId(Context context, String pkg, String cls) {
        final LauncherAssetManager lookupTool = LauncherAssetManager.getInstance(context);
        int nameId = lookupTool.getRecommendFolderNameId(pkg);
        // The package name is tried first, and the class name only when the package gives -1.
        if (-1 == nameId) {
            nameId = lookupTool.getRecommendFolderNameId(cls);
        }

        return nameId;
    }
}
