/*
 * Task that sends a SyncFileByPageTrans, expects SyncFileByPageResInfo data and logs the outcome;
 * it also exposes a page limit of 500.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileByPageResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.SyncFileByPageTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

public class SyncFileByPageTask extends BaseHttpTask<String, Long, SyncFileByPageResInfo> {
    public static final int LIMIT_NUM= 500;
    public SyncFileByPageTask(SyncFileByPageTrans trans, boolean async) {
        super(trans, SyncFileByPageResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(SyncFileByPageResInfo syncFileTaskResInfo) {
        L.d(this, "onSucceed() call.");
    }
}
