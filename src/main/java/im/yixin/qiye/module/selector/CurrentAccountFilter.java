/*
 * Contact filter that matches the entry whose contact id equals the session account.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;

/**
 * 自己账号选择过滤器
 */
public final class CurrentAccountFilter implements ContactItemFilter {
    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof LabelItem) {
            return false;
        }
        // Every item that is not a label is assumed to be a ContactItem with a non-null contact
        // id; any other type fails the cast.
        return ((ContactItem) item).getContact().getContactId().equals(UserSession.getAccount());
    }
}
