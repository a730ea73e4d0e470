/*
 * Hosts a ContactSelectFragment configured by the SelectorOptions passed under "EXTRA_DATA", and
 * routes results between itself, nested selectors and the selected-list page. Pages that hand a
 * selection back store it in the static SelectorResultCache under "data" instead of in their
 * result intent, so onBackPressed writes that key and onActivityResult reads it. For the two
 * often-select types, tree refresh is suspended in onCreate and resumed in the finish override.
 * Back and home keys first close the fragment's search, and team or address-book results are
 * merged into the fragment's bottom-bar selection.
 */
package im.yixin.b.qiye.module.selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.ContactManager;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.fragment.ContactSelectFragment;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通用联系人选择页
 */
public class ContactSelectActivity extends TActionBarActivity {

    /**
     * The key and result handlers below reach into this fragment's search, navigationFragment and
     * bottomSelectFragment.
     */
    private ContactSelectFragment selectFragment;

    /**
     * Options read from the launch intent; its title, limits, result handler and item filter are
     * copied into the phone-contact selector started for request 107.
     */
    private SelectorOptions selectData;


    /**
     * 多选联系人选择容器
     */
    public static void start(Context context, SelectorOptions option, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.setClass(context, ContactSelectActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 同 start，调用方要取回选择结果
     */
    public static void startForResult(Activity activity, SelectorOptions option, int requestCode) {
        start(activity, option, requestCode);
    }

    /**
     * 从 fragment 中弹出联系人选择二级页面
     */
    public static void launch(Fragment fragment, SelectorOptions option) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.setClass(fragment.getActivity(), ContactSelectActivity.class);
        // Started from the fragment, so the result for the fixed request code 1 is delivered to
        // that fragment's onActivityResult.
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);
        selectData = (SelectorOptions) getIntent().getSerializableExtra("EXTRA_DATA");
        setTitle(selectData.title);

        // Often-select modes block tree refreshes while this page is open; the matching
        // refreshTree call is in finish.
        if(selectData!=null && (selectData.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT
                || selectData.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER)){
            ContactTreeCache.getInstance().cantRefreshTree();
        }

        selectFragment = new ContactSelectFragment();
        selectFragment.customization = selectData.customization;
        selectFragment.setContainerId(R.id.fragment_container);
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_DATA", selectData);
        selectFragment.setArguments(arguments);
        addFragment(selectFragment);

        // 给组织架构添加可见性判断
        long lastSuccUpdate = FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L);

