/*
 * Carries a package name and its icon URI. toJson builds that JSON shape, and parseJson reads an
 * icon-URI reply, which CallMarketImpl passes to FooterController.handleAppIconUri.
 */
package com.android.launcher3.folder.recommend.beans;

import org.json.JSONObject;

public class IconUrlBean {

    private static final String KEY_PKG = "pkg";

    private static final String KEY_ICON_URI = "iconUri";

    private String mPkg;

    private String mIconUri;

    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public void setIconUri(String iconUri) {
        mIconUri = iconUri;
    }

    /**
     * putOpt leaves out null arguments, so a null package gives an object with no pkg key.
     */
    public static JSONObject toJson(String pkg, String icpnUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_PKG, pkg);
            jsonObject.putOpt(KEY_ICON_URI, icpnUrl);
        } catch (Throwable ignored) {
        }
        return jsonObject;
    }

    /**
     * Never returns null: a result that is neither an object nor JSON text yields a bean with both
     * fields set to "".
     */
    public static IconUrlBean parseJson(ApiResponse response) {
        Object result = response.getResult();
        IconUrlBean bean = new IconUrlBean();
        try {
            JSONObject jsonObject = JsonHelper.toJsonObject(result);
            bean.setPkg(jsonObject.optString(KEY_PKG));
            bean.setIconUri(jsonObject.optString(KEY_ICON_URI));
        } catch (Throwable ignored) {
        }
        return bean;
    }


}
