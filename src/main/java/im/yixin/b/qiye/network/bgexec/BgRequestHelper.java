/*
 * Stores a request's background record in the table and then starts the poller, which will resend
 * it later.
 */
package im.yixin.b.qiye.network.bgexec;

import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

public final class BgRequestHelper {

    public static void submitRecord(HttpTrans trans) {
        BgRecodeTableHelper helper = new BgRecodeTableHelper();
        helper.addSingleRecord(trans.bgReq());

        BgExecuter.getInstance().open();
    }

}
