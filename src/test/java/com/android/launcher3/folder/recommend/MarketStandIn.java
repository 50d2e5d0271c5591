/*
 * Registers a service under the store's package with an intent filter for the external API action,
 * and makes a bind with that action return this engine. request parses each JSON request, keeps
 * it, and answers by its uri. Registration stores the callback and acknowledges it.
 * getRecommendApps sends one list of 20 apps, then 20 icon messages that all point at one PNG file
 * written during install. The callback must be registered before getRecommendApps or refuse, since
 * both use it.
 */
package com.android.launcher3.folder.recommend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;

import com.oplus.market.aidl.IApiEngine;
import com.oplus.market.aidl.IApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app store, for tests: installed with its API service, which answers a launcher's requests
 * as the store would: it takes the callback, sends the list of recommended apps for the folder,
 * then each app's icon as a file; it keeps each request it got.
 */
public class MarketStandIn extends IApiEngine.Stub {

    static final String PACKAGE = "com.heytap.market";
    private static final String ACTION = "com.oplus.market.action.EXTERNAL_API_SERVICE";

    /**
     * Every parsed request in arrival order, including those with unknown uris; one that fails to
     * parse is not kept.
     */
    final List<JSONObject> mRequests = new ArrayList<>();
    /**
     * Null until a registerRecommendAppsCallback request arrives.
     */
    private IApiResponse mCallback;
    /**
     * One file serves as every recommended app's icon.
     */
    private final File mIcon;

    private MarketStandIn(File icon) {
        mIcon = icon;
    }

    /** Installs the store with its service, and lets it recommend apps in folders. */
    static MarketStandIn install() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".ApiService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(ACTION));
        // A temp file holding a blank 96x96 ARGB bitmap, compressed as PNG.
        File icon = File.createTempFile("recommend", ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MarketStandIn market = new MarketStandIn(icon);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE), service, market);
        // The recommend_support secure setting is set to "1", the store's consent to folder
        // recommendations.
        Settings.Secure.putString(app.getContentResolver(), "recommend_support", "1");
        return market;
    }

    /** The store's user turns its recommendations off, and the store tells the launcher. */
    void refuse() throws Exception {
        // Sends an appDataList reply with code -103 over the stored callback.
        mCallback.onResponse(new JSONObject().put("type", "appDataList").put("code", -103)
                .toString());
    }

    @Override
    public void request(String arg, IApiResponse response) throws RemoteException {
        try {
            JSONObject request = new JSONObject(arg);
            mRequests.add(request);
            // A request with no uri makes getString throw, and that is reported as a
            // RemoteException below.
            switch (request.getString("uri")) {
                case "registerRecommendAppsCallback":
                    mCallback = response;
                    mCallback.onResponse(new JSONObject().put("type", request.getString("uri"))
                            .put("code", 200).toString());
                    break;
                case "getRecommendApps":
                    // The request's timestamp is echoed in the list and in every icon message.
                    long timestamp = request.getLong("reqTimestamp");
                    JSONArray apps = new JSONArray();
                    // Apps get ids 0..19. For example, i = 3 gives com.example.recommended3,
                    // "Recommended 3", and its market details link.
                    for (int i = 0; i < 20; i++) {
                        apps.put(new JSONObject().put("appId", i)
                                .put("pkgName", "com.example.recommended" + i)
                                .put("appName", "Recommended " + i)
                                .put("jumpUrl", "market://details?id=com.example.recommended" + i));
                    }
                    mCallback.onResponse(new JSONObject().put("type", "appDataList")
                            .put("code", 200).put("reqTimestamp", timestamp)
                            .put("result", apps).toString());
                    // The icons follow the list, one per package, each with the same file URI.
                    for (int i = 0; i < 20; i++) {
                        mCallback.onResponse(new JSONObject().put("type", "iconUri")
                                .put("code", 200).put("reqTimestamp", timestamp)
                                .put("result", new JSONObject()
                                        .put("pkg", "com.example.recommended" + i)
                                        .put("iconUri", Uri.fromFile(mIcon).toString()))
                                .toString());
                    }
                    break;
                // Any other uri is recorded in mRequests but gets no reply.
                default:
                    break;
            }
        } catch (JSONException e) {
            // JSON errors cross the binder as a RemoteException carrying the exception's text.
            throw new RemoteException(e.toString());
        }
    }
}
