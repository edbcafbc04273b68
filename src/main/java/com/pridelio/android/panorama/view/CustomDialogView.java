package com.pridelio.android.panorama.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.android.commons.util.DimenUtil;
import com.pridelio.android.panorama.R;

/**
 * Icon-and-message popup, e.g. "上传成功" or "上传异常". Callers close it from a Timer thread:
 * Dialog.dismiss() posts to the thread that built the dialog when called from another one, and
 * does nothing on a dialog that is not showing.
 */
public class CustomDialogView extends Dialog {

    public CustomDialogView(Context context, String msg, Drawable icon) {
        this(context, msg, icon(context, icon));
    }

    /** The card: the top view (an icon or a spinner) over the message. */
    CustomDialogView(Context context, String msg, View top) {
        super(context, R.style.dialog_no_frame);
        int pad = DimenUtil.dip2px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(DimenUtil.dip2px(context, 8));
        root.setBackground(background);

        root.addView(top);

        TextView msgView = new TextView(context);
        msgView.setText(msg);
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(15);
        msgView.setPadding(0, pad / 2, 0, 0);
        root.addView(msgView);

        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    private static ImageView icon(Context context, Drawable drawable) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(drawable);
        return view;
    }
}
