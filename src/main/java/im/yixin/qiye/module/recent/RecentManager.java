/*
 * Keeps an in-memory list and ID map of recent sessions read from MsgService, and stores each
 * session's pin state in the contact's extension map under "is_top", "sort_time" and
 * "is_synchronized". The single instance is created through Holder and registers a receiver whose
 * remote actions feed server pin changes into applyTop, updateTop and a RecentSyncTask run after
 * loadRecentContacts. removeRecent, addRecent and clearCache re-post themselves to the main thread
 * when called elsewhere. Local pin toggles go through setTop, which writes the extension before
 * any HTTP request, and a session with no recent entry yet is created by saving and then deleting
 * a draft message.
 */
package im.yixin.qiye.module.recent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.res.GetSessionTopListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.trans.NimTrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 最近会话管理类
 */
public final class RecentManager {

    private RecentManager() {
        // The receiver is bound for the manager's lifetime, and each case casts r.getObject() to
        // the transaction type that its action delivers.
        new RemoteReceiver() {
            @Override
            public void onReceive(Remote r) {
                switch (r.action) {
                    case 7021:
                        SessionTopInfo topInfo = (SessionTopInfo) ((NimTrans) r.getObject()).getResData();
                        // Updates whose client value is 1 are ignored; for the rest, operate 1
                        // pins, operate 2 unpins and any other operate value does nothing.
                        if (topInfo.getClient() != 1) {
                            if (topInfo.getOperate() == 1) {
                                applyTop(topInfo, true);
                            } else if (topInfo.getOperate() == 2) {
                                applyTop(topInfo, false);
                            }
                        }
                        break;
                    case 2082:
                        FNHttpsTrans transTop = (FNHttpsTrans) r.getObject();
                        // Only a successful transaction changes state, and the session ID is read
                        // from the request data, so the flag is set on the session that was asked
                        // about.
                        if (transTop.isSuccess()) {
                            updateTop(((SessionTopInfo) transTop.getReqData()).getTypeValue(), true);
                        }
                        break;
                    case 2083:
                        FNHttpsTrans transCancel = (FNHttpsTrans) r.getObject();
                        if (transCancel.isSuccess()) {
                            updateTop(((SessionTopInfo) transCancel.getReqData()).getTypeValue(), false);
                        }
                        break;
                    case 2084:
                        FNHttpsTrans transGetList = (FNHttpsTrans) r.getObject();
                        // A non-null result is handed to a RecentSyncTask, which runs at once if
                        // the cache is already loaded and otherwise after the query finishes.
                        if (transGetList.isSuccess()) {
                            GetSessionTopListResInfo res = (GetSessionTopListResInfo) transGetList.getResData();
                            if (res != null) {
                                loadRecentContacts(new RecentSyncTask(RecentManager.this, res.getResult()));
                            }
                            // The counter is incremented on every successful response, even one
                            // with a null result, and refreshIfSynced runs only when the increment
                            // makes it exactly 1.
                            if (RecentHelper.pendingCount.incrementAndGet() == 1) {
                                RecentHelper.refreshIfSynced();
                            }
                        }
                        break;
                }
            }
        }.bind(true);
        // Bound to the main looper of the session context; the three mutators use it to re-post
        // themselves.
        mainHandler = new Handler(UserSession.getContext().getMainLooper());
    }

    /**
     * The instance is created when Holder is first loaded, which is also when the receiver gets
     * registered.
     */
    public static final class Holder {
        public static RecentManager instance = new RecentManager();
    }

    /**
     * Set true by either load method after a successful query and reset by clearCache; volatile so
     * a write from a query callback is visible to readers on other threads.
     */
    volatile boolean loaded = false;

    /**
     * Called by loadRecentContacts once the cache is filled, whether that was just now or earlier.
     */
    public interface LoadListener {

        void onLoaded();
    }

    /**
     * contacts keeps query order while contactMap indexes the same objects by contact ID, so two
     * entries with one ID both stay in the list but only the later one is in the map.
     */
    public final List<RecentContact> contacts = new ArrayList<>();
    final Map<String, RecentContact> contactMap = new HashMap<>();

    private Handler mainHandler;

    /**
     * Only type 2 maps to Team; every other value, 1 included, becomes P2P.
     */
    static SessionTypeEnum toSessionType(int type) {
        SessionTypeEnum sessionType = SessionTypeEnum.P2P;
        if (type == 2) {
            sessionType = SessionTypeEnum.Team;
        }
        return sessionType;
    }

