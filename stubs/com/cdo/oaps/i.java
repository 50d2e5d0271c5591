// Stand-in for the OAPS SDK's sender for the "mk" host (obfuscated name).
package com.cdo.oaps;

import java.util.Map;

public class i extends f {
    @Override
    protected String host(Map<String, Object> map) {
        return "mk";
    }
}
