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

    public static void e(String tag, Object... msgs) {
        log(Log.ERROR, tag, msgs);
    }

    private static void log(int priority, String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        if (msgs == null) {
            sb.append("null");
        } else {
            for (Object m : msgs) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(m);
                if (m instanceof Throwable) {
                    sb.append('\n').append(Log.getStackTraceString((Throwable) m));
                }
            }
        }
        Log.println(priority, tag == null ? TAG : tag, sb.toString());
    }
}
