/*
 * Task that sends a CreateFileMetaTrans and expects a FileMetaResInfo reply, using the sync or
 * async path chosen by the flag.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateFileMetaTrans;

public class CreateFileMetaTask extends BaseHttpTask<String, Long, FileMetaResInfo> {

    public CreateFileMetaTask(CreateFileMetaTrans trans, boolean async) {
        super(trans, FileMetaResInfo.class, async);
    }

    /**
     * Empty, so callers read isSucceed and getErrorCode instead.
     */
    @Override
    protected void onFailed(int errorCode) {
    }

    @Override
    protected void onSucceed(FileMetaResInfo createFileTaskResInfo) {
    }
}
