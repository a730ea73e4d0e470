/*
 * Wraps a TelContact as an IContact. The phone number is its id, the same name is returned as
 * display, real and nick name, and its type is ItemTypes.PHONE_CONTACT.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

public class PhoneContact implements IContact {
    private TelContact telContact;

    public PhoneContact(TelContact telContact) {
        this.telContact = telContact;
    }

    @Override
    public String getContactId() {
        return telContact.getPhone();
    }

    public TelContact getTelContact() {
        return telContact;
    }

    @Override
    public String getDisplayName() {
        return telContact.getName();
    }

    @Override
    public String getRealName() {
        return telContact.getName();
    }

    @Override
    public String getNickName() {
        return telContact.getName();
    }

    @Override
    public int getContactType() {
        return ItemTypes.PHONE_CONTACT;
    }
}
