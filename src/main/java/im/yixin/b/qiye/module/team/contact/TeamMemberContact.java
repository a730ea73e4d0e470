/*
 * Adapts a TeamMember to IContact: the id is the member account, the display name comes from
 * TeamCache for the member's team and account, and the real name and remark name are looked up in
 * ContactsDataCache by that same id.
 */
package im.yixin.b.qiye.module.team.contact;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.cache.TeamCache;

/**
 * 群成员列表项
 */

public class TeamMemberContact implements IContact {

    private TeamMember teamMember;

    public TeamMemberContact(TeamMember teamMember) {
        this.teamMember = teamMember;
    }

    @Override
    public String getContactId() {
        return teamMember.getAccount();
    }

    @Override
    public String getDisplayName() {
        return TeamCache.getInstance().getDisplayName(teamMember.getTid(), teamMember.getAccount());
    }

    @Override
    public String getRealName() {
        // Returns null when the account has no entry in ContactsDataCache; getNickName below does
        // the same lookup but reads the remark name.
        Contact contact = ContactsDataCache.getInstance().getContact(getContactId());
        return contact == null ? null : contact.getRealName();
    }

    @Override
    public String getNickName() {
        Contact contact = ContactsDataCache.getInstance().getContact(getContactId());
        return contact == null ? null : contact.getRemarkName();
    }

    public TeamMember getTeamMember() {
        return teamMember;
    }

    @Override
    public int getContactType() {
        return ItemTypes.TEAM_MEMBER;
    }
}
