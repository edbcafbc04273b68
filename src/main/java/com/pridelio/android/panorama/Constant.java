/*
 * Holds the shared-preferences file name and keys used with SPUtils, the service base URLs, and
 * the external-storage prefix for photo directories.
 */
package com.pridelio.android.panorama;

import android.os.Environment;

public class Constant {
    public static final String SP_FILE_NAME = "AwPanorama";
    public static final String SP_USER_INFO = "userinfo";
    public static final String SP_USER_TOKEN = "token";
    public static final String SP_BUILDING_INTO = "buildingInfo";
    public static final long OVER_TIME = 500;
    public static final String BASE_URL = "https://service.example/aw-panorama/";
    public static final String WEB_URL = "https://service.example/";
    /**
     * This is only a prefix. Callers append a name, so "abc" becomes the directory
     * AwPanorama/Android_abc.
     */
    public static final String Path = Environment.getExternalStorageDirectory() + "/AwPanorama/Android_";
    public static int LOADSIZE;
    public static int LASTSIZE;
}
