package im.yixin.b.qiye.module.team.contact;

import java.io.Serializable;

/**
 * Plain serializable holder of one team announcement. title is set only through the
 * constructor and has no getter in this class.
 */
public final class TeamSnapshot implements Serializable {
    public String announcementId;
    public String teamId;
    public String creatorAccount;
    public long time;
    public String content;
    @SuppressWarnings("unused")
    private String title;

    public TeamSnapshot(final String announcementId,
                        final String teamId,
                        final String creatorAccount,
                        final String title,
                        final long time,
                        final String content) {
        this.announcementId = announcementId;
        this.teamId = teamId;
        this.creatorAccount = creatorAccount;
        this.title = title;
        this.time = time;
        this.content = content;
    }
}
