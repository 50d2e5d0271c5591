/*
 * Describes one recommended app: its id, package, display name, icon URL and jump URL, plus fields
 * the launcher fills later. parseJson turns the result array of an ApiResponse into a list of
 * these beans, which CallMarketImpl hands to FooterController.setData.
 */
package com.android.launcher3.folder.recommend.beans;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBean {

    private static final String KEY_APP_ID = "appId";

    private static final String KEY_PKG_NAME = "pkgName";

    private static final String KEY_APP_NAME = "appName";

    private static final String KEY_ICON_URI = "iconUri";

    private static final String KEY_JUMP_ULR = "jumpUrl";

    private static final String KEY_RECOMMEND_APPS_LIST = "recommendAppsList";

    private static final String KEY_STAT_MAP = "statMap";

    private long mAppId;

    private String mPkgName;

    private String mAppName;

    private String mIconUrl;

    private String mJumpUrl;

    /**
     * parseJson never fills this map, the download flag or the drawable, so they stay null or
     * false until their setters are called.
     */
    private HashMap<String, String> mStatMap;

    private boolean mDownloaded;

    private Drawable mDrawable;

    public long getAppId() {
        return mAppId;
    }

    public void setAppId(long appId) {
        mAppId = appId;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }

    public HashMap<String, String> getStatMap() {
        return mStatMap;
    }

    public void setStatMap(HashMap<String, String> statMap) {
        mStatMap = statMap;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * The result may be a JSONArray or JSON text, and anything else gives an empty array and so an
     * empty list. If any element is not an object, getJSONObject throws and the whole call returns
     * null instead of a partial list, so callers can receive a list, an empty list or null.
     */
    public static List<DataBean> parseJson(ApiResponse response) {
        Object result = response.getResult();
        try {
            JSONArray jsonArray = JsonHelper.toJsonArray(result);
            List<DataBean> dataBeans = new ArrayList<>();
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DataBean dataBean = new DataBean();
                // Missing keys give 0 for the id and "" for the strings, never null.
                dataBean.setAppId(jsonObject.optLong(KEY_APP_ID));
                dataBean.setAppName(jsonObject.optString(KEY_APP_NAME));
                dataBean.setPkgName(jsonObject.optString(KEY_PKG_NAME));
                dataBean.setIconUrl(jsonObject.optString(KEY_ICON_URI));
                dataBean.setJumpUrl(jsonObject.optString(KEY_JUMP_ULR));
                dataBeans.add(dataBean);
            }
            return dataBeans;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Prints only package, name and drawable, leaving out the id and the URLs.
     */
    @Override
    public String toString() {
        return "DataBean{" +
                "pkgName='" + mPkgName + '\'' +
                ", appName='" + mAppName + '\'' +
                ", mDrawable=" + mDrawable +
                '}';
    }

}
