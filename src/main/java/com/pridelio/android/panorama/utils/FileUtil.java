package com.pridelio.android.panorama.utils;

import android.os.Environment;

import com.pridelio.android.panorama.Constant;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Folders on external storage. Building folders sit in the app folder that Constant.Path names,
 * so getFilePath("Android_" + name) is Constant.Path + name.
 */
public class FileUtil {
    private static final String APP_DIR = new File(Constant.Path).getParent();

    /**
     * Creates the folder dirName in external storage.
     */
    public static void createFile(String dirName) {
        new File(Environment.getExternalStorageDirectory(), dirName).mkdirs();
    }

    /**
     * Creates the folder name, and the app folder if missing.
     */
    public void createChildFile(String name) {
        new File(getFilePath(name)).mkdirs();
    }

    public static String getFilePath(String name) {
        return APP_DIR + "/" + name;
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path deletes nothing.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * Bytes of a file, or of everything in a folder.
     */
    public static long getAutoFileOrFilesSizes(String path) {
        return getSize(new File(path));
    }

    /**
     * Bytes of one file, 0 if it is missing.
     */
    public static long getAutoFileSize(String path) {
        return new File(path).length();
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * Readable size, e.g. 1536 gives "1.50KB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
