package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for the root directories of teams; groups is a comma-separated list of team ids.
 */
public class ListRootsReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 8500897892450956545L;

    private String groups;

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
