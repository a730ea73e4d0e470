/*
 * Adapts a Contact to IContact, basing equality and hashing on the contact id.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import im.yixin.b.qiye.module.contact.IContact;

/**
 * 通讯录联系人
 */
public class ContactsContact implements IContact {
    private Contact contact;

    public ContactsContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public String getContactId() {
        // Prefers the user id, and falls back to the contact id when the user id is null or empty.
        if (!TextUtils.isEmpty(contact.getUserId())) {
            return contact.getUserId();
        } else
            return contact.getContactId();

    }

    @Override
    public String getDisplayName() {
        return contact.getName();
    }

    @Override
    public String getRealName() {
        return contact.getRealName();
    }

    @Override
    public String getNickName() {
        return contact.getRemarkName();
    }

    public Contact getContact() {
        return contact;
    }

    @Override

    public boolean equals(Object o) {
        // Two wrappers are equal when their ids match, including when both ids are null. Any other
        // object falls back to identity equality, and hashCode hashes the same id so the two
        // methods stay consistent.
        if (o instanceof ContactsContact) {
            return TextUtils.equals(getContactId(), ((ContactsContact) o).getContactId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        String id = getContactId();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int getContactType() {
        return IContact.Type.Contact;
    }
}
