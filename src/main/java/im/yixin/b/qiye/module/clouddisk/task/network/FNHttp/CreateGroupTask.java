/*
 * Task that sends a CreateGroupTrans and expects the reply data to be exactly a FileMetaResInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp;

import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateGroupTrans;

public class CreateGroupTask extends BaseHttpTask<String, Long ,FileMetaResInfo> {

    public CreateGroupTask(CreateGroupTrans trans, boolean async) {
        super(trans, FileMetaResInfo.class, async);
    }

    @Override
    protected void onFailed(int errorCode) {

    }

    @Override
    protected void onSucceed(FileMetaResInfo fileMetaResInfo) {

    }

}
