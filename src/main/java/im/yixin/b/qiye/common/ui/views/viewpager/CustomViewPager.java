/*
 * Mirrors the pager's state into two public fields. currentItem follows page changes made in code,
 * through the setCurrentItem overrides, and swipes, through a page listener added at construction.
 * adapter keeps whatever setAdapter last received.
 */
package im.yixin.b.qiye.common.ui.views.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that keeps its current page and its adapter in fields the tab strip and the tab
 * adapters read.
 */
public class CustomViewPager extends ViewPager {

    public int currentItem;

    public PagerAdapter adapter;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the two-argument constructor, which the one-argument one chains to, so
        // every instance tracks swipes.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int item) {
        // Stored before the super call, so the field holds the requested index even if ViewPager
        // clamps it and no page selection follows.
        currentItem = item;
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        currentItem = item;
        super.setCurrentItem(item, smoothScroll);
    }
}
