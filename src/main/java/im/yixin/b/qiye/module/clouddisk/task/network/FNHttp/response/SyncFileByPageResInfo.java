/*
 * Decoded result of SyncFileByPageTrans: one page of TeamFileMeta values, a truncated flag, and
 * the lastUpdateTime and lastEntryId of the page's last file. getLastEntryIdIfHasNext combines the
 * flag and the id into one value, so 0 there means no further page.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;

import java.io.Serializable;
import java.util.List;

/**
 * 分页同步文件返回数据实体
 */
public class SyncFileByPageResInfo implements Serializable {

    private static final long serialVersionUID = -4923728335364726968L;

    /**
     * 是否还有下一页
     */
    private boolean truncated;

    /**
     * 最后一个文件的修改时间
     */
    private long lastUpdateTime;

    /**
     * 最后一个文件的id
     */
    private long lastEntryId;

    private List<TeamFileMeta> values;


    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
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

    public List<TeamFileMeta> getValues() {
        return values;
    }

    public void setValues(List<TeamFileMeta> values) {
        this.values = values;
    }


    /**
     * Returns lastEntryId only while truncated is true, otherwise 0; for example truncated=true
     * with lastEntryId=57 gives 57, while truncated=false gives 0 whatever lastEntryId holds.
     */
    public long getLastEntryIdIfHasNext() {
        if (truncated) {
            return lastEntryId;
        }
        return 0;
    }
}
