/*
 * A pager adapter over a fixed array of TabFragment slots that also reports tab lifecycle to those
 * fragments: which fragment is current, which one was left, and clicks or double-taps on its tab.
 * previousPosition tracks the last position recorded, so that the next selection or scroll can
 * send onLeave to that fragment.
 */
package im.yixin.b.qiye.common.ui.views.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.yixin.b.qiye.common.ui.fragment.TabFragment;

public abstract class TabPagerAdapter extends FragmentPagerAdapter
        implements TabFragment.TabSelector, PagerSlidingTabStrip.OnTabClickListener, PagerSlidingTabStrip.OnTabDoubleTapListener {

    protected final TabFragment[] fragments;

    protected final Context context;

    private int previousPosition = 0;

    private int currentPosition = -1;

    private final CustomViewPager viewPager;

    public TabPagerAdapter(final FragmentManager fm, final int count, final Context context,
                           final CustomViewPager viewPager) {
        super(fm);
        // All count slots start null, and getItem returns each slot as it is stored.
        this.fragments = new TabFragment[count];
        this.context = context;
        this.viewPager = viewPager;
        this.previousPosition = 0;
    }

    /**
     * Returns true only when f is the fragment stored at the pager's current index.
     */
    @Override
    public final boolean matches(final TabFragment f) {
        int current = viewPager.currentItem;    // 只有当前Tab的fragment才会返回true
        for (int i = 0; i < fragments.length; ++i) {
            if (f == fragments[i] && i == current) {
                return true;
            }
        }

        return false;
    }

    public final void selectFragment(final int position) {
        TabFragment fragment = getFragment(position);
        if (fragment == null) {
            return;
        }

        // The first selection sends no onLeave and only records its position. Later selections
        // send onLeave to the previously recorded fragment. For example, selecting 0 and then 2
        // makes the second call tell fragment 0 onLeave and then fragment 2 onCurrent. Reselecting
        // the same position gives that fragment onLeave followed by onCurrent.
        if (currentPosition != -1) {
            // 调用之前Fragment的onLeave
            notifyLeave(position);
        } else {
            previousPosition = position;
        }
        currentPosition = position;
        fragment.onCurrent();
    }

    public final void notifyScrolled(final int position) {
        TabFragment fragment = getFragment(position);
        if (fragment == null) {
            return;
        }

        // The new fragment hears onCurrentScrolled before the old one hears onLeave.
        // currentPosition is left unchanged.
        fragment.onCurrentScrolled();
        // 调用滑动前Fragment的onLeave
        notifyLeave(position);
    }

    @Override
    public final void onTabClick(final int position) {
        TabFragment fragment = getFragment(position);
        if (fragment == null) {
            return;
        }

        fragment.onCurrentTabClicked();
    }

    @Override
    public final void onTabDoubleTap(final int position) {
        TabFragment fragment = getFragment(position);
        if (fragment == null) {
            return;
        }

        fragment.onCurrentTabDoubleTap();
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments[position];
    }

    private void notifyLeave(final int position) {
        TabFragment fragment = getFragment(previousPosition);
        // previousPosition moves to the new position even when the old slot is empty or out of
        // range.
        previousPosition = position;
        if (fragment == null) {
            return;
        }
        fragment.onLeave();
    }

    private TabFragment getFragment(final int position) {
        // An out-of-range position yields null, which every caller treats as a no-op.
        if (position < 0 || position >= fragments.length) {
            return null;
        }
        return fragments[position];
    }
}
