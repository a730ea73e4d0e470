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
    SESSIONS(0, SessionListFragment.class, R.string.main_tab_session, R.layout.main_tab_session, R.id.main_tab_session_root),
    CONTACT(1, ContactsTabFragment.class, R.string.main_tab_contact, R.layout.main_tab_contact, R.id.main_tab_contact_root),
    WORK(2, AppsSpaceFragment.class, R.string.main_tab_work, R.layout.main_tab_work, R.id.main_tab_work_root),
    ME(3, MyFragment.class, R.string.main_tab_me, R.layout.main_tab_me, R.id.main_tab_me_root);

    public final int tabIndex;
    public final Class<? extends MainTabFragment> fragmentClass;
    public final int titleResId;
    public final int layoutId;
    public final int containerId;
    /**
     * [0] 未选中，[1] 选中
     */
    public final int[] iconResIds = {R.drawable.main_tab_icon_normal, R.drawable.main_tab_icon_selected};

    MainTab(int tabIndex, Class<? extends MainTabFragment> fragmentClass, int titleResId, int layoutId, int containerId) {
        this.tabIndex = tabIndex;
        this.fragmentClass = fragmentClass;
        this.titleResId = titleResId;
        this.layoutId = layoutId;
        this.containerId = containerId;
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
