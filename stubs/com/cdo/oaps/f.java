// Stand-in for the OAPS SDK's request sender (obfuscated name): turns the request map into an
// "oaps://host/path?query" Uri and starts the store service that handles that host, if one is
// installed. The hosts: "mk" (app market), "gc" (game center), "mk_op" (the other market).
package com.cdo.oaps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Map;

public class f {
    public static final String ACTION_OAPS = "com.cdo.oaps.intent.action.REQUEST";

    public boolean a(Context context, Map<String, Object> map) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(String.valueOf(map.get(b_2.KEY_SCHEME)))
                .authority(host(map))
                .path(String.valueOf(map.get(b_2.KEY_PATH)));
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (!b_2.KEY_SCHEME.equals(key) && !b_2.KEY_HOST.equals(key) && !b_2.KEY_PATH.equals(key)) {
                builder.appendQueryParameter(key, String.valueOf(entry.getValue()));
            }
        }
        Intent intent = new Intent(ACTION_OAPS, builder.build());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            return false;
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return context.startService(intent) != null;
    }

    /** The host this sender serves; the default one keeps the request's own. */
    protected String host(Map<String, Object> map) {
        Object host = map.get(b_2.KEY_HOST);
        return host == null ? "" : host.toString();
    }
}
