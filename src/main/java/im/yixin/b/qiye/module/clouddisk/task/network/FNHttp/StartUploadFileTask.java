/*
 * Task that sends a StartUploadFileTrans and accepts reply data only when it is exactly a
 * StartUploadFileResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.StartUploadFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.StartUploadFileTrans;

public class StartUploadFileTask extends BaseHttpTask<String, Long, StartUploadFileResInfo> {

    public StartUploadFileTask(StartUploadFileTrans trans, boolean async) {
        super(trans, StartUploadFileResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {
    }

    @Override
    protected void onSucceed(StartUploadFileResInfo startUploadFileResInfo) {

    }


}
