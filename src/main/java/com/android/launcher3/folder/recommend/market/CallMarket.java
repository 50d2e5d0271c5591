/*
 * Defines how the folder footer talks to the market: methods that build JSON request strings, a
 * handler for the JSON text that comes back, and setters for the footer controller and for the
 * timestamp used to match replies to requests.
 */
package com.android.launcher3.folder.recommend.market;

import android.util.Pair;

import com.android.launcher3.folder.recommend.FooterController;
import com.android.launcher3.folder.recommend.beans.AppStatBean;
import com.android.launcher3.folder.recommend.beans.DataBean;

import java.util.List;

import org.json.JSONException;

public interface CallMarket {

    void setFootController(FooterController controller);

    String getRecommendDataUri() throws JSONException;

    void onRemoteResponse(String result) throws JSONException;

    String getRegisterCallbackUri() throws JSONException;

    String getNotifyFolderHideUri() throws JSONException;

    String getClickAppsStatUri(Pair<Integer, DataBean> pair) throws JSONException;

    String getAppsExposureArg(List<AppStatBean> appStatBeans) throws JSONException;

    void setCurrentTimeStamp(long nanoTime);

}
