/*
 * Carries the package selected when the recommended apps change. parseJson reads it from a
 * recommendAppInfoChanged reply, which CallMarketImpl forwards to
 * FooterController.scanToWhichPosition, and toJson builds the same shape.
 */
package com.android.launcher3.folder.recommend.beans;

import org.json.JSONObject;

public class RecommendAppsChangedBean {

    private static final String KEY_SELECT_PKG = "selectPkg";

    private String mSelectPkg;

    public String getSelectPkg() {
        return mSelectPkg;
    }

    public void setSelectPkg(String selectPkg) {
        mSelectPkg = selectPkg;
    }

    public static JSONObject toJson(String selectPkg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_SELECT_PKG, selectPkg);
        } catch (Throwable ignored) {
        }
        return jsonObject;
    }

    /**
     * A missing key or an unusable result gives selectPkg "", and the bean itself is never null.
     */
    public static RecommendAppsChangedBean parseJson(ApiResponse response) {
        Object result = response.getResult();
        RecommendAppsChangedBean bean = new RecommendAppsChangedBean();
        try {
            JSONObject jsonObject = JsonHelper.toJsonObject(result);
            bean.setSelectPkg(jsonObject.optString(KEY_SELECT_PKG));
        } catch (Throwable ignored) {
        }
        return bean;
    }
}
