/*
 * Fetches team file entries of a group changed since a given update time, up to a limit. It
 * unwraps the list from the "fileList" field of the reply.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FormPostHttpRequest;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;

import java.util.List;

public class MySyncTeamFileTask extends FormPostHttpRequest<List<TeamFileMeta>> {

    /**
     * Page size that callers can pass as the limit; the task itself sends whatever limit it is
     * given.
     */
    public static final int LIMIT_NUM = 500;

    private static final String NAME_GROUP_ID = "groupId";

    private static final String NAME_LAST_UPDATE_TIME = "lastUpdateTime";

    private static final String NAME_LIMIT = "limit";

    public MySyncTeamFileTask(String groupId, long updateTime, int limit) {
        super(CloudDiskConstants.APIS.BASE_PATH_FILE_SYNC, CloudDiskConstants.METHOD.METHOD_SYNC_FILE,
                NAME_GROUP_ID, groupId, NAME_LAST_UPDATE_TIME, updateTime, NAME_LIMIT, limit);
    }

    @Override
    protected List<TeamFileMeta> handleResponse(String content) throws Exception {
        // The list is read from the parsed wrapper directly, so a null parse result makes this
        // call throw rather than return an empty list.
        SyncFileResInfo res = ResponseParser.buildJsonToObj(content, SyncFileResInfo.class, "fileList");
        return res.getFileList();
    }
}
