package com.pridelio.android.panorama.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks the activity's root layout to the part of the window the soft keyboard leaves visible,
 * and gives it back its own height when the keyboard hides.
 */
public class SoftHideKeyBoardUtil {
    private final View content;
    private final ViewGroup.LayoutParams params;
    private final int originalHeight;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        ViewGroup frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = content.getLayoutParams();
        originalHeight = params.height;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int windowHeight = content.getRootView().getHeight();
        // Height of the window covered at the bottom; over a quarter means the keyboard is up.
        int covered = windowHeight - visible.bottom;
        int height = covered > windowHeight / 4
                ? ((View) content.getParent()).getHeight() - covered : originalHeight;
        if (params.height != height) {
            params.height = height;
            content.requestLayout();
        }
    }
}
