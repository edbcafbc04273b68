package com.pridelio.android.panorama.common;

import java.util.UUID;

public class UUIDUtil {

    /**
     * A new random id, safe in file names.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
