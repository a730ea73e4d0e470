package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

/**
 * The label calls of the to-do screens; answers come back to LabelsManager.
 */
public class LabelsRemote {

    public static FNHttpsTrans getLabels() {
        return FNHttpClient.fetchLabels();
    }

    /**
     * Adds a label (id 0) or renames one.
     */
    public static FNHttpsTrans addLabels(Label label) {
        return FNHttpClient.updateLabel(label);
    }

    public static FNHttpsTrans deleteLabel(long id) {
        return FNHttpClient.deleteLabel(id);
    }
}
