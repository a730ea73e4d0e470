package im.yixin.b.qiye.module.main.fragment;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.contact.ContactListFragment;
import im.yixin.qiye.R;

/**
 * 首页"通讯录"页：放入部门树列表（ContactListFragment）
 */
public class ContactsTabFragment extends MainTabFragment {

    private ContactListFragment listFragment;

    @Override
    protected void onInit() {
        if (listFragment == null) {
            listFragment = new ContactListFragment();
            listFragment.setContainerId(R.id.main_tab_contact_list);
            listFragment = (ContactListFragment) ((TActionBarActivity) getActivity()).addFragment(listFragment);
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (listFragment != null) {
            listFragment.onCurrent();
        }
    }
}
