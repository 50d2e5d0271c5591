/*
 * Turns an untyped JSON value, such as ApiResponse's result, into a JSON object or array,
 * accepting either the parsed instance or its text form.
 */
package com.android.launcher3.folder.recommend.beans;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Returns the same instance for a JSONObject and parses non-empty text. Anything else (null,
     * "", invalid text, or another type such as a JSONArray) gives a new empty object, so the
     * method never returns null.
     */
    public static JSONObject toJsonObject(Object object) {
        JSONObject jsonObject = null;
        if (object instanceof JSONObject) {
            jsonObject = (JSONObject) object;
        } else if (object instanceof String) {
            String json = (String) object;
            if (!TextUtils.isEmpty(json)) {
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException ignored) {
                }
            }
        }
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

    /**
     * Follows the same rules with arrays, so a JSONObject or object text yields an empty array.
     */
    public static JSONArray toJsonArray(Object object) {
        JSONArray jsonArray = null;
        if (object instanceof JSONArray) {
            jsonArray = (JSONArray) object;
        } else if (object instanceof String) {
            String json = (String) object;
            if (!TextUtils.isEmpty(json)) {
                try {
                    jsonArray = new JSONArray(json);
                } catch (JSONException ignored) {
                }
            }
        }
        return jsonArray == null ? new JSONArray() : jsonArray;
    }
}
