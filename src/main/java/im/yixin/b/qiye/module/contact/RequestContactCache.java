/*
 * Process-wide singleton whose synchronized methods move account ids through three sets.
 * requestContact records a new id and queues it, and sendNext moves up to 50 waiting ids, in
 * insertion order, into the in-flight set before calling FNHttpClient.getBatchUserInfo.
 * removeAndNextRequest, called with the answered accounts, clears them and sends the next batch.
 * Until the in-flight ids of a batch are removed this way, no further batch is sent.
 */
package im.yixin.b.qiye.module.contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import im.yixin.b.qiye.network.http.FNHttpClient;

/**
 * 批量拉取用户资料的排队：同一时间只有一批在请求中，一批返回（成功或失败）后发出下一批
 */
public final class RequestContactCache {

    private static final int BATCH_SIZE = 50;

    private static final RequestContactCache instance = new RequestContactCache();

    public static RequestContactCache getInstance() {
        return instance;
    }

    /**
     * 等待请求的账号
     */
    private final Set<String> pending = new LinkedHashSet<String>();

    /**
     * 正在请求中的账号
     */
    private final Set<String> inFlight = new HashSet<String>();

    /**
     * 本次运行里已请求过的账号，不再重复请求
     */
    private final Set<String> requested = new HashSet<String>();

    private RequestContactCache() {
    }

    /**
     * 本地没有的联系人：排队拉取资料
     */
    public synchronized void requestContact(String id) {
        // requested.add returns false for an id seen before, so each id is queued at most once per
        // process; requestContact does not resend an id whose fetch failed.
        if (id == null || id.length() == 0 || !requested.add(id)) {
            return;
        }
        pending.add(id);
        sendNext();
    }

    /**
     * 一批请求返回：移出请求中的账号，没有请求中的批次时发出下一批
     */
    public synchronized void removeAndNextRequest(List<String> accounts) {
        if (accounts != null) {
            // Ids of the batch that the list leaves out stay in flight and keep blocking sendNext.
            inFlight.removeAll(accounts);
            // Also drops any listed id that is still waiting, so it is not fetched again.
            pending.removeAll(accounts);
        }
        sendNext();
    }

    private void sendNext() {
        // Only one batch at a time: nothing is sent while any id is in flight, or when nothing
        // waits.
        if (!inFlight.isEmpty() || pending.isEmpty()) {
            return;
        }
        ArrayList<String> batch = new ArrayList<String>(BATCH_SIZE);
        Iterator<String> it = pending.iterator();
        // Example: 120 waiting ids go out as 50, then 50, then 20, each batch after the previous
        // one is answered.
        while (it.hasNext() && batch.size() < BATCH_SIZE) {
            batch.add(it.next());
            it.remove();
        }
        // Marked in flight before the call, so a requestContact arriving meanwhile only queues its
        // id.
        inFlight.addAll(batch);
        FNHttpClient.getBatchUserInfo(batch);
    }
}
