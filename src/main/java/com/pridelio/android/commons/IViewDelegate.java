/*
 * Shows, hides, makes invisible, enables or disables the given view.
 */
package com.pridelio.android.commons;

import android.view.View;

/**
 * IVIEW DELEGATE
 */

public interface IViewDelegate {
    void visible(View view);

    void gone(View view);

    void disableView(View view);

    void enableView(View view);

    void inVisible(View view);
}
