/*
 * Contact filter that returns true for the signed-in user and for contacts whose user id is null
 * or empty; both checks come from SelectorConfigs and look only at ContactsContact entries.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;

/**
 * 自己或无id的联系人选择过滤器
 */
public final class ContactSelfOrEmptyFilter implements ContactItemFilter {

    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            return SelectorConfigs.isCurrentUser(contactItem) || SelectorConfigs.isUserIdEmpty(contactItem);
        }
        return false;
    }
}
