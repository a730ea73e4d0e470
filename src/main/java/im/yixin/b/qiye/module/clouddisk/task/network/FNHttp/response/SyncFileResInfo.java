/*
 * Decoded result shared by SyncFileTrans and ListRootsTrans, both of which pass "fileList" to
 * ResponseParser.buildJsonToObj; it only holds that list of TeamFileMeta.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

import java.io.Serializable;
import java.util.List;

public class SyncFileResInfo implements Serializable {

    private static final long serialVersionUID = 8048209443744660259L;

    private List<TeamFileMeta> fileList;


    public List<TeamFileMeta> getFileList() {
        return fileList;
    }

    public void setFileList(List<TeamFileMeta> fileList) {
        this.fileList = fileList;
    }
}
