// Stand-in for IndicatorSeekBar's OnSeekChangeListener (com.warkiz.widget).
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** Called when the thumb moves to another tick. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
