package im.yixin.b.qiye.module.main.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.activity.ContactListActivity;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.viewholder.ContactListViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.team.activity.TeamListActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * 首页"通讯录"页：功能项（组织架构、群组）与常用联系人，点击进入部门树、群组列表或名片
 */
public class ContactsTabFragment extends MainTabFragment implements AdapterView.OnItemClickListener {

    private ContactDataAdapter adapter;

    @Override
    protected void onInit() {
        ViewGroup container = findView(R.id.main_tab_contact_list);
        ListView listView = new ListView(getActivity());
        listView.setId(R.id.contact_list_view);
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new ContactDataAdapter(getActivity(), new OftenContactGroup(),
                new DataProvider(ItemTypes.CONTACTS.CONTACT_OFTEN)) {
            @Override
            protected List<? extends BaseContactItem> onNonDataItems() {
                return FuncItem.provideContactFunc();
            }
        };
        adapter.addViewHolder(ItemTypes.FUNC, FuncItem.FuncViewHolder.class);
        adapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        adapter.addViewHolder(ItemTypes.CONTACT, ContactListViewHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.load(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // 常用联系人列表或设置的回复：重新加载
        if (adapter != null && (remote.action == 2074 || remote.action == 2075)) {
            adapter.load(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (item == FuncItem.FUNC_CONTACTS) {
            ContactListActivity.start(getActivity());
        } else if (item == FuncItem.FUNC_TEAMS) {
            TeamListActivity.start(getActivity());
        } else if (item instanceof ContactItem && ((ContactItem) item).getContact() instanceof ContactsContact) {
            Contact contact = ((ContactsContact) ((ContactItem) item).getContact()).getContact();
            if (!TextUtils.isEmpty(contact.getUserId())) {
                ProfileCardActivity.start(getActivity(), contact.getUserId(), true);
            } else {
                ProfileCardActivity.start(getActivity(), contact.getContactId(), false);
            }
        }
    }

    /**
     * 功能项在前，其后是常用联系人（含其标签）
     */
    private static final class OftenContactGroup extends ContactGroupStrategy {
        OftenContactGroup() {
            add("GROUP_OFTEN", 1, "");
        }

        @Override
        public String belongs(BaseContactItem item) {
            return item.getItemType() == ItemTypes.CONTACT ? "GROUP_OFTEN" : super.belongs(item);
        }
    }
}
