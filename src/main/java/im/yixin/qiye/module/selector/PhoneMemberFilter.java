/*
 * Phone-member filter that returns true for the signed-in user and for members whose phone is not
 * enabled.
 */
package im.yixin.qiye.module.selector;

import android.text.TextUtils;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;

/**
 * 电话号码选择过滤器
 */
public final class PhoneMemberFilter implements ContactItemFilter {
    @Override
    public boolean filter(BaseContactItem item) {
        if (item instanceof LabelItem) {
            return false;
        }
        // Items that are not labels must wrap a PhoneTeamMemberContact. TextUtils.equals treats
        // two nulls as equal, so a member with a null user id matches when the session account is
        // also null.
        PhoneTeamMemberContact member = (PhoneTeamMemberContact) ((ContactItem) item).getContact();
        return TextUtils.equals(member.getContact().getUserId(), UserSession.getAccount()) || !member.isPhoneEnable();
    }
}
