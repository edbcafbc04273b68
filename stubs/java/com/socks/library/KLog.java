// Stand-in for the KLog logging library (com.socks.library): writes to the Android log.
package com.socks.library;

import android.util.Log;

public class KLog {
    private static final String TAG = "KLog";

    public static void d(Object msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, Object msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, Object msg) {
        String text = String.valueOf(msg);
        if (msg instanceof Throwable) {
            text += '\n' + Log.getStackTraceString((Throwable) msg);
        }
        // Bare text only; KLog itself adds the caller's file and line.
        Log.println(priority, tag, text);
    }
}
