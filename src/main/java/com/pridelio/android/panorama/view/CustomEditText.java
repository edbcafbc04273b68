/*
 * Behaves exactly as EditText; its constructors only forward their arguments to the super
 * constructors with the same parameters, so all input handling comes from the framework class.
 */
package com.pridelio.android.panorama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Picture-name input of the name dialog (dialog_submit).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
