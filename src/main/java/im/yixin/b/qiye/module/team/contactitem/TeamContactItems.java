/*
 * Builds list items for the user's advanced teams, optionally narrowed by a search classifier, and
 * orders them by recent chat time. Teams are first filtered into TeamContact wrappers. A single
 * recent-contact list is then loaded once and captured by each item's comparator, so sorting makes
 * no further SDK calls, and every item reports the GROUP_TEAM group.
 */
package im.yixin.b.qiye.module.team.contactitem;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamContact;

import java.util.ArrayList;
import java.util.List;

public final class TeamContactItems {

    public static final List<BaseContactItem> buildTeamItems(final TextClassifier classifier) {
        List<Team> myTeams = TeamCache.getInstance().getMyAdvancedTeams();

        List<TeamContact> contacts = new ArrayList<TeamContact>();
        for (Team team : myTeams) {
            // A null classifier keeps every team; otherwise ContactSearch.hitTeam decides.
            if (classifier == null || ContactSearch.hitTeam(team, classifier)) {
                contacts.add(new TeamContact(team));
            }
        }

        // Queried synchronously once here, before any item is compared.
        final List<RecentContact> recentContacts =
                NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        List<BaseContactItem> items = new ArrayList<>(contacts.size());
        for (TeamContact contact : contacts) {
            items.add(new ContactItem(contact, ItemTypes.TEAM) {
                @Override
                public final int compareTo(final ContactItem item) {
                    // 按最近聊天时间排序
                    TeamContact c1 = (TeamContact) getContact();
                    TeamContact c2 = (TeamContact) item.getContact();
                    // A team absent from the recent list keeps Long.MIN_VALUE, so it sorts after
                    // every team that has a chat time, and two absent teams compare equal. Each
                    // comparison scans the whole recent list, and if an id appears twice the later
                    // entry's time wins.
                    long t1 = Long.MIN_VALUE;
                    long t2 = Long.MIN_VALUE;
                    for (RecentContact rc : recentContacts) {
                        if (rc.getContactId().equals(c1.getContactId())) {
                            t1 = rc.getTime();
                        }

                        if (rc.getContactId().equals(c2.getContactId())) {
                            t2 = rc.getTime();
                        }
                    }

                    // The order is reversed so the newer time comes first: t1 = 200 and t2 = 100
                    // return -1, which places c1 before c2.
                    if (t1 > t2) {
                        return -1;
                    } else if (t1 < t2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public final String belongsGroup() {
                    return "GROUP_TEAM";
                }
            });
        }

        return items;
    }
}
