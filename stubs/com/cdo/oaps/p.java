// Stand-in for the OAPS SDK's string helper (obfuscated name). The callers hide package names in
// encoded text; this stand-in decodes none and hands the text back as it is.
package com.cdo.oaps;

public class p {
    public static String E(String text) {
        return text;
    }
}
