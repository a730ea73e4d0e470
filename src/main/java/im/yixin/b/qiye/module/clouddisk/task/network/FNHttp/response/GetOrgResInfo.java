/*
 * Serializable answer to GetOrgReqInfo, holding two byte counts that are set and read unchanged.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * Quota (maxQuotaSpace) and used space (fileSpace) of the organisation, in bytes.
 */
public class GetOrgResInfo implements Serializable {

    private static final long serialVersionUID = 8115930149094162249L;

    private long maxQuotaSpace;
    /**
     * Both counts are longs, so values beyond the int range (about 2 GiB) fit.
     */
    private long fileSpace;

    public long getMaxQuotaSpace() {
        return maxQuotaSpace;
    }

    public void setMaxQuotaSpace(long maxQuotaSpace) {
        this.maxQuotaSpace = maxQuotaSpace;
    }

    public long getFileSpace() {
        return fileSpace;
    }

    public void setFileSpace(long fileSpace) {
        this.fileSpace = fileSpace;
    }
}
