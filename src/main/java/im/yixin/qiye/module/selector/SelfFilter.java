/*
 * Matches only the signed-in user, through SelectorConfigs.isCurrentUser; any item that is not a
 * ContactItem returns false.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;

/**
 * 自己选择过滤器
 */
public final class SelfFilter implements ContactItemFilter {
    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof ContactItem) {
            return SelectorConfigs.isCurrentUser((ContactItem) item);
        }
        return false;
    }
}
