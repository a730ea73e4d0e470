/*
 * When constructed, binds a remote receiver that turns a successful special-contact message fetch
 * into a local custom message. For action 2130, it checks the request's uid against "5" and parses
 * the response data into an attachment. It then saves the attachment locally in session "5" and
 * disables biz news, either right away when IM data sync has already finished or later from the
 * sync-completed observer. The receiver is bound when the single instance is created, on first
 * access to InstanceHolder.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.session.attachment.CustomAttachmentParser;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSpecialContactMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;

/**
 * 特殊联系人消息接收的全局入口
 */

public final class SpecialContactMessageReceiver {


    private SpecialContactMessageReceiver() {

        // 监听特殊联系人消息
        RemoteReceiver receiver = new RemoteReceiver() {
            @Override
            public void onReceive(Remote r) {
                if (r.action == 2130) {
                    final FNHttpsTrans trans = (FNHttpsTrans)r.getObject();
                    // Only successful fetches whose request uid reads "5" are handled; fetches for
                    // other uids are ignored here.
                    if (trans.isSuccess() && TextUtils.equals("5", String.valueOf(((FetchSpecialContactMessageReqInfo)trans.getReqData()).getUid()))) {
                        final FetchSpecialContactMessageResInfo info = (FetchSpecialContactMessageResInfo) trans.getResData();
                        final String content = info.getData();
                        // Null or empty data, and data the parser cannot turn into an attachment,
                        // are dropped with no message saved.
                        if (!TextUtils.isEmpty(content)) {
                            final MsgAttachment attachment = new CustomAttachmentParser().parse(content);
                            if (attachment != null) {
                                if (NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer() {
                                    @Override
                                    public void onEvent(Object o) {
                                        // 如果IM sync 数据已完成并回调，保存消息到本地会话
                                        MessageHelper.saveCustomMessageLocally(attachment, "5");
                                        AccountPrefs.disableBizNews();
                                    }
                                })) {
                                    // 如果IM sync 数据已完成，立即就保存消息到本地会话
                                    MessageHelper.saveCustomMessageLocally(attachment, "5");
                                    AccountPrefs.disableBizNews();
                                }
                            }
                        }
                    }
                }
            }
        };
        // The receiver is bound here and never unbound in this class, so it lasts as long as the
        // singleton.
        receiver.bind(true);
    }

    public static final class InstanceHolder {
        /**
         * The constructor is private, so creating this instance is the only way the receiver gets
         * bound.
         */
        public final static SpecialContactMessageReceiver instance = new SpecialContactMessageReceiver();
    }
}
