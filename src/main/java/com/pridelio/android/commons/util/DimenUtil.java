package com.pridelio.android.commons.util;

import android.content.Context;
import android.content.res.Resources;

public class DimenUtil {

    /**
     * dp to px, rounded. A null context uses the system density.
     */
    public static int dip2px(Context context, float dpValue) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return (int) (dpValue * resources.getDisplayMetrics().density + 0.5f);
    }
}
