/*
 * Placeholder contact entry grouped under GROUP_CONTACTS, with item type CONTACTS.CONTACT_NULL.
 */
package im.yixin.b.qiye.module.contact.item;

public class NullContactItem extends BaseContactItem {
    @Override
    public String belongsGroup() {
        return "GROUP_CONTACTS";
    }

    @Override
    public int getItemType() {
        return ItemTypes.CONTACTS.CONTACT_NULL;
    }
}
