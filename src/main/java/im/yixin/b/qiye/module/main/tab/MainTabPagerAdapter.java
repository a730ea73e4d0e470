/*
 * Builds one MainTabFragment per MainTab value and stores it at that tab's index. A fragment the
 * FragmentManager already holds is reused, so restored fragments are not duplicated. Page count
 * and titles come straight from the MainTab enum.
 */
package im.yixin.b.qiye.module.main.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import im.yixin.b.qiye.common.ui.views.viewpager.CustomViewPager;
import im.yixin.b.qiye.common.ui.views.viewpager.TabPagerAdapter;
import im.yixin.b.qiye.module.main.fragment.MainTabFragment;

import java.util.List;

/**
 * 首页Tab样式Pager 适配器
 */
public final class MainTabPagerAdapter extends TabPagerAdapter {

    public static int getTabCount() {
        return MainTab.values().length;
    }

    public MainTabPagerAdapter(FragmentManager fm, Context context, CustomViewPager viewPager) {

        // 将相应的tab所对应的fragment实例化
        super(fm, MainTab.values().length, context.getApplicationContext(), viewPager);

        for (MainTab tab : MainTab.values()) {
            MainTabFragment fragment = null;
            try {
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        // Matches the exact class, not subclasses, and uses the first match.
                        if (f.getClass() == tab.fragmentClass) {
                            fragment = (MainTabFragment) f;
                            break;
                        }
                    }
                }
                if (fragment == null) {
                    // Needs an accessible no-arg constructor. If reflection fails, the exception
                    // is printed and that slot stays unset.
                    fragment = tab.fragmentClass.newInstance();
                }
                // Each fragment receives this adapter and its tab before it is stored in the
                // array.
                fragment.setState(this);
                fragment.attachTabData(tab);
                this.fragments[tab.tabIndex] = fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getCount() {
        return MainTab.values().length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        MainTab tab = MainTab.fromIndex(position);
        // A null tab from fromIndex, or a zero resource id, yields an empty title.
        int titleId = (tab != null ? tab.titleResId : 0);
        if (titleId != 0) {
            return context.getText(titleId);
        } else {
            return "";
        }
    }
}
