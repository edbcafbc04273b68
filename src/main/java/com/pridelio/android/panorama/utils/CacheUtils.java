package com.pridelio.android.panorama.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JSON kept in files of the app's storage. Writes finish before the call returns.
 */
public class CacheUtils {
    /**
     * File in the cache folder that writeJsonToCache overwrites.
     */
    private static final String CACHE_FILE = "json_cache";

    /**
     * The text of file name, or "" if there is none.
     */
    public static String readJson(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return "";
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes json to file name, after its old text when append is true, else in its place.
     */
    public static void writeJson(Context context, String json, String name, boolean append) {
        write(new File(context.getFilesDir(), name), json, append);
    }

    public static void writeJsonToCache(String json, Context context) {
        write(new File(context.getCacheDir(), CACHE_FILE), json, false);
    }

    private static void write(File file, String json, boolean append) {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
