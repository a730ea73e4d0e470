/*
 * Lazily created singleton holding a map from team session id to a data string. Recording an entry
 * also deletes that team's recent contact through MsgService, and hasEntry tests the map.
 */
package im.yixin.b.qiye.module.team.helper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

public final class TeamSessionCache {

    private static TeamSessionCache instance;
    public Map<String, String> teamSessionMap = new HashMap<>();

    private TeamSessionCache() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static TeamSessionCache getInstance() {
        if(instance == null) {
            instance = new TeamSessionCache();
        }

        return instance;
    }

    public final void recordAndRemoveRecent(String sessionId, String data) {
        teamSessionMap.put(sessionId, data);
        NIMClient.getService(MsgService.class).deleteRecentContact2(sessionId, SessionTypeEnum.Team);
    }

    public final boolean hasEntry(String sessionId) {
        // A key stored with null data counts as absent.
        return teamSessionMap.get(sessionId) != null;
    }
}
