package com.jaltania.vat.third;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter whose pages repeat a smaller set of real items.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    /**
     * How many distinct items the pages cycle through.
     */
    public abstract int getRealCount();

    public abstract void onPageSelected(int position, int offset);
}
