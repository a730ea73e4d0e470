/*
 * Asks the server to create a file or directory entry. It sends the directory flag, name, parent
 * id, group id and transmit id of the given metadata and returns the entry parsed from the reply.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FormPostHttpRequest;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;

public class MyCreateTeamFileMetaTask extends FormPostHttpRequest<TeamFileMeta> {

    private static final String NAME_DIR = "dir";

    private static final String NAME_FILE_NAME = "name";

    private static final String NAME_PARENT_ID = "parentId";

    private static final String NAME_GROUP_ID = "groupId";

    private static final String NAME_TRANSMIT_ID = "transmitId";

    /**
     * Every value is read from the metadata when the task is built, so later changes to that
     * metadata are not sent.
     */
    public MyCreateTeamFileMetaTask(TeamFileMeta tfm) {
        super(CloudDiskConstants.APIS.BASE_PATH_FILE_CREATE,
                CloudDiskConstants.METHOD.METHOD_CREATE_FILE,
                NAME_DIR, tfm.isDir(),
                NAME_FILE_NAME, tfm.getName(),
                NAME_PARENT_ID, tfm.getParentId(),
                NAME_GROUP_ID, tfm.getGroupId(),
                NAME_TRANSMIT_ID, tfm.getTransmitId());
    }

    @Override
    protected TeamFileMeta handleResponse(String content) throws Exception {
        // Returns the parsed object without saving it; any storing is left to the caller.
        return ResponseParser.buildJsonToObj(content, TeamFileMeta.class, null);
    }
}
