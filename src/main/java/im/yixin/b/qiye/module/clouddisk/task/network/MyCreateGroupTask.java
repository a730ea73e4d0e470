/*
 * Posts a group id and creator to the group-create endpoint. If the response parses into a
 * TeamFileMeta, it saves that record to the local database and returns true.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FormPostHttpRequest;
import im.yixin.b.qiye.module.clouddisk.util.ResponseParser;

public class MyCreateGroupTask extends FormPostHttpRequest<Boolean> {
    private static final String NAME_GROUP_ID = "groupId";
    private static final String NAME_CREATOR = "creator";

    public MyCreateGroupTask(String groupId, String creator) {
        super(CloudDiskConstants.APIS.BASE_PATH_GROUP_CREATE, "createGroup",
                NAME_GROUP_ID, groupId, NAME_CREATOR, creator);
    }

    @Override
    protected Boolean handleResponse(String content) throws Exception {
        // A null parse result means nothing is stored and false is returned; a parse exception
        // propagates to the caller instead.
        TeamFileMeta teamFileMeta = ResponseParser.buildJsonToObj(content, TeamFileMeta.class, null);
        if (teamFileMeta != null) {
            AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(teamFileMeta);
            return true;
        }
        return false;
    }
}
