/*
 * Task that sends a GetTicketTrans, expects GetTicketResInfo data and logs the outcome.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetTicketResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetTicketTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

public class GetTicketTask extends BaseHttpTask<String, Long, GetTicketResInfo> {

    public GetTicketTask(GetTicketTrans trans, boolean async) {
        super(trans, GetTicketResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
       L.e(this,"onFailed() call, errorCode: "+ errorCode);
    }

    @Override
    protected void onSucceed(GetTicketResInfo getTicketResInfo) {
        L.d(this,"onSucceed() call.");
    }
}
