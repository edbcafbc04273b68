/*
 * Adds no behaviour to EditText: each of the three constructors passes straight to the matching
 * super constructor, and inflation from XML uses the two-argument one.
 */
package com.pridelio.android.panorama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Sample-room name input of the name dialog (dialog_submit_model).
 */
public class CustomEditSecondText extends EditText {

    public CustomEditSecondText(Context context) {
        super(context);
    }

    public CustomEditSecondText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditSecondText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
