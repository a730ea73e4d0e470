/*
 * Task that sends a GetFileTrans, expects FileMetaResInfo data and logs its success or failure.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;

public class GetFileTask extends BaseHttpTask<String, Long, FileMetaResInfo> {

    public GetFileTask(GetFileTrans trans, boolean async) {
        super(trans, FileMetaResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
        L.e(this, "onFailed() call, errorCode: " + errorCode);
    }

    @Override
    protected void onSucceed(FileMetaResInfo getFileTaskResInfo) {
        L.d(this, "onSucceed() call.");
    }

}
