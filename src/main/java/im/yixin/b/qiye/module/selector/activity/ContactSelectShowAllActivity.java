/*
 * Shows the current selection grouped into departments and colleagues, and removes an entry when
 * its row is tapped. Both input and output go through SelectorResultCache: launch stages the list
 * under "EXTRA_ACCOUNTS" with two flags, onCreate copies it into selectedItems, and onBackPressed
 * writes the edited list back under "data" for the caller's request-111 branch.
 * ShowAllDataProvider reads selectedItems directly, so each edit is followed by
 * listAdapter.load(true) to rebuild the rows.
 */
package im.yixin.b.qiye.module.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.contacts.ContactCache;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.adapter.SelectableContactAdapter;
import im.yixin.b.qiye.module.selector.holder.SelectedContactViewHolder;
import im.yixin.b.qiye.module.selector.holder.SelectedEmailViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用联系人选择--已选列表页
 */
public class ContactSelectShowAllActivity extends TActionBarActivity implements SelectableContactAdapter.PositionClickListener {

    /**
     * Package-visible so ShowAllDataProvider can read it; the rows are rebuilt from this list on
     * every load.
     */
    ArrayList<IContact> selectedItems = new ArrayList<>();

    private SelectableContactAdapter listAdapter; // 已选列表adapter

    private ListView listView; // 联系人列表

    private TextView emptyView; // 提示

    private boolean showMail = false; // 是否显示邮箱


