/*
 * Plain serializable body for the create-group call: the team id and the creator, stored as given,
 * with nothing checked or derived here and anything else coming from CloudDiskReqInfo.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Creates the cloud disk of a team (its root directory).
 */
public class CreateGroupReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 3186989668411419606L;

    private String groupId;
    private String creator;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
