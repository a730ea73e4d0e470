/*
 * Adds the contact's email as the second line of a selected-contact row, on top of everything
 * SelectedContactViewHolder binds.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

/*********************************************************
 *
 * Description : 邮箱vh
 *
 ********************************************************/
public class SelectedEmailViewHolder extends SelectedContactViewHolder {
    @Override
    protected final void bindContact(final ContactDataAdapter adapter, final int position, ContactItem item) {
        // The parent hides the second line, so the email is set after the super call to show it
        // again.
        super.bindContact(adapter, position, item);
        IContact contact = item.getContact();
        // Rows that are not ContactsContact keep the parent's layout with no second line.
        if (contact instanceof ContactsContact) {
            ContactsContact contactsContact = (ContactsContact) contact;
            secondTitle.setVisibility(View.VISIBLE);
            secondTitle.setText(contactsContact.getContact().getEmail());
        }
    }
}
