package im.yixin.b.qiye.module.main.tab;

import im.yixin.b.qiye.module.main.fragment.ContactsTabFragment;
import im.yixin.b.qiye.module.main.fragment.MainTabFragment;
import im.yixin.b.qiye.module.main.fragment.MyFragment;
import im.yixin.b.qiye.module.main.fragment.SessionListFragment;
import im.yixin.b.qiye.module.work.fragment.AppsSpaceFragment;
import im.yixin.qiye.R;

/**
 * 首页的四个 Tab：消息、通讯录、工作、我
 */
public enum MainTab {
    SESSIONS(0, SessionListFragment.class, R.string.main_tab_session, R.layout.main_tab_session, R.id.main_tab_session_root,
            R.drawable.main_tab_icon_normal, R.drawable.main_tab_icon_selected),
    CONTACT(1, ContactsTabFragment.class, R.string.main_tab_contact, R.layout.main_tab_contact, R.id.main_tab_contact_root,
            R.drawable.main_tab_contact_normal, R.drawable.main_tab_contact_selected),
    WORK(2, AppsSpaceFragment.class, R.string.main_tab_work, R.layout.main_tab_work, R.id.main_tab_work_root,
            R.drawable.main_tab_work_normal, R.drawable.main_tab_work_selected),
    ME(3, MyFragment.class, R.string.main_tab_me, R.layout.main_tab_me, R.id.main_tab_me_root,
            R.drawable.main_tab_me_normal, R.drawable.main_tab_me_selected);

    public final int tabIndex;
    public final Class<? extends MainTabFragment> fragmentClass;
    public final int titleResId;
    public final int layoutId;
    public final int containerId;
    /**
     * [0] 未选中，[1] 选中
     */
    public final int[] iconResIds;

    MainTab(int tabIndex, Class<? extends MainTabFragment> fragmentClass, int titleResId, int layoutId, int containerId,
            int normalIconResId, int selectedIconResId) {
        this.tabIndex = tabIndex;
        this.fragmentClass = fragmentClass;
        this.titleResId = titleResId;
        this.layoutId = layoutId;
        this.containerId = containerId;
        this.iconResIds = new int[]{normalIconResId, selectedIconResId};
    }

    /**
     * 未知序号返回 null
     */
    public static MainTab fromIndex(int index) {
        for (MainTab tab : values()) {
            if (tab.tabIndex == index) {
                return tab;
            }
        }
        return null;
    }
}
