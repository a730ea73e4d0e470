/*
 * Shows a list of already picked recipients so the user can trim or extend it before confirming.
 * The ids arrive in the launching Intent, are turned into contact rows by the inline data
 * provider, and are grouped by PreViewGroupStrategy under an add-receiver row and a select-all
 * row. Picking more through ContactSelectActivity comes back in onActivityResult. A team pick
 * whose members are not all cached is finished later in onReceiveRemote, with teamId carrying the
 * pending team between the two. Confirming writes the chosen contacts into SelectorResultCache and
 * closes the screen.
 */
package im.yixin.b.qiye.module.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.qiye.module.selector.Checkable;
import im.yixin.qiye.module.selector.ContactSelfOrEmptyFilter;
import im.yixin.qiye.module.selector.SelectAllItem;
import im.yixin.qiye.module.selector.SelectTeamCustomization;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.adapter.SelectorAdapter;
import im.yixin.b.qiye.module.selector.holder.ContactDepartmentHolder;
import im.yixin.b.qiye.module.selector.holder.SelectAllViewHolder;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SelectorPreViewActivity extends TActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Checkable {
    private SelectorAdapter adapter;
    private ListView listView;
    private TextView confirmText;
    /**
     * Ids the provider turns into rows on each load; replaced whenever a pick or a team merge
     * changes the selection.
     */
    List<String> accounts;
    /**
     * Team whose member merge is waiting for a member fetch; null when nothing is pending.
     */
    String teamId;

    @SuppressWarnings("unchecked")
    public static void start(Activity from, ArrayList<String> accounts, int requestCode) {
        Intent intent = new Intent(from, SelectorPreViewActivity.class);
        intent.putStringArrayListExtra("EXTRA_ACCOUNTS", accounts);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_selector_preview);
        accounts = getIntent().getStringArrayListExtra("EXTRA_ACCOUNTS");
        // The provider builds rows only from the accounts field, so reassigning accounts and
        // calling load is how every later change reaches the list.
        adapter = new SelectorAdapter(this, new PreViewGroupStrategy(), new IDataProvider() {
            @Override
            public List<BaseContactItem> provide(TextClassifier classifier, int dataType) {
                List<BaseContactItem> items = new ArrayList<>();
                for (String id : accounts) {
                    // Ids missing from ContactsDataCache are dropped silently, so the list can be
                    // shorter than accounts. Every row is wrapped in ContactsContact, which the
                    // casts in onClick rely on.
                    Contact contactsContact = ContactsDataCache.getInstance().getContact(id);
                    if (contactsContact != null) {
                        items.add(new ContactItem(new ContactsContact(contactsContact), ItemTypes.CONTACT));
                    }
                }
                // The label is added only when at least one contact resolved, so an empty
                // selection shows no heading.
                if (items.size() > 0) {
                    LabelItem extraItem = new LabelItem("已选择的接收人") {
                        @Override
                        public String belongsGroup() {
                            return "GROUP_SELECTED";
                        }
                    };
                    items.add(extraItem);
                }
                return items;
            }

            @Override
            public int getDataTypeCount() {
                return 1;
            }
        }, true) {

            @Override
            protected List<? extends BaseContactItem> onNonDataItems() {
                List<BaseContactItem> items = new ArrayList<>();
                items.add(FuncItem.FUNC_ADD_RECEIVER);
                items.add(new SelectAllItem(SelectorPreViewActivity.this));
                return items;
            }


        };
        adapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        adapter.addViewHolder(ItemTypes.CONTACT, ContactDepartmentHolder.class);
        adapter.addViewHolder(ItemTypes.SELECTOR_ALL, SelectAllViewHolder.class);
        adapter.addViewHolder(ItemTypes.FUNC, FuncItem.FuncViewHolder.class);
        // Marks every passed id as selected before the first load, so all rows start checked and
        // the confirm count matches the incoming list.
        adapter.setSelectedContactIds(accounts);
        listView = findView(R.id.contact_listview_preview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The confirm button lives in the action bar; its click is handled by onClick below.
        confirmText = (TextView) ActionBarHelper.addCustomActionBarView(this,
                R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmText.setOnClickListener(this);
        updateConfirmText();
        adapter.load(true);
    }


    @Override
    public void onReceiveRemote(Remote r) {
        // Action 10005 finishes a team merge that onActivityResult put off while members were
        // being fetched. With no team picked it is ignored. teamId is cleared once the merge is
        // done, and the contains check keeps accounts unique.
        if (r.action == 10005) {
            if (!TextUtils.isEmpty(teamId)) {
                List<String> mergedAccounts = getSelectedAccounts();
                List<TeamMember> memberList = TeamCache.getInstance().getMembers(teamId);
                for (TeamMember member : memberList) {
                    if (!mergedAccounts.contains(member.getAccount()) && !member.getAccount().equals(UserSession.getAccount())) {
                        mergedAccounts.add(member.getAccount());
                    }
                }
                teamId = null;
                accounts = mergedAccounts;
                adapter.setSelectedContactIds(accounts);
                adapter.load(true);
                updateConfirmText();
            } else {
                return;
            }
        }
    }

    @Override
    public int getMode() {
        // SelectAllViewHolder reads this value to decide whether the select-all row is hidden,
        // disabled, checked or unchecked.
        return adapter.getSelectionState();
    }

    @Override
    public void setChecked(boolean checked) {
        // Called when the select-all row is tapped; the confirm count is refreshed because the
        // selected set has changed.
        adapter.setAllSelected(checked);
        updateConfirmText();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, while adapter indices don't, so the header count
        // is subtracted before the adapter lookup.
        position = position - listView.getHeaderViewsCount();
        BaseContactItem item = (BaseContactItem) adapter.getItem(position);
        // The add-receiver row opens the picker with the current selection preselected; request
        // code 100 is the one onActivityResult matches.
        if (item.getItemType() == ItemTypes.FUNC) {
            ArrayList<String> originAccounts = getSelectedAccounts();
            SelectorOptions opt = new SelectorOptions();
            opt.title = "选择接收人";
            opt.preselectedIds = originAccounts;
            opt.searchEnabled = false;
            opt.tertiaryFilter = new ContactSelfOrEmptyFilter();
            opt.customization = new SelectTeamCustomization();
            ContactSelectActivity.start(this, opt, 100);
            return;
        }
        // Any other row toggles its selection.
        if (adapter.isItemSelected(position)) {
            adapter.deselectItem(position);
        } else {
            adapter.selectItem(position);
        }
        updateConfirmText();
    }

    private void updateConfirmText() {
        // Shows the selected count, e.g. three ids give "确定(3)".
        confirmText.setText("确定(" + adapter.selectedContactIds.size() + ")");
    }

    @Override
    public void onClick(View v) {
        // Builds five parallel lists, one entry per selected contact at the same index, from the
        // ContactsContact rows made by the provider.
        List<ContactItem> selectedItems = adapter.getSelectedItems();
        ArrayList<String> resultIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> ctypes = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        ArrayList<String> guids = new ArrayList<>();
        for (ContactItem contact : selectedItems) {
            resultIds.add(contact.getContact().getContactId());
            names.add(contact.getContact().getDisplayName());
            ctypes.add(contact.getContact().getContactType());

            icons.add(((ContactsContact) contact.getContact()).getContact().getIcon());
            guids.add(((ContactsContact) contact.getContact()).getContact().getGuid());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("RESULT_DATA_ID", resultIds);
        data.putStringArrayListExtra("RESULT_DATA_NAME", names);
        data.putIntegerArrayListExtra("RESULT_DATA_TYPE", ctypes);

        data.putStringArrayListExtra("icons", icons);
        data.putStringArrayListExtra("guids", guids);
        // The lists travel through SelectorResultCache; the Intent passed to setResult carries no
        // extras.
        SelectorResultCache.setIntent(data);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns a new mutable list so callers can append team members to it without touching adapter
     * state.
     */
    private ArrayList<String> getSelectedAccounts() {
        List<ContactItem> selectedItems = adapter.getSelectedItems();
        ArrayList<String> originAccounts = new ArrayList<>();
        for (ContactItem item : selectedItems) {
            originAccounts.add(item.getContact().getContactId());
        }
        return originAccounts;
    }

    /**
     * Orders the sections: add row (0), select-all row (1), the selected label (2), then letter
     * and unknown groups from index 3.
     */
    private final class PreViewGroupStrategy extends ContactGroupStrategy {
        private static final String GROUP_SELECTED = "GROUP_SELECTED";
        private static final String GROUP_ALL = "GROUP_ALL";
        private static final String GROUP_ADD = "GROUP_ADD";

        public PreViewGroupStrategy() {
            add(GROUP_ADD, 0, "");
            add(GROUP_ALL, 1, "");
            add(GROUP_SELECTED, 2, "");
            addABCAndUnknown(3);
        }

        @Override
        public String belongs(BaseContactItem item) {
            if (item.getItemType() == ItemTypes.FUNC) {
                return GROUP_ADD;
            }
            if (item.getItemType() == ItemTypes.SELECTOR_ALL) {
                return GROUP_ALL;
            }
            return super.belongs(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Nothing picked leaves the current selection as it is.
            List<String> pickedIds = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> types = SelectorResultCache.getResultTypes();
            if (pickedIds == null || pickedIds.size() == 0) {
                return;
            }
            // Only the first result's type is checked; for a team, only the first id is used.
            int type = types.get(0);
            if (type == ItemTypes.TEAM) {
                teamId = pickedIds.get(0);
                Team team = TeamCache.getInstance().getTeam(teamId);
                List<TeamMember> members = TeamCache.getInstance().getMembers(teamId);
                // When the cached member list is shorter or longer than the team's member count, a
                // fetch is started and the merge waits for onReceiveRemote, with teamId left set.
                if (team.getMemberCount()!=members.size()){
                    TeamCache.getInstance().fetchMembers(teamId,null);
                    return;
                }else {
                    // Team members are added to the current selection, skipping duplicates and the
                    // signed-in account. For example, selected [a, b] plus members [b, c, self]
                    // gives [a, b, c].
                    List<String> mergedAccounts = getSelectedAccounts();
                    for (TeamMember member : members) {
                        if (!mergedAccounts.contains(member.getAccount()) && !member.getAccount().equals(UserSession.getAccount())) {
                            mergedAccounts.add(member.getAccount());
                        }
                    }
                    pickedIds = mergedAccounts;
                }

            }
            // Clearing teamId here also drops any team still pending from an earlier pick.
            teamId = null;
            // The result replaces the selection rather than adding to it; since the picker was
            // preselected with the current ids, it normally returns the full set.
            accounts = pickedIds;
            adapter.selectedContactIds.clear();
            adapter.selectedContactIds.addAll(pickedIds);
            adapter.load(true);
            updateConfirmText();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
