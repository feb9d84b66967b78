/*
 * Stand-in for MultiViewPager (not served by any registry): a plain ViewPager that the wallpapers
 * layout inflates.
 */
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MultiViewPager extends ViewPager {

    /**
     * Custom attributes ignored, unlike the real pager.
     */
    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
