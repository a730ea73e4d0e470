/*
 * Contact filter whose rule is fixed at construction: it matches contacts with no user id, and
 * also the current user unless emptyIdOnly is set.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;

/**
 * 按条件过滤联系人
 */
public final class ConditionalContactFilter implements ContactItemFilter {
    /**
     * When true, only contacts with an empty id match; when false, the current user matches too.
     */
    private final boolean emptyIdOnly;

    public ConditionalContactFilter(boolean emptyIdOnly) {
        this.emptyIdOnly = emptyIdOnly;
    }

    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            if (emptyIdOnly) {
                return SelectorConfigs.isUserIdEmpty(contactItem);
            } else {
                return SelectorConfigs.isCurrentUser(contactItem) || SelectorConfigs.isUserIdEmpty(contactItem);
            }
        }
        // Labels and any other entry that is not a ContactItem never match.
        return false;
    }
}
