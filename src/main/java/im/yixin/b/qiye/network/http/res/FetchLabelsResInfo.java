package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.todo.data.Label;
import java.io.Serializable;
import java.util.List;

public class FetchLabelsResInfo implements Serializable {

    /**
     * Null until set; the getter hands out this same list, not a copy.
     */
    private List<Label> labels;

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }
}
