package com.pridelio.android.panorama.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * "上传中..." popup: a spinner and a message, shown while photos are saved or uploaded.
 */
public class CustomLoaddingView extends CustomDialogView {

    public CustomLoaddingView(Context context) {
        super(context, "上传中...", new ProgressBar(context));
    }
}
