package com.pridelio.android.commons.util;

public class StrUtil {

    /**
     * Keeps only Chinese characters, letters and digits.
     */
    public static String stringFilter(String str) {
        return str.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
    }
}
