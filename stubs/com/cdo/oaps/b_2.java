// Stand-in for the app store's deep link SDK (OAPS) request builder, under its obfuscated name:
// the scheme, host and path of an "oaps://host/path" request, kept in the request's map.
package com.cdo.oaps;

import java.util.Map;

public class b_2 {
    static final String KEY_SCHEME = "scheme";
    static final String KEY_HOST = "host";
    static final String KEY_PATH = "path";

    protected final Map<String, Object> mMap;

    protected b_2(Map<String, Object> map) {
        mMap = map;
    }

    public static b_2 b(Map<String, Object> map) {
        return new b_2(map);
    }

    public b_2 x(String scheme) {
        mMap.put(KEY_SCHEME, scheme);
        return this;
    }

    public b_2 y(String host) {
        mMap.put(KEY_HOST, host);
        return this;
    }

    public b_2 z(String path) {
        mMap.put(KEY_PATH, path);
        return this;
    }

    public String getHost() {
        Object host = mMap.get(KEY_HOST);
        return host == null ? null : host.toString();
    }
}
