/*
 * Process-wide singleton that holds a list of strings per session id, plus the current session id.
 * It has no methods, so callers read and write its public fields directly.
 */
package im.yixin.qiye.module.session.helper;

import java.util.HashMap;
import java.util.List;

public final class MentionCache {
    public static String instanceTag;
    public String currentSessionId = null;
    
    public HashMap<String, List<String>> mentionsBySession = new HashMap<String, List<String>>();

    static final class InstanceHolder {
        public final static MentionCache instance = new MentionCache();
    }

    public static MentionCache getInstance() {
        return InstanceHolder.instance;
    }

    private MentionCache() {
    }

}
