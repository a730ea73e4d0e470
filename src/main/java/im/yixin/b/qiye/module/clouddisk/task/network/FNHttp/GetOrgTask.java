/*
 * Task that sends a GetOrgTrans, expects GetOrgResInfo data and logs the outcome.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetOrgResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetOrgTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

public class GetOrgTask extends BaseHttpTask<String, Long, GetOrgResInfo> {
    public GetOrgTask(GetOrgTrans trans, boolean async) {
        super(trans, GetOrgResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(GetOrgResInfo getOrgResInfo) {
        L.d(this, "onSucceed() call.");

    }


}
