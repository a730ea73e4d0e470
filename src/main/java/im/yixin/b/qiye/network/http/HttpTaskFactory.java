package im.yixin.b.qiye.network.http;

import im.yixin.b.qiye.network.http.task.HttpForPostTask;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.task.HttpsOKForPostTask;
import im.yixin.b.qiye.network.http.task.HttpsOkForGetTask;
import im.yixin.b.qiye.network.http.task.NetEaseEmailHttpOKForPostTask;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.FNSignGetHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

/**
 * Picks the task that carries a transaction: signed GET for the web-view transactions, the
 * encrypted POST for the app server, the mail server's POST, and a plain POST otherwise.
 */
public class HttpTaskFactory {

    public static HttpTask create(HttpTrans trans) {
        if (trans instanceof FNSignGetHttpsTrans) {
            return new HttpsOkForGetTask((FNHttpsTrans) trans);
        }
        if (trans instanceof FNHttpsTrans) {
            return new HttpsOKForPostTask((FNHttpsTrans) trans);
        }
        if (trans instanceof NetEaseEmailHttpTrans) {
            return new NetEaseEmailHttpOKForPostTask((NetEaseEmailHttpTrans) trans);
        }
        return new HttpForPostTask(trans);
    }
}
