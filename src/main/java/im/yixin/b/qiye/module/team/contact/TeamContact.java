/*
 * Wraps an SDK Team as an IContact entry for the contacts list: the id comes from the team, and
 * every name accessor resolves to the team's own name or, when that is empty, to a name built by
 * TeamNameHelper and cached on this instance.
 */
package im.yixin.b.qiye.module.team.contact;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;

/**
 * 通讯录群组项
 */
public final class TeamContact implements IContact {

    private Team team;

    public TeamContact(Team team) {
        this.team = team;
    }

    @Override
    public final String getContactId() {
        // A null team yields an empty id rather than null.
        return team == null ? "" : team.getId();
    }

    @Override
    public final String getDisplayName() {
        // The built name is reused only while team.getName() stays empty; a non-empty team name
        // always wins, and the cached value is never cleared.
        String name = team.getName();
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(cachedDisplayName)) {
                name = cachedDisplayName;
            } else {
                name = TeamNameHelper.buildTeamName(team);
                cachedDisplayName = name;
            }
        }
        return name;
    }

    @Override
    public final String getRealName() {
        return getDisplayName();
    }

    @Override
    public final String getNickName() {
        return getDisplayName();
    }

    public final int getMemberCount() {
        return team.getMemberCount();
    }

    private String cachedDisplayName;

    @Override
    public final int getContactType() {
        // The same value is passed as the view type in TeamContactItems.
        return ItemTypes.TEAM;
    }
}
