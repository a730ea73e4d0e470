/*
 * Process-wide singleton holding a map of last times per session key, plus a check on the shape of
 * a session id.
 */
package im.yixin.b.qiye.module.session.state;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 最新的会话之间缓存类
 */
public final class SessionTimeCache {
    public volatile Map<String, Long> lastTimes;

    private SessionTimeCache() {
        lastTimes = new HashMap<>();
    }

    public static boolean isP2pSessionId(String sessionId) {
        // Empty ids and ids without an underscore count as p2p, so "abc" gives true and "a_b"
        // gives false.
        return TextUtils.isEmpty(sessionId) || !sessionId.contains("_");
    }

    public static final class SessionTimeCacheHolder {
        private static final SessionTimeCache INSTANCE = new SessionTimeCache();

        public static SessionTimeCache getInstance() {
            return INSTANCE;
        }
    }
}
