/*
 * Shows a team as a contact row, with its display name, its member count followed by "人", and no
 * second name line.
 */
package im.yixin.qiye.module.team.member;

import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;
import im.yixin.b.qiye.module.team.contact.TeamContact;

public class TeamCountViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        super.refresh(contactAdapter, position, item);
        // The item's contact is cast to TeamContact, so this holder suits only items that carry
        // team contacts.
        TeamContact contact = (TeamContact) item.getContact();
        if (contact != null) {
            name.setText(contact.getDisplayName());
        }
        right.setText(contact.getMemberCount() + "人");
        mSecondName.setVisibility(View.GONE);
    }
}
