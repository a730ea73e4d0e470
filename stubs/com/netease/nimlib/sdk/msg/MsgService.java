// Stands in for the NetEase IM SDK (NIM): the message service. Messages, recent sessions and unread counts
// are kept in the logged-in account's local store; sending goes through NimServer.
package com.netease.nimlib.sdk.msg;

import android.text.TextUtils;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.impl.NimMessages;
import com.netease.nimlib.impl.NimStore;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * In the SDK, MsgService is an interface obtained through NIMClient.getService. Here it is a plain
 * class whose state lives in NimCore and its store.
 */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;

    private static NimStore store() {
        return NimCore.store();
    }

    /**
     * The resend flag is ignored, so the message goes through the same path as a new one. The SDK
     * uses the flag to resend a message that already exists locally.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimMessages.send(message);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return saveMessageToLocalEx(message, notify, message.getTime());
    }

    /** Stores the message with the given time, updating the recent session; notify fires the receive observers. */
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        if (message == null) {
            return NimFuture.failure(ResponseCode.RES_EUNKNOWN);
        }
        message.setTime(time);
        if (message.getFromAccount() == null) {
            message.setFromAccount(NimCore.account);
        }
        NimMessages.store(message, notify);
        return NimFuture.success(null);
    }

    public void updateIMMessage(IMMessage message) {
        if (store().message(message.getUuid()) != null) {
            store().saveMessage(message);
        }
    }

    public void updateIMMessageStatus(IMMessage message) {
        updateIMMessage(message);
        NimMessages.refreshRecent(message.getSessionId(), message.getSessionType(), false);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return NimFuture.success(queryMessageListByUuidBlock(uuids));
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        if (uuids != null) {
            for (String uuid : uuids) {
                IMMessage m = uuid == null ? null : store().message(uuid);
                if (m != null) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    /**
     * Messages of the anchor's session on one side of the anchor's time (an anchor time of 0 means now),
     * at most limit, nearest first; asc turns the result into time order.
     */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        return NimFuture.success(queryMessageListExBlock(anchor, direction, limit, asc));
    }

    public List<IMMessage> queryMessageListExBlock(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        long time = anchor.getTime() == 0 && old ? Long.MAX_VALUE : anchor.getTime();
        List<IMMessage> list = store().queryMessages(
                "session_id = ? AND session_type = ? AND time " + (old ? "<" : ">") + " ? AND uuid != ?",
                new String[]{anchor.getSessionId(), String.valueOf(anchor.getSessionType().getValue()),
                        String.valueOf(time), anchor.getUuid() == null ? "" : anchor.getUuid()},
                old ? "time DESC" : "time ASC", limit);
        sort(list, asc);
        return list;
    }

    /** Messages of one type in the anchor's session older than the anchor (time 0: all), newest first. */
    public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        long time = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
        return NimFuture.success(store().queryMessages(
                "session_id = ? AND session_type = ? AND msg_type = ? AND time < ?",
                new String[]{anchor.getSessionId(), String.valueOf(anchor.getSessionType().getValue()),
                        String.valueOf(type.getValue()), String.valueOf(time)}, "time DESC", limit));
    }

    /**
     * Searches the anchor's session, older than the anchor, for messages whose text holds the keyword or
     * that come from one of fromAccounts; newest first.
     */
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts,
                                                                  IMMessage anchor, int limit) {
        long time = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
        List<IMMessage> all = store().queryMessages("session_id = ? AND session_type = ? AND time < ?",
                new String[]{anchor.getSessionId(), String.valueOf(anchor.getSessionType().getValue()),
                        String.valueOf(time)}, "time DESC", 0);
        return NimFuture.success(match(all, keyword, fromAccounts, limit));
    }

    /** Searches every session for messages of the last `time` seconds, as the caller passes the span. */
    public InvocationFuture<List<IMMessage>> searchAllMessageHistory(String keyword, List<String> fromAccounts,
                                                                     long time, int limit) {
        long since = System.currentTimeMillis() - time * 1000L;
        List<IMMessage> all = store().queryMessages("time >= ?", new String[]{String.valueOf(since)}, "time DESC", 0);
        return NimFuture.success(match(all, keyword, fromAccounts, limit));
    }

    private static List<IMMessage> match(List<IMMessage> all, String keyword, List<String> fromAccounts, int limit) {
        List<IMMessage> list = new ArrayList<>();
        String key = keyword == null ? "" : keyword.toLowerCase();
        for (IMMessage m : all) {
            boolean text = m.getMsgType() == MsgTypeEnum.text && m.getContent() != null
                    && !TextUtils.isEmpty(key) && m.getContent().toLowerCase().contains(key);
            boolean from = fromAccounts != null && fromAccounts.contains(m.getFromAccount());
            if (text || from) {
                list.add(m);
                if (limit > 0 && list.size() >= limit) {
                    break;
                }
            }
        }
        return list;
    }

    private static void sort(List<IMMessage> list, final boolean asc) {
        Collections.sort(list, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                int c = a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
                return asc ? c : -c;
            }
        });
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return NimFuture.success(queryRecentContactsBlock());
    }

    /** The recent sessions, latest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = store().recents();
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return a.getTime() > b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
        return list;
    }

    public void updateRecent(RecentContact recent) {
        store().saveRecent(recent);
    }

    public void clearUnreadCount(String account, SessionTypeEnum type) {
        RecentContact r = store().recent(account, type);
        if (r != null && r.getUnreadCount() > 0) {
            r.setUnreadCount(0);
            store().saveRecent(r);
        }
    }

    /** The session being viewed; its incoming messages don't count as unread. */
    public void setChattingAccount(String account, SessionTypeEnum type) {
        NimCore.chattingAccount = account;
        if (account != null) {
            clearUnreadCount(account, type);
        }
    }

    /** The sender takes a sent message back: the server drops it for both sides; here it leaves the store. */
    public InvocationFuture<Void> revokeMessage(IMMessage message) {
        if (NimCore.status != com.netease.nimlib.sdk.StatusCode.LOGINED || store().message(message.getUuid()) == null) {
            return NimFuture.failure(ResponseCode.RES_EUNKNOWN);
        }
        store().deleteMessage(message.getUuid());
        NimMessages.refreshRecent(message.getSessionId(), message.getSessionType(), false);
        return NimFuture.success(null);
    }

    public void deleteChattingHistory(IMMessage message) {
        store().deleteMessage(message.getUuid());
        NimMessages.refreshRecent(message.getSessionId(), message.getSessionType(), false);
    }

    public void clearChattingHistory(String account, SessionTypeEnum type) {
        store().deleteSession(account, type);
        NimMessages.refreshRecent(account, type, false);
    }

    public void deleteRecentContact(RecentContact recent) {
        deleteRecentContact2(recent.getContactId(), recent.getSessionType());
    }

    public void deleteRecentContact2(String account, SessionTypeEnum type) {
        store().deleteRecent(account, type);
    }

    /** Deletes the session from the list here and on the server's roaming list (which is this same store). */
    public InvocationFuture<Void> deleteRoamingRecentContact(String account, SessionTypeEnum type) {
        deleteRecentContact2(account, type);
        return NimFuture.success(null);
    }

    /** Copies the attachment from where the server keeps it into the attachment folder. */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        // The thumb flag is ignored and the whole attachment is always copied. The SDK fetches
        // only the thumbnail of an image or video when the flag is true.
        return NimMessages.download(message);
    }

    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        notification.setFromAccount(NimCore.account);
        notification.setTime(System.currentTimeMillis());
        return NimServer.accept(notification) ? NimFuture.<Void>success(null)
                : NimFuture.<Void>failure(ResponseCode.RES_EUNKNOWN);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimCore.attachmentParser = parser;
    }

    public void registerIMMessageFilter(IMMessageFilter filter) {
        NimCore.messageFilter = filter;
    }
}
