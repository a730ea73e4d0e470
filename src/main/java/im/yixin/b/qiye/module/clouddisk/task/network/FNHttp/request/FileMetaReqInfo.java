package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import java.io.Serializable;

/**
 * What a request that creates or changes an entry says of its place: the group, the parent
 * directory and the name, whether a name clash overwrites, and the transmit id of its content.
 */
public class FileMetaReqInfo extends CloudDiskReqInfo implements Serializable {

    private static final long serialVersionUID = -2309914733261544105L;

    private String groupId;
    private long parentId;
    private String name;
    private boolean overwrite;
    private String transmitId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }
}
