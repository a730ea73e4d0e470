/*
 * Binds a team row with its display name, the group icon as the head background, and the member
 * count followed by a unit suffix in the right text, which is always made visible.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.team.contact.TeamContact;
import im.yixin.qiye.R;

public class TeamHolder extends SelectItemViewHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position,ContactItem item) {

        IContact contact = item.getContact();
        nameText.setText(contact.getDisplayName());
        headImage.setBackgroundResource(R.drawable.icon_group);
        //显示群人数
        rightText.setText(((TeamContact) contact).getMemberCount() + "人");
        rightText.setVisibility(View.VISIBLE);
    }
}
