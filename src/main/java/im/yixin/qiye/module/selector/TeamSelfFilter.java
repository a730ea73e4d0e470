/*
 * Team member filter that returns true only for the member whose contact id equals the account
 * reported by NimKit.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.nim.NimKit;

/**
 * 群成员中自己的过滤器
 */
public final class TeamSelfFilter implements ContactItemFilter {
    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof LabelItem) {
            return false;
        }
        // Items that are not labels must wrap a TeamMemberContact with a non-null contact id, or
        // the cast or the equals call fails.
        TeamMemberContact member = (TeamMemberContact) ((ContactItem) item).getContact();
        if (member.getContactId().equals(NimKit.getAccount())) {
            return true;
        }
        return false;
    }
}
