/*
 * Paged file-sync request sent by SyncFileByPageTrans: groupId picks the group, lastUpdateTime and
 * lastEntryId form a cursor with the same names as the fields SyncFileByPageResInfo returns, and
 * limit sets the page size. The numeric fields stay 0 until set.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * 分页同步文件
 */
public class SyncFileByPageReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = -6339262526392784872L;

    private String groupId;

    /**
     * 上次同步的修改时间
     */
    private long lastUpdateTime;

    /**
     * 上次同步的文件id
     */
    private long lastEntryId;

    /**
     * 每页返回文件数
     */
    private int limit;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastEntryId() {
        return lastEntryId;
    }

    public void setLastEntryId(long lastEntryId) {
        this.lastEntryId = lastEntryId;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * No bounds are checked here, so 0 or a negative value is not rejected by this class.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
