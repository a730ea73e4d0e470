/*
 * Turns the cached members of one team into sortable list items. searchMembers loads the members
 * through a blocking TeamCache call and keeps those that match an optional classifier.
 * buildMemberItems wraps each one as a TeamMemberItem with the plain member view type, while
 * createMemberItem can instead split owners and managers into their own group when called with
 * isCreator true. Items in that manager group sort by member type value and then by display name;
 * all others sort by display name only.
 */
package im.yixin.b.qiye.module.team.contactitem;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.pinyin.ContactSortUtils;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

import java.util.ArrayList;
import java.util.List;

public final class TeamMemberItems {

    public static final List<BaseContactItem> buildMemberItems(final TextClassifier cls, final String teamId) {
        List<TeamMemberContact> members = TeamMemberItems.searchMembers(cls, teamId);

        List<BaseContactItem> items = new ArrayList<>(members.size());
        for (TeamMemberContact contact : members) {
            // Passing false gives every item view type TEAM_MEMBER and a null group, so
            // belongsGroup falls back to the default and sorting is by display name alone.
            items.add(TeamMemberItems.createMemberItem(contact, false));
        }

        return items;
    }

    /**
     * Only when isCreator is true do owners and managers go into GROUP_TEAM_MEMBER_MANAGER with
     * view type TEAM_MEMBER_MANAGER. Other members then get TEAM_MEMBER_NORMAL and the default
     * group.
     */
    public static BaseContactItem createMemberItem(final TeamMemberContact contact, final boolean isCreator) {
        TeamMember member = contact.getTeamMember();
        // This value is kept only when isCreator is false; with isCreator true every member gets
        // one of the two TEAM_MEMBERS view types.
        int viewType = ItemTypes.TEAM_MEMBER;
        String belongsGroup = null;

        if (isCreator) {
            if (member.getType() == TeamMemberType.Manager || member.getType() == TeamMemberType.Owner) {
                belongsGroup = "GROUP_TEAM_MEMBER_MANAGER";
                viewType = ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER;
            } else {
                belongsGroup = null;
                viewType = ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_NORMAL;
            }
        }

        return new TeamMemberItem(contact, viewType, belongsGroup);
    }

    static final class TeamMemberItem extends ContactItem {

        String groupName;

        public TeamMemberItem(IContact contact, int viewType, String groupName) {
            super(contact, viewType);
            this.groupName = groupName;
        }

        @Override
        public final int compareTo(ContactItem item) {
            // The manager branch is chosen from this item's group only, but the other item is
            // still cast to TeamMemberContact, so both items must wrap team members.
            if ("GROUP_TEAM_MEMBER_MANAGER".equals(groupName)) {
                // 先按权限排序，相同的按名字排序
                TeamMember member1 = ((TeamMemberContact) getContact()).getTeamMember();
                TeamMember member2 = ((TeamMemberContact) item.getContact()).getTeamMember();
                if (member1.getType().getValue() == member2.getType().getValue()) {
                    return ContactSortUtils.compare(
                            ((TeamMemberContact) getContact()).getDisplayName(),
                            ((TeamMemberContact) item.getContact()).getDisplayName());
                } else {
                    // A lower type value sorts first: for values 0 and 2 the result is -2, which
                    // places member1 ahead.
                    return member1.getType().getValue() - member2.getType().getValue();
                }
            } else {
                return ContactSortUtils.compare(
                        ((TeamMemberContact) getContact()).getDisplayName(),
                        ((TeamMemberContact) item.getContact()).getDisplayName());
            }
        }

        @Override
        public final String belongsGroup() {
            return (groupName == null ? super.belongsGroup() : groupName);
        }
    }

    public final static List<TeamMemberContact> searchMembers(final TextClassifier cls, final String teamId) {
        List<TeamMember> members = TeamCache.getInstance().getMembersBlocking(teamId);

        List<TeamMemberContact> contacts = new ArrayList<TeamMemberContact>();
        for (TeamMember member : members) {
            // Null entries from the cache are skipped.
            if (member != null && (cls == null || ContactSearch.hitTeamMember(member, cls))) {
                contacts.add(new TeamMemberContact(member));
            }

            // The limit applies only when the search text is non-empty, and the check runs after
            // the add, so a search returns at most 51 contacts; without text, every non-null
            // member is kept.
            if (contacts.size() > 50 && cls != null && !TextUtils.isEmpty(cls.text)) {
                // 如果已经有超过50条匹配结果了，就不继续找了。
                return contacts;
            }
        }

        return contacts;
    }
}
