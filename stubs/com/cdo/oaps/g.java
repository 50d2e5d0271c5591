// Stand-in for the OAPS SDK's sender for the "gc" host (obfuscated name).
package com.cdo.oaps;

import java.util.Map;

public class g extends f {
    @Override
    protected String host(Map<String, Object> map) {
        return "gc";
    }
}
