package com.pridelio.android.panorama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a scrolling list: it measures to the full height of all its rows, so
 * every item is laid out as a child and the grid itself never scrolls.
 */
public class CustomScrollGridView extends GridView {

    public CustomScrollGridView(Context context) {
        super(context);
    }

    public CustomScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
