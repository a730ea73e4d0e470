/*
 * Team member filter that returns true for every member whose team role is anything other than
 * Normal, such as Owner.
 */
package im.yixin.qiye.module.selector;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

/**
 * 非普通群成员过滤器
 */
public final class NonNormalMemberFilter implements ContactItemFilter {
    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof LabelItem) {
            return false;
        }
        // Any item that is not a label is assumed to wrap a TeamMemberContact; other contacts fail
        // this cast.
        TeamMemberContact member = (TeamMemberContact) ((ContactItem) item).getContact();
        return member.getTeamMember().getType() != TeamMemberType.Normal;
    }
}
