/*
 * Returns true for ContactItem entries whose ContactsContact has a null or empty user id, and
 * false for everything else.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;

/**
 * 无id的联系人选择过滤器
 */
public final class UnboundIdFilter implements ContactItemFilter {
    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof ContactItem) {
            return SelectorConfigs.isUserIdEmpty((ContactItem) item);
        }
        return false;
    }
}
