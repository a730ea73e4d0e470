/*
 * Process-wide cache that maps a message's UUID to the abortable future of its transfer, so a
 * later caller can find the future from the message alone. getInstance creates the single instance
 * lazily under the class lock. Lookups and removals are keyed on IMMessage.getUuid.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

public final class AbortableFutureCache {

    /**
     * The class has no add method, so entries are put straight into this public map.
     */
    public HashMap<String, AbortableFuture> futuresByUuid = new HashMap<>();

    private static AbortableFutureCache instance = null;

    private AbortableFutureCache() {
    }

    public static synchronized AbortableFutureCache getInstance() {
        if (instance == null) {
            instance = new AbortableFutureCache();
        }
        return instance;
    }

    public AbortableFuture getFuture(IMMessage message) {
        return futuresByUuid.get(message.getUuid());
    }

    public void removeFuture(IMMessage message) {
        if (message == null) {
            return;
        }

        if (futuresByUuid.containsKey(message.getUuid())) {
            futuresByUuid.remove(message.getUuid());
        }
    }
}
