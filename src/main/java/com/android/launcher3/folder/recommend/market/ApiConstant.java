/*
 * Gathers the keys, URI names, response types, stat types and result codes shared by the market
 * request and reply code. The static map gives each known code a text name. getResponseMsgByCode
 * is how ApiResponse.Builder tells known codes from unknown ones, so a new ResponseCode constant
 * needs a matching map entry, or built responses will report it as unknown.
 */
package com.android.launcher3.folder.recommend.market;

import java.util.HashMap;
import java.util.Map;

public final class ApiConstant {

    /**
     * Filled once in the static block, with entries mirroring the ResponseCode values except
     * UNKNOWN, which has none.
     */
    private static final Map<Integer, String> sResponseCodeMsgMap = new HashMap<Integer, String>();
    static {
        sResponseCodeMsgMap.put(200, "OK");
        sResponseCodeMsgMap.put(-1, "NO_NETWORK");
        sResponseCodeMsgMap.put(-101, "NETWORK_ERROR");
        sResponseCodeMsgMap.put(-102, "USER_PERMISSION_DENIED");
        sResponseCodeMsgMap.put(-103, "USER_SWITCH_CLOSE");

        sResponseCodeMsgMap.put(-200, "INTERFACE_NOT_EXIST");
        sResponseCodeMsgMap.put(-201, "INTERFACE_PERMISSION_DENIED");
        sResponseCodeMsgMap.put(-202, "INVALID_PARAM");

        sResponseCodeMsgMap.put(-300, "FILE_ERROR");
    }

    public static String getResponseMsgByCode(int code) {
        String msg = sResponseCodeMsgMap.get(code);
        // An unmapped code gives "" instead of null, and the Builder tests for that with
        // TextUtils.isEmpty.
        return msg == null ? "" : msg;
    }

    public static class ResponseCode {
        public static final int OK = 200;

        public static final int NO_NETWORK = -1;

        public static final int NETWORK_ERROR = -101;

        public static final int USER_PERMISSION_DENIED = -102;

        public static final int USER_SWITCH_CLOSE = -103;

        public static final int INTERFACE_NOT_EXIST = -200;

        public static final int INTERFACE_PERMISSION_DENIED = -201;

        public static final int INVALID_PARAM = -202;

        public static final int FILE_ERROR = -300;

        /**
         * Marks codes missing from the map. Building a response with this value itself yields msg
         * "unknown error code: -2147483648", because it has no map entry either.
         */
        public static final int UNKNOWN = Integer.MIN_VALUE;

        public static final String STR_UNKNOWN_ERROR = "unknown error code: ";
    }

    /**
     * JSON keys of outgoing requests, where param holds a nested JSON object encoded as a string.
     */
    public static class Key {
        public static final String URI = "uri";
        public static final String REQ_TIMESTAMP = "reqTimestamp";
        public static final String STAT_TYPE = "statType";
        public static final String STAT_INFO = "statInfo";
        public static final String STAT_INFO_ARRAY = "statInfoArray";
        public static final String PARAM = "param";
        public static final String PARAM_BIZ_TYPE = "biz_type";
    }

    public static class RegisterKey {
        public static final String RECOMMEND_APPS_CALLBACK = "RecommendAppsCallback";
    }

    /**
     * Values for the uri key. registerRecommendAppsCallback also comes back as the type of its
     * reply.
     */
    public static class Uri {
        public static final String GET_RECOMMEND_APPS = "getRecommendApps";
        public static final String NOTIFY_DESKTOP_FOLDER_HIDE = "notifyDesktopFolderHide";
        public static final String DO_RECOMMEND_APPS_STAT = "doRecommendAppsStat";
        public static final String REGISTER_RECOMMEND_APPS_CALLBACK = "registerRecommendAppsCallback";
        public static final String UNREGISTER_RECOMMEND_APPS_CALLBACK = "unregisterRecommendAppsCallback";
    }

    /**
     * Values of a reply's type field that CallMarketImpl dispatches on.
     */
    public static class ResponseType {
        public static final String ICON_URI = "iconUri";
        public static final String APP_DATA = "appDataList";
        public static final String RECOMMEND_APP_INFO_CHANGED = "recommendAppInfoChanged";
    }

    public static class StatType {
        public static final String EXPOSURE = "exposure";
        public static final String CLICK = "click";
    }

}
