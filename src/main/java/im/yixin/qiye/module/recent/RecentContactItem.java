/*
 * Adapts a RecentContact from the message service to the IContact interface: the ID comes from the
 * wrapped record, a Team session reports the team type and every other session type reports the
 * plain contact type, and the display name is looked up by ID and session type.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.module.contact.IContact;

/**
 * 最近会话
 */
public final class RecentContactItem implements IContact {

    public RecentContactItem(RecentContact recent) {

        recentContact = recent;
    }

    public RecentContact recentContact;

    @Override
    public String getContactId() {

        return recentContact.getContactId();
    }

    @Override
    public int getContactType() {

        return recentContact.getSessionType() == SessionTypeEnum.Team
                ? IContact.Type.Team : IContact.Type.Contact;
    }

    @Override
    public String getDisplayName() {

        SessionTypeEnum stype = recentContact.getSessionType();
        return DisplayNameHelper.getDisplayName(getContactId(), stype);
    }

    @Override
    public String getRealName() {

        // The real name is the same looked-up display name.
        return getDisplayName();
    }

    @Override
    public String getNickName() {

        // No nickname is kept for a recent session, so callers always get null.
        return null;
    }
}
