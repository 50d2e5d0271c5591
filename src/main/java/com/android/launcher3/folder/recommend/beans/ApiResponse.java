/*
 * Holds one message exchanged with the market: a result code, a message, a type tag, the request
 * timestamp it answers and an untyped result payload. Incoming text becomes an instance through
 * parseJson. Outgoing text is made by Builder, which derives the message from the code through
 * ApiConstant, and is then serialised by toJsonString. The result stays a plain Object so that the
 * bean parsers can read it through JsonHelper as an object, an array or a string.
 */
package com.android.launcher3.folder.recommend.beans;

import android.text.TextUtils;

import com.android.launcher3.folder.recommend.market.ApiConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {

    private static final String KEY_CODE = "code";

    private static final String KEY_MSG = "msg";

    private static final String KEY_TYPE = "type";

    private static final String KEY_REQ_ID = "reqTimestamp";

    private static final String KEY_RESULT = "result";

    int mCode;

    String mMsg;

    String mType;

    long mReqTimestamp;

    /**
     * Raw value of the "result" key, stored as org.json produced it, so it may be a JSONObject,
     * JSONArray, String, number or null.
     */
    Object mResult;

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getReqTimestamp() {
        return mReqTimestamp;
    }

    public void setReqTimestamp(long reqId) {
        mReqTimestamp = reqId;
    }

    public Object getResult() {
        return mResult;
    }

    public void setResult(Object result) {
        mResult = result;
    }

    /**
     * putOpt skips null values, so a null msg, type or result leaves its key out of the text,
     * while code and timestamp are always written.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(KEY_CODE, getCode());
            jsonObject.putOpt(KEY_MSG, getMsg());
            jsonObject.putOpt(KEY_TYPE, getType());
            jsonObject.putOpt(KEY_REQ_ID, getReqTimestamp());
            jsonObject.putOpt(KEY_RESULT, getResult());
        } catch (Throwable ignored) {
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "code=" + mCode +
                ", msg='" + mMsg + '\'' +
                ", type='" + mType + '\'' +
                ", reqTimestamp='" + mReqTimestamp + '\'' +
                ", result='" + mResult + '\'' +
                '}';
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Malformed text makes the JSONObject constructor throw, and the catch returns an instance
     * still at defaults: code 0, null msg and type, timestamp 0 and null result.
     * CallMarketImpl.onRemoteResponse then drops it because its type is empty.
     */
    public static ApiResponse parseJson(String json) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            JSONObject jsonObject = new JSONObject(json);
            apiResponse.setCode(jsonObject.optInt(KEY_CODE));
            apiResponse.setMsg(jsonObject.optString(KEY_MSG));
            apiResponse.setType(jsonObject.optString(KEY_TYPE));
            apiResponse.setReqTimestamp(jsonObject.optLong(KEY_REQ_ID));
            apiResponse.setResult(jsonObject.opt(KEY_RESULT));
        } catch (Throwable ignored) {
        }
        return apiResponse;
    }

    /**
     * Has no message setter because build derives the message from the code.
     */
    public static class Builder {

        private int mCode;

        private long mReqTimestamp;

        private String mType;

        private Object mResult;

        public Builder setCode(int code) {
            mCode = code;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setReqTimestamp(long reqId) {
            mReqTimestamp = reqId;
            return this;
        }

        public Builder setJsonArrayResult(JSONArray result) {
            mResult = result;
            return this;
        }

        public Builder setJsonObjectResult(JSONObject result) {
            mResult = result;
            return this;
        }

        public String buildJsonString() {
            ApiResponse response = build();
            return response.toJsonString();
        }

        public ApiResponse build() {
            ApiResponse response = new ApiResponse();
            response.setCode(mCode);
            // A code with no entry in ApiConstant's table becomes ResponseCode.UNKNOWN, and the
            // original number moves into the message. For example, setCode(404) gives code
            // Integer.MIN_VALUE and msg "unknown error code: 404". A builder whose code was never
            // set has code 0 and takes the same path.
            if (TextUtils.isEmpty(ApiConstant.getResponseMsgByCode(mCode))) {
                response.setCode(ApiConstant.ResponseCode.UNKNOWN);
                response.setMsg(ApiConstant.ResponseCode.STR_UNKNOWN_ERROR + mCode);
            } else {
                response.setMsg(ApiConstant.getResponseMsgByCode(mCode));
            }
            // A built response never has a null type, so toJsonString always emits the type key.
            response.setType(mType == null ? "" : mType);
            response.setReqTimestamp(mReqTimestamp);
            response.setResult(mResult);
            return response;
        }
    }

}
