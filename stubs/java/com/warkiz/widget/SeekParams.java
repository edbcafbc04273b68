// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget): what onSeeking reports.
package com.warkiz.widget;

public class SeekParams {
    /** The text of the tick the thumb is on. */
    public String tickText;
}
