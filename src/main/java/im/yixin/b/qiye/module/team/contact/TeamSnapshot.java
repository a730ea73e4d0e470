package im.yixin.b.qiye.module.team.contact;

import java.io.Serializable;

/**
 * Plain serializable holder of a team's basic fields. ownerAccount is set only through the
 * constructor and has no getter in this class.
 */
public final class TeamSnapshot implements Serializable {
    public String teamId;
    public String name;
    public String avatarUrl;
    public long createTime;
    public String announcement;
    @SuppressWarnings("unused")
    private String ownerAccount;

    public TeamSnapshot(final String teamId,
                        final String name,
                        final String avatarUrl,
                        final String ownerAccount,
                        final long createTime,
                        final String announcement) {
        this.teamId = teamId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.ownerAccount = ownerAccount;
        this.createTime = createTime;
        this.announcement = announcement;
    }
}
