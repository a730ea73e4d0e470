/*
 * Finishes pinning a server-listed session that had no recent entry: after the draft message is
 * saved, findRecent reloads the cache, and the found contact is pinned with the server timetag,
 * marked synchronized and broadcast as the payload. Failures and exceptions do nothing, so the
 * session stays unpinned locally.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;

final class SessionTopCallback implements RequestCallback {

    final SessionTopInfo info;

    final RecentManager manager;

    SessionTopCallback(RecentManager manager, SessionTopInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onSuccess(Object result) {
        String sessionId = info.getTypeValue();
        String topTime = info.getTimetag();
        RecentContact r = manager.findRecent(sessionId);
        if (r != null) {
            RecentManager.saveExtension(r, true, topTime, true);
            RemoteSender.sendRemote(20000, 20001, r);
        }
    }

    @Override
    public void onFailed(int code) {
    }

    @Override
    public void onException(Throwable exception) {
    }

}
