/*
 * Builds each dialog from the dialog_common layout. create sets the title, the message and the
 * confirm button, sizes the window to part of the screen width and centres it. Each public method
 * then wires or hides the cancel button before calling show.
 */
package com.pridelio.android.panorama.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
        // create wires only tv_sure. tv_cancel is set up here through the same helper, so both
        // buttons close the dialog before their listener runs.
        Dialog dialog = create(context, title, message, confirmText, confirmListener);
        button(dialog, R.id.tv_cancel, cancelText, cancelListener);
        dialog.show();
    }

    /**
     * One button, which runs listener.
     */
    public static void showSingleNormalDialog(Context context, String title, String message, String buttonText,
                                              View.OnClickListener listener) {
        Dialog dialog = create(context, title, message, buttonText, listener);
        // With tv_cancel and the divider gone, tv_sure is the only button left.
        dialog.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.v_button_divider).setVisibility(View.GONE);
        dialog.show();
    }

    private static Dialog create(Context context, String title, String message, String confirmText,
                                 View.OnClickListener confirmListener) {
        Dialog dialog = new Dialog(context, R.style.dialog_no_frame);
        dialog.setContentView(R.layout.dialog_common);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
        button(dialog, R.id.tv_sure, confirmText, confirmListener);
        // On a 1080 px wide screen the width becomes 864 px, and the cast drops any fraction.
        // setAttributes is what applies the change to the window.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8); // 宽度为屏幕宽度的0.8
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Gives one button its text and a click handler. listener is invoked without a null check, so
     * each caller passes one.
     */
    private static void button(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        TextView button = dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }
}
