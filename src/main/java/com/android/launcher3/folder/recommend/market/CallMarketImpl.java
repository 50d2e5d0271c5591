/*
 * Builds the JSON request strings sent to the market and routes its JSON replies to the
 * FooterController. A request is an object with a uri key and, when it has arguments, a param key
 * whose value is a nested object serialised as a string. getRecommendDataUri stamps each request
 * with a fresh timestamp kept in mCurrentTimeStamp, and icon and app-data replies carrying a
 * different reqTimestamp are dropped. The controller must be set before app-data, register or
 * change replies arrive, because those paths call it directly.
 */
package com.android.launcher3.folder.recommend.market;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.folder.recommend.FooterController;
import com.android.launcher3.folder.recommend.SwitchManageHelper;
import com.android.launcher3.folder.recommend.beans.ApiResponse;
import com.android.launcher3.folder.recommend.beans.AppStatBean;
import com.android.launcher3.folder.recommend.beans.DataBean;
import com.android.launcher3.folder.recommend.beans.IconUrlBean;
import com.android.launcher3.folder.recommend.beans.RecommendAppsChangedBean;
import com.android.launcher3.folder.recommend.market.ApiConstant.Key;
import com.oppo.launcher.DebugLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMarketImpl implements CallMarket{

    private static final String TAG = "CallMarketImpl";

    private static final boolean DEBUG_JSON = true;

    private FooterController mFootController;

    /**
     * Timestamp of the latest recommend-data request, volatile so that a write in
     * getRecommendDataUri or setCurrentTimeStamp is visible to whichever thread runs
     * onRemoteResponse.
     */
    private volatile long mCurrentTimeStamp;

    @Override
    public void setFootController(FooterController footController) {
        mFootController = footController;
    }

    @Override
    public String getRecommendDataUri() throws JSONException {
        JSONObject param = new JSONObject();
        param.putOpt(Key.URI, ApiConstant.Uri.GET_RECOMMEND_APPS);
        // Stored before the request text is returned, so replies are compared against this
        // request's value.
        mCurrentTimeStamp = SystemClock.elapsedRealtimeNanos();
        param.putOpt(Key.REQ_TIMESTAMP, mCurrentTimeStamp);
        // Without a controller the request has no param key and so no biz_type.
        if (mFootController != null) {
            JSONObject arg = new JSONObject();
            arg.putOpt(Key.PARAM_BIZ_TYPE, mFootController.getRecommendId());
            param.putOpt(Key.PARAM, arg.toString());
        }
        return param.toString();
    }

    @Override
    public void onRemoteResponse(String result) {
        ApiResponse response = ApiResponse.parseJson(result);
        String type = response.getType();
        // Unparseable text leaves the type null in ApiResponse.parseJson, so such a reply is
        // dropped here along with any reply that has no type.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        DebugLog.d(TAG, "onRemoteResponse type = " + type);
        switch (type) {
            case ApiConstant.ResponseType.ICON_URI:
                // An icon reply to an older request carries a different timestamp and is ignored.
                if (response.getReqTimestamp() == mCurrentTimeStamp) {
                    if (mFootController != null) {
                        mFootController.handleAppIconUri(IconUrlBean.parseJson(response));
                    }
                }
                break;
            case ApiConstant.ResponseType.APP_DATA:
            // A reply to registerRecommendAppsCallback carries that URI as its type and shares the
            // code handling of app-data replies.
            case ApiConstant.Uri.REGISTER_RECOMMEND_APPS_CALLBACK:
                preHandleAppDataResponse(response);
                break;
            case ApiConstant.ResponseType.RECOMMEND_APP_INFO_CHANGED:
                RecommendAppsChangedBean bean = RecommendAppsChangedBean.parseJson(response);
                mFootController.scanToWhichPosition(bean);
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the reply code. With OK, app data matching the current timestamp goes to setData,
     * and a register reply marks the callback as registered. Switch-closed and permission-denied
     * turn off the app-store pre-enable flag and mark registration failed. The two network codes
     * notify that there is no connection, and any other code is only logged; codes arrive as sent,
     * since the Builder never normalised them.
     */
    private void preHandleAppDataResponse(ApiResponse response) {
        DebugLog.d(TAG, "preHandleAppDataResponse " + " code = " + response.getCode() + ", type = " + response.getType());
        switch (response.getCode()) {
            case ApiConstant.ResponseCode.OK:
                if (TextUtils.equals(ApiConstant.ResponseType.APP_DATA, response.getType())) {
                    if (response.getReqTimestamp() != mCurrentTimeStamp) {
                        DebugLog.d(TAG, "Timestamp is not match, mCurrentTimeStamp = " + mCurrentTimeStamp + ", but timestamp of response is = " + response.getReqTimestamp());
                        return;
                    }
                    // DataBean.parseJson may give null or an empty list, and either is passed on
                    // unchanged.
                    mFootController.setData(DataBean.parseJson(response));
                } else if (TextUtils.equals(ApiConstant.Uri.REGISTER_RECOMMEND_APPS_CALLBACK, response.getType())) {
                    mFootController.setCallbackRegisterSuccess();
                }
                break;
            case ApiConstant.ResponseCode.USER_SWITCH_CLOSE:
            case ApiConstant.ResponseCode.USER_PERMISSION_DENIED:
                SwitchManageHelper.getInstance(mFootController.getContext()).setAppStorePreEnable(false);
                mFootController.setCallbackRegisterFailed();
                break;
            case ApiConstant.ResponseCode.NO_NETWORK:
            case ApiConstant.ResponseCode.NETWORK_ERROR:
                mFootController.notifyNoConnection();
                break;
            default:
                DebugLog.d(TAG, "preHandleAppDataResponse no catch the response code: " + response.getCode());
        }
    }

    @Override
    public String getRegisterCallbackUri() throws JSONException {
        JSONObject registerKey = new JSONObject();
        registerKey.putOpt(Key.URI, ApiConstant.Uri.REGISTER_RECOMMEND_APPS_CALLBACK);
        return registerKey.toString();
    }

    @Override
    public String getNotifyFolderHideUri() throws JSONException {
        JSONObject message = new JSONObject();
        message.putOpt(Key.URI, ApiConstant.Uri.NOTIFY_DESKTOP_FOLDER_HIDE);
        return message.toString();
    }

    @Override
    public String getClickAppsStatUri(Pair<Integer, DataBean> pair) throws JSONException {
        AppStatBean appStat = new AppStatBean();
        appStat.setPkg(pair.second.getPkgName());
        appStat.setPos(pair.first);
        JSONObject statInfo = new JSONObject();
        statInfo.putOpt(Key.URI, ApiConstant.Uri.DO_RECOMMEND_APPS_STAT);
        JSONObject arg = new JSONObject();
        arg.putOpt(Key.STAT_TYPE, ApiConstant.StatType.CLICK);
        arg.putOpt(Key.STAT_INFO, appStat.toJson());
        // Stored as a string rather than an object, matching the param encoding of the other
        // requests.
        statInfo.putOpt(Key.PARAM, arg.toString());
        return statInfo.toString();
    }

    @Override
    public String getAppsExposureArg(List<AppStatBean> appStatList) throws JSONException {
        JSONObject message = new JSONObject();
        message.putOpt(Key.URI, ApiConstant.Uri.DO_RECOMMEND_APPS_STAT);
        JSONObject arg = new JSONObject();
        arg.put(Key.STAT_TYPE, ApiConstant.StatType.EXPOSURE);
        arg.put(Key.STAT_INFO_ARRAY, AppStatBean.toJsonArray(appStatList));
        message.putOpt(Key.PARAM, arg.toString());
        String result = message.toString();
        Log.d(TAG, "getAppsExposureArg: result = " + result);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void setCurrentTimeStamp(long currentTimeStamp) {
        mCurrentTimeStamp = currentTimeStamp;
    }
}
