package com.pridelio.android.panorama.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelio.android.panorama.R;

/**
 * "上传中..." popup: a spinner and a message, shown while photos are saved or uploaded.
 */
public class CustomLoaddingView extends Dialog {

    public CustomLoaddingView(Context context) {
        super(context, R.style.dialog_no_frame);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(8 * density);
        root.setBackground(background);

        root.addView(new ProgressBar(context));

        TextView msgView = new TextView(context);
        msgView.setText("上传中...");
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(15);
        msgView.setPadding(0, pad / 2, 0, 0);
        root.addView(msgView);

        setContentView(root);
        setCanceledOnTouchOutside(false);
    }
}
