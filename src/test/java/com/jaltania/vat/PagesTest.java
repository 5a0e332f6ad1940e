/*
 * Switches the ViewPager to each of its three pages without animation, checks that the page has
 * resumed and reads one meter value from it.
 */
package com.jaltania.vat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

public class PagesTest extends MeterTest {

    private void open(int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        seconds(1);
        assertTrue(activity.fragmentList.get(page).isResumed());
    }

    @Test
    public void dashboardOpens() {
        open(0);
        assertEquals("12.50V", text(main().getView(), R.id.tv_vol));
    }

    @Test
    public void curvesOpen() {
        open(1);
        assertEquals("12.50V", text(curve().getView(), R.id.tv_vol));
    }

    @Test
    public void settingsOpen() {
        open(2);
        // The meter reports its over-temperature as 170, and the page is expected to show it as
        // 70℃.
        assertEquals("70℃", text(activity.fragmentList.get(2).getView(), R.id.tv_otp));
    }
}
