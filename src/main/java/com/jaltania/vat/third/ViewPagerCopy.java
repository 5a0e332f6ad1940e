/*
 * A ViewPager subclass that adds nothing; both constructors only pass the context and attributes
 * on to ViewPager.
 */
package com.jaltania.vat.third;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerCopy extends ViewPager {

    public ViewPagerCopy(Context context) {
        super(context);
    }

    public ViewPagerCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