    /**
     * A non-numeric timetag falls back to the current time: "1500" gives 1500, "abc" gives now.
     */
    static long parseTimeOrNow(String timetag) {
        try {
            return Long.parseLong(timetag);
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    // 保存一条本地消息以生成最近会话，随后删除该消息
    final void saveSessionMessage(final String sessionId, String content, final SessionTypeEnum type, final RequestCallback<Void> callback) {
        // The draft's content is supplied by the caller; this manager passes " " or "".
        final IMMessage draft = MessageHelper.createDraftMessage(sessionId, type, content);
        NIMClient.getService(MsgService.class).saveMessageToLocal(draft, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The caller's callback runs before the draft is deleted, so work done there, such
                // as findRecent, happens while the message is still stored.
                if (callback != null) {
                    callback.onSuccess(param);
                }
                NIMClient.getService(MsgService.class).deleteChattingHistory(draft);
            }

            @Override
            public void onFailed(int code) {
                // On failure or exception nothing is deleted, and the caller's callback receives
                // the code or throwable as is.
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /**
     * Used by bindTopSwitch to branch on whether a session has any stored message; the value that
     * onEmpty returns is not read there.
     */
    public interface QueryListener {
        void onFound();

        boolean onEmpty();
    }

    /**
     * Prunes team sessions whose team is absent from TeamCache or is not one of the user's teams,
     * deleting their recent entry and chat history in MsgService, then rebuilds contacts and
     * contactMap from what is left. The passed list itself is modified, and this method is not
     * re-posted to the main thread. Example: three entries, one of them for a team unknown to
     * TeamCache, leave two cached.
     */
    private void replaceContacts(List<RecentContact> newContacts) {
        // Iterator.remove lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<RecentContact> iterator = newContacts.iterator();
        while (iterator.hasNext()) {
            RecentContact r = iterator.next();
            if (r.getSessionType() == SessionTypeEnum.Team) {
                Team team = TeamCache.getInstance().getTeam(r.getContactId());
                if (team == null || !team.isMyTeam()) {
                    iterator.remove();

                    NIMClient.getService(MsgService.class).deleteRecentContact(r);
                    NIMClient.getService(MsgService.class).clearChattingHistory(r.getContactId(), r.getSessionType());
                }
            }
        }

        contacts.clear();
        contactMap.clear();
        if (newContacts != null) {
            contacts.addAll(newContacts);
            for (RecentContact r : newContacts) {
                contactMap.put(r.getContactId(), r);
            }
        }
    }

    /**
     * Null is ignored; off the main thread the same call is posted to mainHandler and this one
     * returns at once, so the removal happens later.
     */
    public final void removeRecent(final RecentContact r) {
        if (r == null) {
            return;
        }
        if (isNotMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeRecent(r);
                }
            });
            return;
        }

        // The list removes by equals on the RecentContact, while the map entry is dropped by
        // contact ID.
        contacts.remove(r);
        contactMap.remove(r.getContactId());
    }

    /**
     * There is no duplicate check: adding a contact whose ID is already cached appends a second
     * list entry, and the map then holds only the new one.
     */
    public final void addRecent(final RecentContact r) {
        if (r == null) {
            return;
        }
        if (isNotMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addRecent(r);
                }
            });
            return;
        }

        contacts.add(r);
        contactMap.put(r.getContactId(), r);
    }

    /**
     * Resetting loaded makes the next loadRecentContacts query MsgService again instead of
     * returning the cache.
     */
    public final void clearCache() {
        if (isNotMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearCache();
                }
            });
            return;
        }

        contacts.clear();
        contactMap.clear();
        loaded = false;
    }

    private static boolean isNotMainThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /**
     * Reads only the in-memory map, so it returns null before the first load or for an unknown ID.
     */
    public final RecentContact getRecent(String contactId) {
        return contactMap.get(contactId);
    }

    /**
     * On a cache miss this runs a blocking MsgService query, rebuilds the whole cache through
     * replaceContacts and looks again. The result is still null when the ID is not in the query
     * result or the query returned null.
     */
    public final RecentContact findRecent(String contactId) {
        RecentContact r = contactMap.get(contactId);
        if (r == null) {
            List<RecentContact> contactList = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
            if (contactList != null) {
                replaceContacts(contactList);
                r = contactMap.get(contactId);
            }
        }
        return r;
    }

    /**
     * Broadcasts a change notice with no payload; RecentSyncTask sends the same action code with a
     * different first argument.
     */
    private static void notifyRecentChanged() {
        RemoteSender.sendRemote(20000, 3035, null);
    }

    /**
     * Moves sort_time to now. A contact with no extension gets a new map that starts unpinned and
     * synchronized, while an existing map keeps its pin flags. The change is then saved through
     * updateRecent and broadcast.
     */
    public static void refreshSortTime(RecentContact recentContact) {
        Map<String, Object> extension = recentContact.getExtension();
        if (extension == null) {
            extension = new HashMap<>();
            extension.put("is_top", false);
            extension.put("is_synchronized", true);
        }
        extension.put("sort_time", System.currentTimeMillis());
        recentContact.setExtension(extension);
        NIMClient.getService(MsgService.class).updateRecent(recentContact);
        notifyRecentChanged();
    }

    /**
     * When already loaded, the listener runs synchronously against the current cache; otherwise it
     * runs in the query callback after the cache is replaced. If the query fails or throws, loaded
     * stays false and the listener is never called.
     */
    public final void loadRecentContacts(final LoadListener listener) {
        if (loaded) {
            listener.onLoaded();
        } else {
            // 加载最近联系人
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
                @Override
                public void onSuccess(List<RecentContact> recentContacts) {
                    loaded = true;
                    List<RecentContact> list = recentContacts;
                    // A null result is treated as empty, so replaceContacts still clears the old
                    // cache.
                    if(list == null){
                        list = new ArrayList<>(1);
                    }

                    replaceContacts(list);
                    listener.onLoaded();
                }

                @Override
                public void onFailed(int i) {
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Always queries, whatever loaded says, and then asks the server for its pin list. The
     * receiver's top-list case later goes through loadRecentContacts, which by then finds loaded
     * true and runs the sync task at once.
     */
    public final void loadRecentAndSyncTop() {
        // 加载最近联系人
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recentContacts) {
                loaded = true;
                List<RecentContact> list = recentContacts;
                if(list == null){
                    list = new ArrayList<>(1);
                }

                replaceContacts(list);
                FNHttpClient.getSessionTopList();
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    /**
     * False when the extension is missing, lacks "is_top" or holds a non-boolean there.
     */
    public static boolean isTop(RecentContact r) {
        return isTopInMap(r.getExtension());
    }

    /**
     * Local state is saved with sort_time now and is_synchronized false, and the change is
     * broadcast before any request, so the switch takes effect even offline. The entry stays
     * unsynchronized until a successful request's receiver case calls updateTop, or until
     * RecentSyncTask reconciles it.
     */
    public static void setTop(RecentContact r, boolean top) {
        saveExtension(r, top, String.valueOf(System.currentTimeMillis()), false);
        notifyRecentChanged();

        if (NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            if (top) {
                FNHttpClient.setSessionTop(r.getContactId(), r.getSessionType());
            } else {
                FNHttpClient.cancelSessionTop(r.getContactId(), r.getSessionType());
            }
        }
    }

    /**
     * Acts only on cached sessions. It sets the pin flag and marks the entry synchronized but
     * keeps the existing sort_time, and it sends no change broadcast.
     */
    public final void updateTop(String contactId, boolean top) {
        RecentContact rc = contactMap.get(contactId);
        if (rc != null) {
            Map<String, Object> extension = rc.getExtension();
            if (extension == null) {
                extension = new HashMap<>();
            }
            extension.put("is_top", top);
            extension.put("is_synchronized", true);

            rc.setExtension(extension);
            NIMClient.getService(MsgService.class).updateRecent(rc);
        }
    }

    /**
     * Overwrites the three pin keys on the existing map, or on a new one, and persists through
     * updateRecent, while other keys survive. The timetag goes through parseTimeOrNow, so "1700"
     * stores 1700L.
     */
    static void saveExtension(RecentContact rc, boolean top, String timetag, boolean isSynchronized) {
        Map<String, Object> extension = rc.getExtension();
        if (extension == null) {
            extension = new HashMap<>();
        }
        extension.put("is_top", top);
        extension.put("sort_time", parseTimeOrNow(timetag));
        extension.put("is_synchronized", isSynchronized);

        rc.setExtension(extension);
        NIMClient.getService(MsgService.class).updateRecent(rc);
    }

    /**
     * A missing map, a missing key or a non-boolean value all count as unsynchronized.
     */
    public static boolean isSynchronized(Map<String, Object> extension) {
        if (extension != null && extension.containsKey("is_synchronized")) {
            try {
                return (boolean) extension.get("is_synchronized");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isTopInMap(Map<String, Object> extension) {
        if (extension != null && extension.containsKey("is_top")) {
            try {
                return (boolean) extension.get("is_top");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the stored sort_time only for pinned sessions; unpinned or unreadable entries give
     * 0. Example: {is_top:true, sort_time:5000} gives 5000, and {is_top:false, sort_time:5000}
     * gives 0.
     */
    public static long getSortTime(Map<String, Object> extension) {

        if (extension == null) {
            return 0;
        } else {
            try {
                if (extension.get("is_top") != null && (boolean) extension.get("is_top")) {
                    return (long) extension.get("sort_time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * A cached session is saved with the server timetag, marked synchronized and broadcast.
     * Otherwise a draft message creates the session, findRecent reloads the cache and the same
     * save follows, and that path broadcasts a different action carrying the contact.
     */
    public final void applyTop(final SessionTopInfo info, final boolean top) {
        RecentContact rc = contactMap.get(info.getTypeValue());
        if (rc != null) {
            saveExtension(rc, top, info.getTimetag(), true);

            notifyRecentChanged();
        } else {
            final String sessionId = info.getTypeValue();
            final SessionTypeEnum type = toSessionType(info.getType());

            saveSessionMessage(sessionId, " ", type, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    RecentContact r = findRecent(info.getTypeValue());
                    if (r != null) {
                        saveExtension(r, top, info.getTimetag(), true);
                        RemoteSender.sendRemote(20000, 20001, r);
                    }
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        }
    }

    /**
     * Takes the larger of the pin sort time and the contact's own time: pinned with sort_time 9000
     * and time 5000 gives 9000. An unpinned session always uses its own time, because getSortTime
     * returns 0 for it.
     */
    public static long getLastSortTime(RecentContact contact) {
        Map<String, Object> extension = contact.getExtension();
        if (extension != null) {
            return Math.max(getSortTime(extension), contact.getTime());
        } else {
            return contact.getTime();
        }
    }

    /**
     * A null switch or an empty ID leaves the switch untouched. For a cached session the switch
     * shows its pin state and every toggle goes to setTop. For an uncached one the switch starts
     * off and only turning it on does anything.
     */
    public final void bindTopSwitch(final String contactId, final SessionTypeEnum sessionType, SwitchButton switchButton) {
        if (switchButton == null || TextUtils.isEmpty(contactId)) {
            return;
        }

        final RecentContact recent = getRecent(contactId);
        if (recent != null) {
            switchButton.setChecked(isTop(recent));

            switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean isCheck) {
                    setTop(recent, isCheck);
                }
            });
        } else {
            switchButton.setChecked(false);
            switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, final boolean isCheck) {
                    if (isCheck) {
                        // Both branches end in setTop on a freshly found session. onFound first
                        // retries findRecent, which reloads the cache, and saves a draft only if
                        // the session is still absent; onEmpty saves the draft straight away.
                        final QueryListener listener = new QueryListener() {
                            @Override
                            public void onFound() {
                                RecentContact r = findRecent(contactId);
                                if (r != null) {
                                    setTop(r, isCheck);
                                    return;
                                }

                                RequestCallback<Void> callback = new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void param) {
                                        RecentContact r = findRecent(contactId);
                                        if (r != null) {
                                            setTop(r, isCheck);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code) {

                                    }

                                    @Override
                                    public void onException(Throwable exception) {

                                    }
                                };
                                saveSessionMessage(contactId, "", sessionType, callback);
                            }

                            @Override
                            public boolean onEmpty() {
                                RequestCallback<Void> callback = new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void param) {
                                        RecentContact r = findRecent(contactId);
                                        if (r != null) {
                                            setTop(r, isCheck);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code) {

                                    }

                                    @Override
                                    public void onException(Throwable exception) {

                                    }
                                };
                                saveSessionMessage(contactId, "", sessionType, callback);
                                return true;
                            }
                        };

                        // An anchor at Long.MAX_VALUE queried towards older messages with a limit
                        // of 1 fetches at most the newest stored message, which is used only to
                        // tell whether any message exists.
                        final IMMessage anchor = MessageBuilder.createEmptyMessage(contactId, sessionType, Long.MAX_VALUE);
                        // 查询最近消息
                        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 1, true).setCallback(new RequestCallback<List<IMMessage>>() {
                            @Override
                            public void onSuccess(List<IMMessage> messages) {
                                if (listener != null) {

                                    // A null or empty result counts as no messages.
                                    if (messages == null || messages.size() <= 0) {
                                        listener.onEmpty();
                                        return;
                                    }

                                    listener.onFound();
                                    return;
                                }
                            }

                            @Override
                            public void onFailed(int code) {

                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
                    }
                }
            });
        }
    }
}
