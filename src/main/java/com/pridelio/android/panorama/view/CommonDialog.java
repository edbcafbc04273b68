package com.pridelio.android.panorama.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.android.panorama.R;

/**
 * Confirm dialogs with a title, a message and one or two buttons. Either button closes the dialog
 * and then runs its listener.
 */
public class CommonDialog {

    /**
     * Two buttons: the left one (e.g. "取消") runs cancelListener, the right one confirmListener.
     */
    public static void showNormalDialog(Context context, String title, String message, String cancelText,
                                        String confirmText, View.OnClickListener cancelListener,
                                        View.OnClickListener confirmListener) {
        show(context, title, message, new String[]{cancelText, confirmText},
                new View.OnClickListener[]{cancelListener, confirmListener});
    }

    /**
     * One button, which runs listener.
     */
    public static void showSingleNormalDialog(Context context, String title, String message, String buttonText,
                                              View.OnClickListener listener) {
        show(context, title, message, new String[]{buttonText}, new View.OnClickListener[]{listener});
    }

    private static void show(Context context, String title, String message, String[] texts,
                             View.OnClickListener[] listeners) {
        final Dialog dialog = new Dialog(context, R.style.dialog_no_frame);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pad = (int) (16 * dm.density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * dm.density);
        root.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < texts.length; i++) {
            final View.OnClickListener listener = listeners[i];
            Button button = new Button(context);
            button.setText(texts[i]);
            // The last button is the action, the one before it the cancel.
            button.setTextColor(i == texts.length - 1 ? Color.rgb(0x19, 0x94, 0xFF) : Color.GRAY);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(v);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);

        dialog.setContentView(root);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (dm.widthPixels * 0.8); // 宽度为屏幕宽度的0.8
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
