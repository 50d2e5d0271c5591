package com.coloros.quickstep.utils

import android.text.TextUtils

import java.util.regex.Pattern

object StringUtils {
    /**
     * Replaces tabs and newline characters with spaces.
     *
     * @param src   the source string.
     * @return the new string replace newline and tab to space.
     */
    @JvmStatic
    fun uniformBlank(src: String?) : String? {
        // Null and empty input are returned unchanged.
        var result = src
        if (!TextUtils.isEmpty(result)) {
            // Each character is replaced on its own, so "\r\n" becomes two spaces.
            result = Pattern.compile("\t|\r|\n").matcher(result).replaceAll(" ")
        }
        return result
    }

}
