package im.yixin.b.qiye.module.teamsns.protocol;

import im.yixin.b.qiye.network.http.FNHttpClient;

/**
 * Requests of the team feed that several screens make.
 */
public class TeamsnsProtocol {

    private static final TeamsnsProtocol sInstance = new TeamsnsProtocol();

    public static TeamsnsProtocol getInstance() {
        return sInstance;
    }

    private TeamsnsProtocol() {
    }

    /**
     * Asks for the unread counts (up to limit new feeds listed); the answer comes as action 2040
     * and sets TeamsnsMsgCountManager.
     */
    public void getCount(int limit, boolean feed, boolean comment) {
        FNHttpClient.tsCount(limit, feed, comment);
    }
}
