package com.pridelio.android.panorama.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The stack of open screens, newest last. Screens are held weakly; screens closed in another way
 * are skipped and dropped.
 */
public class PageManager {
    private final LinkedList<WeakReference<Activity>> pages = new LinkedList<>();

    public void pushActivity(Activity activity) {
        pages.add(new WeakReference<>(activity));
    }

    /**
     * The newest screen still open, or null when there is none.
     */
    public Activity currentActivity() {
        while (!pages.isEmpty()) {
            Activity activity = pages.getLast().get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
            pages.removeLast();
        }
        return null;
    }

    /**
     * Removes activity from the stack and finishes it. Null does nothing.
     */
    public void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        for (Iterator<WeakReference<Activity>> it = pages.iterator(); it.hasNext(); ) {
            if (it.next().get() == activity) {
                it.remove();
            }
        }
        activity.finish();
    }
}
