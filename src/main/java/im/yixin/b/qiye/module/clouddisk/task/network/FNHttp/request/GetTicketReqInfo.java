package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * Asks for a transfer ticket for a team (tid) before an upload, a download or a preview.
 */
public class GetTicketReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = 1953371319088706747L;

    private String tid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
