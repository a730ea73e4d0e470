/*
 * Reconciles the server's pin list with the pin flags stored in each recent contact's extension,
 * and runs as a LoadListener once the manager's cache is loaded. The first pass walks the server
 * entries: cached sessions take the server pin or are queued for a cancel upload, and missing
 * sessions are created by a draft message whose SessionTopCallback pins them. The second pass
 * walks cached sessions absent from the server list and unpins them, queues them for a pin upload
 * or rewrites their flag. With a network available, the queued changes are sent in batches and
 * contact status is requested, and a broadcast follows only if some local record was written.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RecentSyncTask implements RecentManager.LoadListener {

   /**
    * A raw list whose elements are cast to SessionTopInfo in onLoaded; null means the server
    * listed nothing, so only the second pass runs.
    */
   final List topInfos;

   final RecentManager manager;

    RecentSyncTask(RecentManager manager, List topInfos) {
        super();
        this.manager = manager;
        this.topInfos = topInfos;
    }

    @Override
    public void onLoaded() {
        List<RecentContact> pendingTop = new ArrayList<>();
        List<RecentContact> pendingCancel = new ArrayList<>();
        boolean hasSynchronized = false;
        List<String> requestAccounts = new ArrayList<>();

        Set<String> syncedSet = new HashSet<>();
        if (topInfos != null) {
            for (SessionTopInfo info : (List<SessionTopInfo>) topInfos) {
                syncedSet.add(info.getTypeValue());

                RecentContact rc = manager.contactMap.get(info.getTypeValue());
                if (rc != null) {
                    Map<String, Object> extension = rc.getExtension();

                    // With no local extension, or one already synchronized, the server state is
                    // taken: pinned, with the server timetag as sort_time.
                    if (extension == null || RecentManager.isSynchronized(extension)) {

                        RecentManager.saveExtension(rc, true, info.getTimetag(), true);
                        hasSynchronized = true;

                    } else {
                        boolean isTop = RecentManager.isTopInMap(extension);
                        long topTime = RecentManager.getSortTime(extension);

                        // For an unsynchronized local edit, the server pin is kept when the
                        // session is pinned locally or when getSortTime does not exceed the server
                        // timetag. Example: pinned locally at 8000 with server timetag 6000 saves
                        // pinned at 6000. Otherwise the contact is queued for a cancel upload.
                        if (isTop || topTime <= Long.parseLong(info.getTimetag())) {

                            RecentManager.saveExtension(rc, true, info.getTimetag(), true);
                            hasSynchronized = true;

                        } else {

                            pendingCancel.add(rc);
                        }
                    }

                } else {
                    // Only type 1 entries that pass isRegularAccount are queued for the status
                    // request, but every missing entry of any type gets a draft message.
                    if (info.getType() == 1 && SessionLauncher.isRegularAccount(info.getTypeValue())) {
                        requestAccounts.add(info.getTypeValue());
                    }

                    SessionTopCallback callback = new SessionTopCallback(manager, info);

                    SessionTypeEnum type = RecentManager.toSessionType(info.getType());

                    manager.saveSessionMessage(info.getTypeValue(), "", type, callback);
                }
            }
        }

        List<RecentContact> contacts = manager.contacts;
        if (contacts != null) {
            for (RecentContact rc : contacts) {
                // Sessions on the server list were already handled in the first pass.
                if (syncedSet.contains(rc.getContactId())) {
                    continue;
                }

                Map<String, Object> extension = rc.getExtension();
                if (extension == null) {
                    continue;
                }

                // Synchronized locally but missing from the server list means it was unpinned
                // elsewhere, so it is unpinned here with sort_time now.
                if (RecentManager.isSynchronized(extension)) {

                    RecentManager.saveExtension(rc, false, String.valueOf(System.currentTimeMillis()), true);
                    hasSynchronized = true;
                    continue;
                }

                // An unsynchronized local pin that the server lacks is queued for the batch pin
                // upload.
                if (RecentManager.isTopInMap(extension)) {

                    pendingTop.add(rc);
                    continue;
                }

                // Unsynchronized and unpinned: "is_top" is written false again, while
                // "is_synchronized" and "sort_time" stay as they were.
                extension.put("is_top", false);

                rc.setExtension(extension);
                NIMClient.getService(MsgService.class).updateRecent(rc);
                hasSynchronized = true;
            }
        }

        // Offline, nothing is sent and the pending lists are dropped, but the unsynchronized flags
        // remain, so the next sync evaluates them again.
        if (NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            if (pendingTop.size() > 0) {
                FNHttpClient.batSetSessionTop(pendingTop);
            }
            if (pendingCancel.size() > 0) {
                FNHttpClient.batCancelSessionTop(pendingCancel);
            }

            ContactStatusCache.getInstance().requestContactStatus(requestAccounts);
        }

        if (hasSynchronized) {
            RemoteSender.sendRemote(3000, 3035, null);
        }
    }
}
