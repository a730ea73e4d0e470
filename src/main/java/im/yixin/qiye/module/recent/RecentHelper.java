/*
 * Keeps the P2P session for NimKit.getAccount() in step with the recent-contact list. setSyncing
 * records whether recent data is syncing. It defers itself through the login sync observer, and on
 * the first syncing call since reset it refreshes if pendingCount is nonzero. A refresh either
 * re-sorts the existing recent entry or queries the newest message in that session, drops draft
 * leftovers, and saves a draft tip message that is excluded from unread counts.
 * RecentRefreshCallback then re-sorts the entry once the save succeeds. The three counters are
 * shared static state that reset clears.
 */
package im.yixin.qiye.module.recent;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.qiye.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RecentHelper {
    /**
     * Set by setSyncing to its flag; refreshIfSynced refreshes only while it is true.
     */
    public static AtomicBoolean syncCompleted = new AtomicBoolean(false);

    /**
     * Counts setSyncing calls with syncing true since the last reset; only the call that takes it
     * to 1 may trigger a refresh.
     */
    public static AtomicInteger syncEventCount = new AtomicInteger(0);

    /**
     * Read by setSyncing: a nonzero value at the first syncing call triggers a refresh; cleared by
     * reset.
     */
    public static AtomicInteger pendingCount = new AtomicInteger(0);

    public static final boolean isSelfAccount(final String account) {
        return TextUtils.equals(UserSession.getAccount(), account);
    }

    public static final boolean isSelfSessionId(final String sessionId) {
        // Matches a session id made of the account plus an underscore, e.g. account abc matches
        // only abc_.
        return TextUtils.equals(UserSession.getAccount() + "_", sessionId);
    }

    /**
     * 设置是否正在更新recent中
     *
     * @param syncing 是否正在更新recent
     */
    public static void setSyncing(final boolean syncing) {
        // If the observe call returns false this returns at once, and the observer passed here
        // re-invokes setSyncing with the same flag when the sync-completed event fires, so the
        // steps below run only on a call where it returns true.
        if (!NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                setSyncing(syncing);
            }
        })) {

            return;
        }

        // The && short-circuits, so setSyncing(false) never increments the counter; e.g. the first
        // true call after reset takes it from 0 to 1 and refreshes if pendingCount is nonzero,
        // while later true calls do not.
        if (syncing && syncEventCount.incrementAndGet() == 1) {
            if (pendingCount.get() != 0) {
                refreshRecentContact();
            }
        }
        // Stored last, so refreshIfSynced follows the most recent flag, including false.
        syncCompleted.set(syncing);
    }

    /**
     * 重置
     */
    public static final void reset() {
        // Clears all three counters together, so the next syncing call is again treated as the
        // first.
        syncCompleted.set(false);
        syncEventCount.set(0);
        pendingCount.set(0);
    }

    /**
     * 如果recent已经加载完成，则直接刷新。
     */
    public static void refreshIfSynced() {
        if (syncCompleted.get()) {
            refreshRecentContact();
        }
    }

    /**
     * 刷新RecentContact
     */
    private static void refreshRecentContact() {
        // With an existing recent entry for the account only its sort time is refreshed; otherwise
        // the newest message is looked up so a tip message can be saved.
        RecentContact recentContact = RecentManager.Holder.instance.getRecent(NimKit.getAccount());
        if (recentContact != null) {
            RecentManager.refreshSortTime(recentContact);
        } else {
            syncLastMessage();
        }
    }

    private static void syncLastMessage() {
        // An empty message stamped Long.MAX_VALUE is the query anchor, so asking for one older
        // message returns the newest message in the session.
        IMMessage lastIMMessage = MessageBuilder.createEmptyMessage(NimKit.getAccount(), SessionTypeEnum.P2P, Long.MAX_VALUE);

        NIMClient.getService(MsgService.class).queryMessageListEx(
                lastIMMessage, QueryDirectionEnum.QUERY_OLD, 1, false
        ).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                if (param != null && param.size() > 0) {
                    IMMessage lastMsg = param.get(0);
                    // 存在draft旧数据
                    if (lastMsg.getStatus() == MsgStatusEnum.draft) {
                        // The draft is deleted and the query repeated, so draft leftovers are
                        // removed one at a time until a non-draft message or an empty result is
                        // reached.
                        NIMClient.getService(MsgService.class).deleteChattingHistory(lastMsg);
                        syncLastMessage();
                    } else {
                        // 存在旧消息
                        saveTipMessage(getMessageSummary(lastMsg), lastMsg.getTime());
                    }
                } else {
                    // 全新会话，或者旧消息已清空，添加提示消息
                    saveTipMessage(UserSession.getContext().getString(R.string.file_assist_hint), System.currentTimeMillis());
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

    public static IMMessage createDraftTipMessage() {
        // Returns null when there is no account, so callers must check the result.
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return null;
        }

        IMMessage mainMessage = MessageBuilder.createTipMessage(NimKit.getAccount(), SessionTypeEnum.P2P);
        mainMessage.setContent(UserSession.getContext().getString(R.string.file_assist_hint));
        CustomMessageConfig config = new CustomMessageConfig();
        // The tip is made draft, incoming and excluded from unread counts, like the tip saved by
        // saveTipMessage apart from the direction.
        config.enableUnreadCount = false;
        mainMessage.setConfig(config);
        mainMessage.setStatus(MsgStatusEnum.draft);
        mainMessage.setDirect(MsgDirectionEnum.In);

        return mainMessage;
    }

    // 获取消息摘要
    public static String getMessageSummary(IMMessage message) {
        // Remains the result for unhandled types and for custom attachments other than
        // MergeMsgsMessage.
        String summary = "[自定义消息]";

        switch (message.getMsgType()) {
            case text:
            case tip:
                summary = message.getContent();
                break;
            case image:
                summary = "[图片]";
                break;
            case video:
                summary = "[视频]";
                break;
            case audio:
                summary = "[语音]";
                break;
            case location:
                summary = "[位置]";
                break;
            case file:
                // Assumes file messages carry a FileAttachment; an empty display name falls back
                // to the generic file label.
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                if (TextUtils.isEmpty(attachment.getDisplayName())) {
                    summary = "[文件]";
                } else {
                    summary = attachment.getDisplayName();
                }
                break;
            case custom:
                MsgAttachment msgAttachment = message.getAttachment();
                if (msgAttachment instanceof MergeMsgsMessage) {
                    summary = "[聊天记录]";
                }
                break;
            default:
                break;
        }
        return summary;
    }

    // 以草稿状态保存一条不计未读数的本地提示消息
    private static void saveTipMessage(String content, long time) {
        // Saved locally at the passed time, which is either the newest message's time or the
        // current time, and on success RecentRefreshCallback re-sorts the entry.
        IMMessage message = MessageBuilder.createTipMessage(NimKit.getAccount(), SessionTypeEnum.P2P);
        message.setContent(content);
        message.setStatus(MsgStatusEnum.draft);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, false, time).setCallback(new RecentRefreshCallback());
    }
}
