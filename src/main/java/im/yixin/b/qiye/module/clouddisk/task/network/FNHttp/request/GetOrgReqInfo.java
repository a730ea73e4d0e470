package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for the quota and used space of the user's organisation.
 */
public class GetOrgReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 3028284438037045989L;

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
