/*
 * Binds a team-member row: the display name outside search and, in every case, the avatar loaded
 * by contact id. With a query, TeamNameHelper splits the names and includes the team nickname,
 * passing true as the last argument.
 */
package im.yixin.b.qiye.module.selector.holder;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;

public class TeamMemberHolder extends SelectItemViewHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        nicknameSecond.setText("");
        if (!hasQuery(adapter)) {
            nameText.setText(contact.getDisplayName());
        } else {
            // The cast to TeamMemberContact below is guarded by this check for the three
            // team-member contact types.
            if (contact.getContactType() == ItemTypes.TEAM_MEMBER
                    || contact.getContactType() == ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER
                    || contact.getContactType() == ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_NORMAL) {

                TeamMemberContact teamContact = (TeamMemberContact) contact;
                TeamNameHelper.bindNameViews(nameText, nicknameSecond, contact.getRealName(), contact.getNickName(), teamContact.getTeamMember().getTeamNick(), true);
            }
        }
        headImage.loadAvatar(contact.getContactId());
    }
}
