/*
 * Pairs an app package with its list position and converts it to and from the {"pos", "pkg"} JSON
 * shape used in stat requests. CallMarketImpl builds these for click and exposure reports through
 * toJson and toJsonArray, and createAppStatBeanList reads them back from a JSON array.
 */
package com.android.launcher3.folder.recommend.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStatBean {

    private static final String KEY_POS = "pos";

    private static final String KEY_PKG = "pkg";

    private int mPos;

    private String mPkg;

    public AppStatBean(String pkg, int pos) {
        this.mPkg = pkg;
        this.mPos = pos;
    }

    public AppStatBean() {
    }

    public int getPos() {
        return mPos;
    }

    public void setPos(int pos) {
        mPos = pos;
    }

    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String pkgName) {
        mPkg = pkgName;
    }

    /**
     * putOpt leaves pkg out when it is null, and pos is always written, as 0 if it was never set.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_POS, getPos());
            jsonObject.putOpt(KEY_PKG, getPkg());
        } catch (Throwable ignored) {
        }
        return jsonObject;
    }

    public static JSONArray toJsonArray(List<AppStatBean> appStats) {
        JSONArray jsonArray = new JSONArray();
        for (AppStatBean appStat : appStats) {
            jsonArray.put(appStat.toJson());
        }
        return jsonArray;
    }

    public static AppStatBean createAppStatBean(JSONObject jsonObject) {
        AppStatBean appStatBean = new AppStatBean();
        appStatBean.setPkg(jsonObject.optString(KEY_PKG));
        appStatBean.setPos(jsonObject.optInt(KEY_POS));
        return appStatBean;
    }

    /**
     * An element that is neither a JSON object nor JSON text becomes an empty object through
     * JsonHelper, which gives a bean with pkg "" and pos 0. The list therefore always has the
     * array's length.
     */
    public static List<AppStatBean> createAppStatBeanList(JSONArray jsonArray) {
        List<AppStatBean> appStatBeans = new ArrayList<>();
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject jsonObject = JsonHelper.toJsonObject(jsonArray.opt(i));
            AppStatBean appStatBean = createAppStatBean(jsonObject);
            appStatBeans.add(appStatBean);
        }
        return appStatBeans;
    }

}
