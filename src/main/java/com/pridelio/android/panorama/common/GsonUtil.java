package com.pridelio.android.panorama.common;

import com.google.gson.Gson;

/**
 * Holds the one plain Gson that requests, responses and the cached draft go through.
 */
public class GsonUtil {
    private static final GsonUtil INSTANCE = new GsonUtil();

    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
