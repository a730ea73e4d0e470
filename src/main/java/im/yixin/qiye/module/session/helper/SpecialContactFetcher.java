/*
 * Fetches a special contact's message from the server at most once per stored version mark and
 * saves it as a local custom message. fetchMessages starts the request, and the receiver bound in
 * the private constructor handles the result. Both share the requesting flag, which keeps
 * non-forced calls from overlapping. The singleton is built, and its receiver bound, on first
 * access to InstanceHolder.instance.
 */
package im.yixin.qiye.module.session.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.session.attachment.CustomAttachmentParser;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSpecialContactMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;

/**
 * 拉取特殊联系人的消息
 */

public final class SpecialContactFetcher {

    public static final class InstanceHolder {
        public static SpecialContactFetcher instance = new SpecialContactFetcher();
    }

    /**
     * Set when a request starts and cleared by any result on the receiver, success or not; only
     * the non-forced path checks it.
     */
    boolean requesting;

    private SpecialContactFetcher() {
        final RemoteReceiver receiver = new RemoteReceiver() {

            @Override
            public final void onReceive(Remote remote) {
                // 2130: 拉取特殊联系人消息的请求结果
                if (remote.action == 2130) {
                    requesting = false;
                    FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();

                    if(trans.isSuccess()){
                        FetchSpecialContactMessageReqInfo req = (FetchSpecialContactMessageReqInfo) trans.getReqData();
                        // Responses for any other uid are ignored, although requesting was already
                        // cleared above.
                        if(TextUtils.equals("7", String.valueOf(req.getUid()))){
                            CustomAttachmentParser parser = new CustomAttachmentParser();

                            FetchSpecialContactMessageResInfo res = (FetchSpecialContactMessageResInfo) trans.getResData();
                            // 记录已拉取过的版本号
                            FNPreferences.APP_VERSION.put(104);

                            String data = res.getData();
                            if (!TextUtils.isEmpty(data)){
                                final MsgAttachment attachment = parser.parse(data);

                                // The attachment is saved from the observer once sync completes,
                                // and saved directly as well when the registration call returns
                                // true.
                                if(attachment != null && NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer() {

                                    @Override
                                    public void onEvent(Object o) {
                                        MessageHelper.saveCustomMessageLocally(attachment, "7");
                                    }
                                })){
                                    MessageHelper.saveCustomMessageLocally(attachment, "7");
                                }

                            }

                        }
                    }
                }
            }
        };
        receiver.bind(true);
    }

    public final void fetchMessages(boolean force){

        if(force){
            // Forced fetches skip the version and in-flight checks and send after a one-second
            // delay on the main thread.
            requesting = true;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    FNHttpClient.fetchMessageForSpecialContact("7", true);
                }
            }, 1000);
        }else {
            //单个版本更新最多只拉取一次
            int fetchedVersion = FNPreferences.APP_VERSION.getInt(0);
            // The default of 0 means a value never stored differs from 104, so the first
            // non-forced call requests.
            boolean shouldRequest = fetchedVersion != 104;

            if(shouldRequest && !requesting){
                requesting = true;
                FNHttpClient.fetchMessageForSpecialContact("7", false);
            }
        }
    }

}
