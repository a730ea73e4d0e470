/*
 * Holds the user's labels in an id-keyed map that changes only when onHttpsComplete applies a
 * successful server answer; buildCache only starts the fetch. getLabels hands out new Label
 * objects built from the cache and, when asked, counts open tasks by scanning TasksManager's task
 * list for each label. Every read and write of the map runs under this instance's lock.
 */
package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.req.DeleteLabelReqInfo;
import im.yixin.b.qiye.network.http.res.FetchLabelsResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's to-do labels, kept up to date from the task server's answers.
 */
public class LabelsManager {

    private static final LabelsManager INSTANCE = new LabelsManager();

    /**
     * A LinkedHashMap keeps labels in the order they were first put, so getLabels returns the
     * fetched order, and re-putting an existing id keeps its old place.
     */
    private final Map<Long, Label> labels = new LinkedHashMap<>();

    public static LabelsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns before any label arrives; the cache fills only later, when the fetch answer is
     * applied in onHttpsComplete.
     */
    public void buildCache() {
        LabelsRemote.getLabels();
    }

    public synchronized void clear() {
        labels.clear();
    }

    /**
     * Gives null for an unknown id, such as before the fetch is answered or after a delete.
     */
    public synchronized Label getLabel(long id) {
        return labels.get(id);
    }

    /**
     * The user's labels in server order; with countTasks each carries the number of open tasks
     * under it.
     */
    public synchronized List<Label> getLabels(boolean countTasks) {
        // Each label scans the whole task copy, so the work grows as labels times tasks, and this
        // lock is held while TasksManager's lock is taken inside getTasks. For example, two open
        // tasks and one done task all carrying label 5 give label 5 a count of 2.
        List<Label> result = new ArrayList<>(labels.size());
        for (Label label : labels.values()) {
            int count = 0;
            if (countTasks) {
                for (Task task : TasksManager.getInstance().getTasks()) {
                    if (!task.complete() && task.getLabelIds() != null && task.getLabelIds().contains(label.getId())) {
                        count++;
                    }
                }
            }
            result.add(new Label(label.getId(), label.getName(), count));
        }
        return result;
    }

    /**
     * Applies a successful answer: the fetched labels (2134), an added or renamed label (2135),
     * a deleted label (2136).
     */
    public synchronized void onHttpsComplete(FNHttpsTrans trans) {
        if (trans == null || !trans.isSuccess()) {
            return;
        }
        switch (trans.getAction()) {
            case 2134: {
                FetchLabelsResInfo res = (FetchLabelsResInfo) trans.getResData();
                // A fetch replaces the whole set, so labels missing from the answer disappear; a
                // null list leaves the cache empty.
                labels.clear();
                if (res.getLabels() != null) {
                    for (Label label : res.getLabels()) {
                        labels.put(label.getId(), label);
                    }
                }
                break;
            }
            case 2135: {
                Label label = (Label) trans.getResData();
                if (label != null) {
                    // put replaces by id, so a renamed label overwrites its entry and keeps its
                    // place.
                    labels.put(label.getId(), label);
                }
                break;
            }
            case 2136:
                // The id comes from the request that was sent, not from the answer data; an
                // unknown id changes nothing.
                labels.remove(((DeleteLabelReqInfo) trans.getReqData()).getId());
                break;
            default:
                break;
        }
    }
}
