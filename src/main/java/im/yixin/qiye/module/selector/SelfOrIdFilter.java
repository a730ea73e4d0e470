/*
 * Contact filter that returns true for the signed-in user and for the one contact whose id equals
 * the id given at construction; only ContactsContact entries are checked.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

/**
 * 自己或按id选择过滤器
 */
public final class SelfOrIdFilter implements ContactItemFilter {
    private final String id;

    public SelfOrIdFilter(String id) {
        this.id = id;
    }

    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            if (contactItem.getContact() instanceof ContactsContact) {
                if (SelectorConfigs.isCurrentUser(contactItem)) {
                    return true;
                }
                // The contact id must not be null. A null id field just never matches.
                if (contactItem.getContact().getContactId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
