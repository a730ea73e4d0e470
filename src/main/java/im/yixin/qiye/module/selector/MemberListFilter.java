/*
 * Contact filter that matches people whose contact id appears in a list fixed at construction;
 * departments never match.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;

import java.util.List;

/**
 * 按成员列表过滤器
 */
public final class MemberListFilter implements ContactItemFilter {
    /**
     * Raw list searched with contains, so its ids must be equal by equals to the contact id
     * strings; the list must not be null.
     */
    private final List memberIds;

    public MemberListFilter(List memberIds) {
        this.memberIds = memberIds;
    }

    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            if (contactItem.getContact() instanceof DepartmentContact) {
                return false;
            }
            return memberIds.contains(contactItem.getContact().getContactId());
        }
        // Entries that are not a ContactItem, such as labels, give false.
        return false;
    }
}
