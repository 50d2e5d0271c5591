// Stand-in for the OAPS SDK's request wrapper (obfuscated name): the same request map, read back.
package com.cdo.oaps.b;

import com.cdo.oaps.b_2;

import java.util.Map;

public class a extends b_2 {
    protected a(Map<String, Object> map) {
        super(map);
    }

    public static a f(Map<String, Object> map) {
        return new a(map);
    }
}
