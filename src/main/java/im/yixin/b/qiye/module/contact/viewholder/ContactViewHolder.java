/*
 * Base row for contacts in ContactDataAdapter lists: inflate binds the shared views once, and
 * refresh fills the name, avatar and dividers for each position. Subclasses change the layout
 * through getLayoutId, drop the watermark background through useWaterMark, and usually call
 * super.refresh before overriding parts of the row. refreshDivider and isSearchState are helpers
 * the subclasses reuse.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.b.qiye.module.team.contact.TeamContact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.qiye.R;

public class ContactViewHolder extends BaseContactViewHolder<ContactItem> {

    protected RelativeLayout headLayout;
    protected HeadImageView head;
    protected TextView name;
    protected TextView desc;
    protected TextView right;
    protected View fullDivider;
    protected View marginDivider;
    protected TextView mSecondName;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutId(), null);
        // The watermark background is used only when the helper enables it and the subclass's
        // useWaterMark keeps its default of true.
        view.setBackgroundResource(WatermarkHelper.isWatermarkEnabled(false)&&useWaterMark() ?
                R.drawable.contact_list_item_selecter : R.drawable.list_item_selecter);
        headLayout = view.findViewById(R.id.head_layout);
        head = (HeadImageView) view.findViewById(R.id.contacts_item_head);
        name = (TextView) view.findViewById(R.id.contacts_item_name);
        desc = (TextView) view.findViewById(R.id.contacts_item_desc);
        right = (TextView) view.findViewById(R.id.contacts_item_right);
        fullDivider = view.findViewById(R.id.full_divider);
        marginDivider = view.findViewById(R.id.margin_divider);
        mSecondName = (TextView) view.findViewById(R.id.contacts_item_name_second);
        return view;
    }

    protected int getLayoutId() {
        return R.layout.contacts_item;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem data) {
        // Avatar priority: team icon, then the file assistant icon for the user's own session id,
        // then a special account's icon, else the account avatar.
        IContact contact = data.getContact();
        name.setText(contact.getDisplayName());
        desc.setVisibility(View.GONE);
        if (contact instanceof TeamContact){
            head.setImageResource(R.drawable.icon_group);
        }else if (RecentHelper.isSelfSessionId(contact.getContactId())) {
            head.setImageResource(SpecialContactEnum.FILE_ASSISTANT.getIcon());
        } else {
            if (SpecialContactEnum.isSpecialAccount(contact.getContactId())) {
                head.setImageResource(SpecialContactEnum.getSpecialContactByUid(contact.getContactId()).getIcon());
            } else {
                String accountId = contact.getContactId();
                // Person rows load the avatar by user id rather than by the generic contact id.
                if (contact instanceof ContactsContact) {
                    accountId = ((ContactsContact) contact).getContact().getUserId();
                }
                head.setAccount(accountId);
            }
        }

        refreshDivider(adapter, position);
        // Runs last, so the real name and nickname replace the display name set at the top.
        TeamNameHelper.bindNameViews(name, mSecondName, data.getContact().getRealName(), data.getContact().getNickName(), null, false);
    }

    protected void refreshDivider(ContactDataAdapter adapter, int position) {
        // The last row gets the full-width divider; any other row shows the inset divider unless
        // the next row starts a new section with a label or separator. With count 5, position 4
        // gets the full divider.
        if (adapter.getCount() == (position + 1)) {
            fullDivider.setVisibility(View.VISIBLE);
            marginDivider.setVisibility(View.GONE);
        } else {
            fullDivider.setVisibility(View.GONE);

            // 下一项是LabelItem或者SeperateItem
            if (adapter.getCount() > position + 1
                    && (adapter.getItem(position + 1) instanceof LabelItem || adapter.getItem(position + 1) instanceof SeperateItem)) {
                marginDivider.setVisibility(View.GONE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean isSearchState(ContactDataAdapter adapter) {
        // Searching means a query object with non-empty text; a query with empty text counts as
        // normal browsing.
        return adapter.getQuery() != null && !TextUtils.isEmpty(adapter.getQuery().text);
    }

    protected boolean useWaterMark(){
        return true;
    }

}
