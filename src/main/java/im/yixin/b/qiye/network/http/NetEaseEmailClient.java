/*
 * Builds the mail-service transactions for getting a compose id, sending, replying and forwarding.
 * Each one goes through send() before the trans object is handed back to the caller. When offline,
 * the result is delivered locally as a disconnect, and no HTTP task is created.
 */
package im.yixin.b.qiye.network.http;

import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;
import im.yixin.b.qiye.network.http.trans.email.GetComposeIdTrans;
import im.yixin.b.qiye.network.http.trans.email.InitForwardEmailTrans;
import im.yixin.b.qiye.network.http.trans.email.InitReplyEmailTrans;
import im.yixin.b.qiye.network.http.trans.email.SendEmailTrans;

/**
 * netease email网络请求客户端
 *
 */

public class NetEaseEmailClient {
    /**
     * Returns the trans even when it was failed locally, so callers read its result code, not the
     * return of send().
     */
    public static NetEaseEmailHttpTrans getComposeId(){
        NetEaseEmailHttpTrans trans = new GetComposeIdTrans();

        send(trans);
        return trans;
    }

    public static SendEmailTrans sendEmail(String sid){
        SendEmailTrans trans = new SendEmailTrans(sid);
        send(trans);
        return trans;
    }

    public static InitReplyEmailTrans initReplyEmail(String mid){
        InitReplyEmailTrans trans = new InitReplyEmailTrans(mid);
        send(trans);
        return trans;
    }

    public static InitForwardEmailTrans initForwardEmail(String mid){
        InitForwardEmailTrans trans = new InitForwardEmailTrans(mid);
        send(trans);
        return trans;
    }

    /**
     * When offline, the trans is marked NETWORK_DISCONNECT and dispatched at once, and null is
     * returned. Otherwise the task from HttpTaskManager is returned.
     */
    public static HttpTask send(NetEaseEmailHttpTrans trans) {

        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            trans.setResCode(AppHttpResCode.NETWORK_DISCONNECT);
            RemoteSender.dispatch(trans.toRemote(), false);
        } else {

            return HttpTaskManager.getInstance().reqHttpTask(trans);
        }
        return null;
    }

    /**
     * Cancels by the trans itself, which the task manager uses as the task key.
     */
    public static void cancel(HttpTrans trans) {
        HttpTaskManager.getInstance().cancelTaskForKey(trans);
    }

}
