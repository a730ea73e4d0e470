/*
 * Task that accepts any FNHttpsTrans and expects the reply data to be exactly a
 * GetUploadedFileRangeResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetUploadedFileRangeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

public class GetUploadedFileRangeTask extends BaseHttpTask<String, Long, GetUploadedFileRangeResInfo> {

    public GetUploadedFileRangeTask(FNHttpsTrans trans, boolean async) {
        super(trans, GetUploadedFileRangeResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {

    }

    @Override
    protected void onSucceed(GetUploadedFileRangeResInfo getUploadedFileRangeResInfo) {

    }
}
