package im.yixin.b.qiye.module.teamsns.protocol;

import im.yixin.b.qiye.common.util.RemoteSender;

/**
 * Unread counts of the team feed: new feeds and messages to the user (comments, likes), and who
 * sent the latest message. Each change is announced with remote 7000/7008.
 */
public class TeamsnsMsgCountManager {

    private static final TeamsnsMsgCountManager sInstance = new TeamsnsMsgCountManager();

    private int feedUnreadCount;
    private int msgUnreadCount;
    private String lastMsgAccount;

    public static TeamsnsMsgCountManager getInstance() {
        return sInstance;
    }

    private TeamsnsMsgCountManager() {
    }

    public synchronized int getFeedUnreadCount() {
        return feedUnreadCount;
    }

    public synchronized int getMsgUnreadCount() {
        return msgUnreadCount;
    }

    public void setFeedUnreadCount(int count) {
        synchronized (this) {
            feedUnreadCount = count;
        }
        notifyChanged();
    }

    public void addFeedUnreadCount() {
        synchronized (this) {
            feedUnreadCount++;
        }
        notifyChanged();
    }

    public void setMsgUnreadCount(int count) {
        synchronized (this) {
            msgUnreadCount = count;
        }
        notifyChanged();
    }

    public void setLastMsgAccount(String account) {
        synchronized (this) {
            lastMsgAccount = account;
        }
        notifyChanged();
    }

    private void notifyChanged() {
        RemoteSender.sendRemote(7000, 7008, null);
    }
}
