// Stand-in for the OAPS SDK's query parameter builder (obfuscated name): puts the request's
// parameters into its map.
package com.cdo.oaps.b;

import java.util.Map;

public class b {
    private final Map<String, Object> mMap;

    private b(Map<String, Object> map) {
        mMap = map;
    }

    public static b g(Map<String, Object> map) {
        return new b(map);
    }

    public b b(String key, Object value) {
        mMap.put(key, value);
        return this;
    }
}
