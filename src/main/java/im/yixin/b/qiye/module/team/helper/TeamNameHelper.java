/*
 * Derives a display name for a team and fills name and nick text views. getTeamName looks the team
 * up in TeamCache and defers to buildTeamName. That method prefers the team's own name and
 * otherwise composes one from up to four cached members, asking TeamCache to fetch members when
 * too few are cached. bindNameViews only decides which strings go in which view.
 */
package im.yixin.b.qiye.module.team.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.team.cache.TeamCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper for team name operations
 */
public final class TeamNameHelper {

    public static String getTeamName(String teamId) {
        Team team = TeamCache.getInstance().getTeam(teamId);
        // On a cache miss, a member fetch is started with no callback and an empty string is
        // returned at once, so callers see no name until a later call.
        if (team == null) {
            TeamCache.getInstance().fetchMembers(teamId, null);
            return "";
        }
        return buildTeamName(team);
    }

    public static String buildTeamName(Team team) {
        if (!TextUtils.isEmpty(team.getName())) {
            return team.getName();
        } else {
            List<TeamMember> members = TeamCache.getInstance().getMembers(team.getId());
            // A partial member list would give a wrong name, so the fetch is started and the team
            // id shown instead; for example, 3 cached members against a count of 5 returns the id.
            if (members.size() < team.getMemberCount()) {
                TeamCache.getInstance().fetchMembers(team.getId(), null);
                return team.getId();
            } else {
                Collections.sort(members, new Comparator<TeamMember>() {
                    @Override
                    public int compare(TeamMember lhs, TeamMember rhs) {
                        // Accounts are parsed as numbers so the order is numeric: accounts 100, 20
                        // and 3 sort as 3, 20, 100, not in the string order 100, 20, 3.
                        Long lhsAccount = Long.valueOf(lhs.getAccount());
                        Long rhsAccount = Long.valueOf(rhs.getAccount());
                        return lhsAccount.compareTo(rhsAccount);
                    }
                });
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < Math.min(members.size(), 4); i++) {
                    // The team nick is used first; an empty nick falls back to the contact name
                    // from ContactsDataCache.
                    String memberName = members.get(i).getTeamNick();
                    if (TextUtils.isEmpty(memberName)) {
                        memberName = ContactsDataCache.getInstance().getContactName(members.get(i).getAccount());
                    }
                    sb.append(memberName);
                    // The separator goes after each name but the last, so six members give four
                    // names joined by three separators.
                    if (i != Math.min(members.size(), 4) - 1) {
                        sb.append("、");
                    }
                }
                return sb.toString();
            }
        }
    }

    /**
     * Shows the name or nick in nameView and a bracketed extra text in nickView.
     */
    public static void bindNameViews(TextView nameView, TextView nickView, String name, String nick, String showAvatar, boolean showAvatarFlag) {
        if (nameView == null) {
            return;
        }

        // With the flag set, nameView gets nick when it is non-empty and name otherwise, and
        // nickView gets showAvatar in brackets or empty text; the four branches cover each
        // emptiness combination of the two.
        if (showAvatarFlag) {
            if (!TextUtils.isEmpty(showAvatar) && TextUtils.isEmpty(nick)) {
                nameView.setText(name);
                if (nickView != null) {
                    nickView.setText("(" + showAvatar + ")");
                }
            } else if (!TextUtils.isEmpty(showAvatar) && !TextUtils.isEmpty(nick)) {
                nameView.setText(nick);
                if (nickView != null) {
                    nickView.setText("(" + showAvatar + ")");
                }
            } else if (TextUtils.isEmpty(showAvatar) && TextUtils.isEmpty(nick)) {
                nameView.setText(name);
                if (nickView != null) {
                    nickView.setText("");
                }
            } else if (TextUtils.isEmpty(showAvatar) && !TextUtils.isEmpty(nick)) {
                nameView.setText(nick);
                if (nickView != null) {
                    nickView.setText("");
                }
            }
        } else {
            if (!TextUtils.isEmpty(nick)) {
                nameView.setText(nick);
                if (nickView != null) {
                    nickView.setText("(" + name + ")");
                    // Only this branch changes visibility; the others leave nickView's visibility
                    // as it was.
                    nickView.setVisibility(View.VISIBLE);
                }
            } else {
                nameView.setText(name);
                if (nickView != null) {
                    nickView.setText("");
                }
            }
        }
    }
}