    /**
     * Also handed to the adapter as departmentMode, and used to pick the title and the empty hint.
     */
    private boolean onlyDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_selector_show_all);
        selectedItems.clear();

        // Launch data is read from SelectorResultCache, because launch puts no extras on this
        // activity's own intent.
        onlyDepartment = SelectorResultCache.getIntent().getBooleanExtra("only_select_department", false);

        if(onlyDepartment){
            setTitle("已选部门");
        }

        ArrayList<IContact> items = (ArrayList<IContact>) SelectorResultCache.getIntent().getSerializableExtra("EXTRA_ACCOUNTS");
        if (items != null) {
            selectedItems.addAll(items);
        }
        showMail = SelectorResultCache.getIntent().getBooleanExtra("EXTRA_SHOW_MAIL", false);


        listAdapter = new SelectableContactAdapter(this, new ShowAllGroupStrategy(), new ShowAllDataProvider(this), this);

        listAdapter.departmentMode = onlyDepartment;
        listAdapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        // With showMail only plain contact rows use the email holder; phone, department and
        // team-member rows keep SelectedContactViewHolder.
        if (showMail) {
            listAdapter.addViewHolder(ItemTypes.CONTACT, SelectedEmailViewHolder.class);
        } else {
            listAdapter.addViewHolder(ItemTypes.CONTACT, SelectedContactViewHolder.class);
        }
        listAdapter.addViewHolder(ItemTypes.PHONE_CONTACT, SelectedContactViewHolder.class);
        listAdapter.addViewHolder(ItemTypes.DEPARTMENT, SelectedContactViewHolder.class);
        listAdapter.addViewHolder(ItemTypes.TEAM_MEMBER, SelectedContactViewHolder.class);

        listView = (ListView) findView(R.id.contact_listview_preview);

        listView.setAdapter(listAdapter);

        emptyView = (TextView) findView(R.id.empty_view);

        String emptyHint = onlyDepartment ? getString(R.string.select_no_depart) : getString(R.string.select_no_depart_contact);

        emptyView.setText(emptyHint);
        listView.setEmptyView(emptyView);

        listAdapter.load(true);
    }


    /**
     * 启动已选列表页
     */
    public static void launch(Activity context, ArrayList<IContact> selectedData, boolean showMail, boolean onlyDepartment) {
        // The selection is staged in the cache before the start, and 111 is the request code
        // ContactSelectActivity.onActivityResult matches to read the edited list back.
        Intent i = new Intent(context, ContactSelectShowAllActivity.class);

        Intent data = new Intent();
        data.putExtra("EXTRA_ACCOUNTS", selectedData);
        data.putExtra("EXTRA_SHOW_MAIL", showMail);
        data.putExtra("only_select_department", onlyDepartment);
        SelectorResultCache.setIntent(data);

        context.startActivityForResult(i, 111);
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 3031 prunes phone contacts that no longer exist in ContactCache, then reloads the
        // rows.
        switch (remote.action) {
            case 3031:
                List<IContact> items = selectedItems;

                if (items.size() > 0) {
                    boolean del = false;
                    List<TelContact> contactList = ContactCache.getInstance().getContacts();
                    for (int i = 0; i < items.size(); i++) {
                        del = false;
                        // Only PhoneContact entries are checked: one is dropped when no cached
                        // contact has a phone equal to its id. With cached phones [x, y] and an
                        // entry id z, no match breaks the loop and at j = 1 del becomes true. With
                        // an empty cache list the inner loop never runs and nothing is removed.
                        if (items.get(i) instanceof PhoneContact) {
                            for (int j = 0; j < contactList.size(); j++) {
                                if (TextUtils.equals(items.get(i).getContactId(), contactList.get(j).getPhone())) {
                                    break;
                                }
                                if (j == contactList.size() - 1) {
                                    del = true;
                                }
                            }
                        }
                        if (del) {
                            items.remove(i);
                            // Stepping i back makes the element that shifted into slot i get
                            // checked on the next pass.
                            i--;
                        }
                    }
                }
                listAdapter.load(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The edited list returns through the cache rather than through setResult.
        Intent data = new Intent();
        data.putExtra("data", selectedItems);
        SelectorResultCache.setIntent(data);
        super.onBackPressed();
    }


    // group strategy
    public final class ShowAllGroupStrategy extends ContactGroupStrategy {
        public String departmentGroupName = "已选部门";
        public String contactGroupName = "已选同事";

        public ShowAllGroupStrategy() {
            // Departments form group 1 and colleagues group 2, so departments are listed first.
            add("GROUP_DEPARTMENT", 1, departmentGroupName);
            add("GROUP_CONTACTS", 2, contactGroupName);
        }

        @Override
        public final String belongs(BaseContactItem item) {
            // Contact, team-member and phone rows share the colleague group; other types fall back
            // to the base strategy.
            int type = item.getItemType();
            switch (type) {
                case ItemTypes.CONTACT:
                case ItemTypes.TEAM_MEMBER:
                case ItemTypes.PHONE_CONTACT:
                    return "GROUP_CONTACTS";
                case ItemTypes.DEPARTMENT:
                    return "GROUP_DEPARTMENT";
                default:
                    return super.belongs(item);
            }
        }
    }

    @Override
    public final void onPositionClick(int position) {
        // Only contact rows react; ArrayList.remove drops the first element of selectedItems equal
        // to the row's contact before the list is reloaded.
        BaseContactItem item = (BaseContactItem) listAdapter.getItem(position);
        if (item instanceof ContactItem) {
            selectedItems.remove(((ContactItem) item).getContact());

            listAdapter.load(true);
        }
    }


    // 自定义ContactItem
    static final class OrderedContactItem extends ContactItem {

        /**
         * Index of the entry in selectedItems when the rows were built, used by compareTo to keep
         * selection order.
         */
        public int order = 0;

        public OrderedContactItem(IContact contact, int viewType, int order) {
            super(contact, viewType);
            this.order = order;
        }

        @Override
        public final int compareTo(ContactItem another) {
            // Every row here comes from ShowAllDataProvider as an OrderedContactItem, so the cast
            // holds; orders are list indices, so the subtraction cannot overflow, and 2 - 5 = -3
            // puts index 2 first.
            OrderedContactItem target = (OrderedContactItem) another;
            return order - target.order;
        }

        @Override
        public final String belongsGroup() {
            // For the types ShowAllGroupStrategy lists, belongs picks the group from the item type
            // instead of this fixed value.
            return "?";
        }

    }

}
