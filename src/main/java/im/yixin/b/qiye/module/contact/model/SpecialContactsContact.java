/*
 * A ContactsContact that wraps no contact, because it passes null to its parent.
 */
package im.yixin.b.qiye.module.contact.model;

/**
 * 特殊的联系人
 */

public final class SpecialContactsContact extends ContactsContact {

    public SpecialContactsContact(){
        super(null);
    }
}
