/*
 * Keeps a page indicator in step with a ViewPager by redrawing it in the given container for a
 * fixed page count whenever a page is selected; scroll events are ignored.
 */
package im.yixin.b.qiye.module.session.input.grid;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final ViewGroup container;
    final int count;

    PageChangeListener(ViewGroup container, int count) {
        this.container = container;
        this.count = count;
    }

    @Override
    public void onPageSelected(int position) {
        PageIndicator.updateIndicator(container, count, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
