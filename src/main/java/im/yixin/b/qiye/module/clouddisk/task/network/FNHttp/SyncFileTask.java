/*
 * Task that sends a SyncFileTrans, expects SyncFileResInfo data and logs the outcome; it also
 * exposes a limit of 500.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.SyncFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

public class SyncFileTask extends BaseHttpTask<String, Long, SyncFileResInfo> {
     public static final int LIMIT_NUM= 500;
    public SyncFileTask(SyncFileTrans trans, boolean async) {
        super(trans, SyncFileResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(SyncFileResInfo syncFileTaskResInfo) {
        L.d(this, "onSucceed() call.");
    }
}
