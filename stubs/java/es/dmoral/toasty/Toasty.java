// Stand-in for the Toasty library (es.dmoral.toasty): plain toasts, error ones in red.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, CharSequence text) {
        return make(context, text, false);
    }

    public static Toast error(Context context, CharSequence text) {
        return make(context, text, true);
    }

    private static Toast make(Context context, CharSequence text, boolean error) {
        Toast toast = Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT);
        // A plain text view; Toasty's own error toast also shows an icon.
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(error ? Color.rgb(0xD5, 0x00, 0x00) : Color.rgb(0x35, 0x35, 0x35));
        view.setText(text == null ? "" : text);
        toast.setView(view);
        return toast;
    }
}
