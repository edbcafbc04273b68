// Stand-in for the IndicatorSeekBar library (com.warkiz.widget): a SeekBar with one step per tick text.
// The tick texts come from the layout's android:entries (a string array); android:progress picks the
// starting tick.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private final String[] ticks;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ticks = getResources().getStringArray(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0));
        setMax(ticks.length - 1);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams();
                    params.tickText = ticks[progress];
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /** Kept for the callers; this stand-in shows no indicator bubble. */
    public void setIndicatorTextFormat(String format) {
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }
}
