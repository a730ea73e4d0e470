/*
 * A fixed contact built from an id and a name that reports the type IContact.Type.Contact; the
 * name serves as both display name and real name.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.IContact;

/**
 * 特殊的联系人
 */

public class SpecialContact implements IContact {

    private String id;
    private String name;

    public SpecialContact(String id, String name){
        this.id = id;
        this.name = name;
    }

    @Override
    public int getContactType() {
        return IContact.Type.Contact;
    }

    @Override
    public String getContactId() {
        return id;
    }

    @Override
    public String getNickName() {
        // No nickname is kept, so this is always null.
        return null;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getRealName() {
        return getDisplayName();
    }
}
