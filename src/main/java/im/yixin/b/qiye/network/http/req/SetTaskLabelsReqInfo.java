/*
 * Holds a long id and a List of Long labelIds in a Serializable bean.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.List;

public class SetTaskLabelsReqInfo implements Serializable {

    private long id;
    private List<Long> labelIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<Long> getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(List<Long> labelIds) {
        this.labelIds = labelIds;
    }
}