        // Visibility rules are fetched only when no successful update time is stored (the
        // preference defaults to 0) and nothing is cached in VisiblePermissionHelper.
        if (lastSuccUpdate == 0
                && VisiblePermissionHelper.visibleInfo == null) {
            FNHttpClient.getVisiblePermission();
        }
    }


    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // closeSearch is tried first; the navigation fragment gets the back key only when no
        // search was closed, and default handling runs when neither consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handled = false;
            if (selectFragment != null) {
                handled = selectFragment.closeSearch()
                        || selectFragment.navigationFragment != null && selectFragment.navigationFragment.onBackKeyDown();
            }
            if (handled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the back key, the home button only closes search and never asks the navigation
        // fragment to step back.
        if (item.getItemId() == android.R.id.home) {
            boolean handled = false;
            if (selectFragment != null) {
                handled = selectFragment.closeSearch();
            }
            if (handled) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // For contact, phone-number and phone-contact selections, back stores the bottom-bar
        // selection in SelectorResultCache and finishes with RESULT_CANCELED and an empty but
        // non-null intent, which is what lets a parent ContactSelectActivity's cancel branch
        // reload the cached list. super.onBackPressed still runs afterwards.
        if (selectFragment != null && selectFragment.options != null &&
                (selectFragment.options.contactType == ItemTypes.CONTACT
                        || selectFragment.options.contactType
                                == ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER
                        || selectFragment.options.contactType == ItemTypes.PHONE_CONTACT)
                && selectFragment.bottomSelectFragment != null) {
            //点击了返回将数据返回
            List<IContact> items = selectFragment.bottomSelectFragment.getSelectedContacts();
            Intent data = new Intent();
            data.putExtra("data", (Serializable) items);
            SelectorResultCache.setIntent(data);
            selectFragment.bottomSelectFragment.getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
            selectFragment.bottomSelectFragment.getActivity().finish();
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The keyboard is hidden on every finish, and often-select modes resume the tree refresh
        // suspended in onCreate.
        showKeyboard(false);
        if(selectData!=null && (selectData.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT
                || selectData.contactType == ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER)){
            ContactTreeCache.getInstance().refreshTree();
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branch order matters: request 111 from the selected-list page matches regardless of
        // result code, and any RESULT_CANCELED carrying data is handled before the RESULT_OK
        // cases. Both branches take the list from SelectorResultCache, not from data.
        if (requestCode == 111) {
            //点击了已选返回
            ArrayList<IContact> items = (ArrayList<IContact>) SelectorResultCache.getIntent().getSerializableExtra("data");
            // The cache may hold no list, in which case an empty one is applied and the fragment's
            // selection is cleared.
            if (items == null) {
                items = new ArrayList<>();
            }
            //返回将数据更新
            selectFragment.setSelectedContacts(items);
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            //点击了某个已选选项后的返回
            //返回将数据更新
            List<IContact> items = (List<IContact>) SelectorResultCache.getIntent().getSerializableExtra("data");
            selectFragment.setSelectedContacts(items);
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            //从通讯录返回
            ContactManager.getInstance(getApplicationContext()).addDefaultContact();
            List<IContact> allItems = selectFragment.bottomSelectFragment.getSelectedContacts();
            ArrayList<String> phoneIds = new ArrayList<>();
            for (IContact item : allItems) {
                phoneIds.add(item.getContactId());
            }
            SelectorOptions selectorOptions = new SelectorOptions();
            selectorOptions.title = selectData.title;
            selectorOptions.searchEnabled = true;
            selectorOptions.showSearchBar = true;
            selectorOptions.maxCount = selectData.maxCount;
            selectorOptions.minCount = selectData.minCount;
            selectorOptions.exceedHint = selectData.exceedHint;
            selectorOptions.resultHandler = selectData.resultHandler;
            selectorOptions.preselectedIds = phoneIds;
            selectorOptions.contactType = ItemTypes.PHONE_CONTACT;
            selectorOptions.itemFilter = selectData.itemFilter;
            selectorOptions.emptyHint = "\u60a8\u8fd8\u6ca1\u6709\u624b\u673a\u8054\u7cfb\u4eba";
            selectorOptions.extra = allItems;
            // When that nested selector returns RESULT_OK for 106, no earlier branch matches, so
            // the last branch passes its data up and this page finishes too.
            start(this, selectorOptions, 106);
        } else if (requestCode == 108 && resultCode == RESULT_OK) {
            //已经转换为联系人，更新联系人ID列表
            addPhoneTeamMembers();
        } else if (requestCode == 110 && resultCode == RESULT_OK) {
            // Requests 108 and 110 both take the team id from SelectorResultCache and merge that
            // team's members into the selection.
            addTeamMembers();
        } else if (resultCode == Activity.RESULT_OK) {
            //用户完成了选择，返回数据
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Takes the first id stored under "RESULT_DATA_ID" as a team id and appends that team's
     * members to the bottom-bar selection. Ids of already selected non-department items seed a
     * set, and because HashSet.add returns false for a repeat, no contact is appended twice. The
     * signed-in user is skipped, though its id still enters the set. Example: selection [A, B] and
     * members [A, C, self] appends only C. Members without a cached contact, and an empty team,
     * change nothing.
     */
    private void addTeamMembers() {
        String teamId = SelectorResultCache.getResultStrings("RESULT_DATA_ID").get(0);
        List<TeamMember> teamMemberList = TeamCache.getInstance().getMembers(teamId);
        if (teamMemberList.size() > 0) {
            List<IContact> allItems = selectFragment.bottomSelectFragment.getSelectedContacts();
            Set<String> allContactIds = new HashSet<>();
            for (IContact item : allItems) {
                if (!(item instanceof DepartmentContact)) {
                    allContactIds.add(item.getContactId());
                }
            }

            Contact contact;
            for (TeamMember teamMember : teamMemberList) {
                contact = ContactsDataCache.getInstance().getContact(teamMember.getAccount());
                if (contact != null) {
                    boolean isMine = TextUtils.equals(UserSession.getAccount(), contact.getUserId());
                    boolean isAdd = allContactIds.add(contact.getContactId());
                    if (!isMine && isAdd) {
                        allItems.add(new ContactsContact(contact));
                    }
                }
            }
            selectFragment.setSelectedContacts(allItems);
        }
    }

    /**
     * Same merge as addTeamMembers, but entries are PhoneTeamMemberContact and a member is
     * appended only when getIsMobileVisible() is not 2 and the country code is exactly "86". A
     * member that fails those checks still has its id added to the set.
     */
    private void addPhoneTeamMembers() {
        final String teamId = SelectorResultCache.getResultStrings("RESULT_DATA_ID").get(0);
        List<TeamMember> teamMemberList = TeamCache.getInstance().getMembers(teamId);
        if (teamMemberList.size() > 0) {
            List<IContact> allItems = selectFragment.bottomSelectFragment.getSelectedContacts();
            Set<String> allContactIds = new HashSet<>();
            for (IContact item : allItems) {
                if (!(item instanceof DepartmentContact)) {
                    allContactIds.add(item.getContactId());
                }
            }

            Contact contact;
            for (TeamMember teamMember : teamMemberList) {
                contact = ContactsDataCache.getInstance().getContact(teamMember.getAccount());
                if (contact != null) {
                    boolean isMine = TextUtils.equals(UserSession.getAccount(), contact.getUserId());
                    boolean canCall = contact.getIsMobileVisible() != 2;
                    boolean isChina = "86".equals(contact.getCountryCode());
                    boolean isAdd = allContactIds.add(contact.getContactId());
                    if (!isMine && isAdd) {
                        if (canCall && isChina) {
                            allItems.add(new PhoneTeamMemberContact(teamMember, contact));
                        }
                    }
                }
            }
            selectFragment.setSelectedContacts(allItems);
        }
    }

}
