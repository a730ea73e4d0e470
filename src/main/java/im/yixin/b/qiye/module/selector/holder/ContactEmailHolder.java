/*
 * Binds a contact row with the name, the avatar loaded by user id, and the contact's email on a
 * second line that is always visible. Outside search it shows the display name; with a query,
 * TeamNameHelper splits the real name and nickname across the two name views.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;

public class ContactEmailHolder extends SelectItemViewHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        nicknameSecond.setText("");
        if(!hasQuery(adapter)) {

            nameText.setText(contact.getDisplayName());
        } else {
            TeamNameHelper.bindNameViews(nameText, nicknameSecond, contact.getRealName(), contact.getNickName(), null, false);
        }

        // Casts to ContactsContact, so items of any other contact type cannot be bound by this
        // holder.
        ContactsContact c = (ContactsContact) contact;
        headImage.loadAvatar(c.getContact().getUserId());

        secondTitle.setText(c.getContact().getEmail());
        secondTitle.setVisibility(View.VISIBLE);
    }
}
