/*
 * Stand-in for one thumb of Jay-Goo's RangeSeekBar (served by no registry reachable here):
 * its position and whether its value is shown.
 */
package com.jaygoo.widget;

public class SeekBar {
    float progress;
    int indicatorShowMode;

    /**
     * 3 shows the value above the thumb at all times; other modes only while it is dragged.
     */
    public void setIndicatorShowMode(int mode) {
        indicatorShowMode = mode;
    }

    public float getProgress() {
        return progress;
    }
}
