package im.yixin.b.qiye.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.viewpager.CustomViewPager;
import im.yixin.b.qiye.common.ui.views.viewpager.PagerSlidingTabStrip;
import im.yixin.b.qiye.module.main.badge.BadgeManager;
import im.yixin.b.qiye.module.main.badge.BadgeState;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.main.tab.MainTabPagerAdapter;
import im.yixin.qiye.R;

/**
 * 首页（非老板模式）：四个 Tab 的 ViewPager 和底部的 Tab 条
 */
public class HomeFragment extends TFragment {

    public CustomViewPager viewPager;

    private PagerSlidingTabStrip tabs;

    private MainTabPagerAdapter adapter;

    // 消息未读数显示在消息 Tab 的角标上
    private final BadgeManager.BadgeListener badgeListener = new BadgeManager.BadgeListener() {
        @Override
        public void onBadgeChanged(BadgeState state) {
            if (state.getType() != 0) {
                return;
            }
            TextView label = (TextView) tabs.tabsContainer.getChildAt(MainTab.SESSIONS.tabIndex).findViewById(R.id.tab_new_msg_label);
            label.setText(String.valueOf(Math.min(99, state.getCount())));
            label.setVisibility(state.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    public HomeFragment() {
        setContainerId(R.id.container_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_home_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = findView(R.id.main_tab_pager);
        tabs = findView(R.id.main_tabs);
        adapter = new MainTabPagerAdapter(getChildFragmentManager(), getActivity(), viewPager);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        tabs.viewPager = viewPager;
        tabs.tabClickListener = adapter;
        tabs.tabDoubleTapListener = adapter;
        tabs.addTabs();
        BadgeManager.getInstance().registerListener(badgeListener, true);
        viewPager.addOnPageChangeListener(tabs);
        viewPager.addOnPageChangeListener(new CustomViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.selectFragment(position);
            }
        });
        tabs.onPageSelected(viewPager.getCurrentItem());
        adapter.selectFragment(viewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BadgeManager.getInstance().registerListener(badgeListener, false);
    }
}
