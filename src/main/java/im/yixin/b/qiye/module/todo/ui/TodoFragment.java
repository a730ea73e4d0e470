/*
 * Builds the to-do screen in code: a filter text on top, then the label list and the task list
 * side by side as child fragments at 1:2 widths. The chosen label and filter are the only
 * selection state; updateTasks filters TasksManager's copy and hands the result to TasksFragment,
 * while updateLabels counts tasks and hands system and user labels to LabelsFragment.
 * onReceiveRemote reruns both after task answers and only the label update after label answers.
 * Container ids are generated once and kept in saved state so restored child fragments are found
 * again.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.todo.FilterType;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The to-do screen: a filter bar, the label list and the to-dos under the chosen label and
 * filter. Task and label answers from the task server refresh both lists.
 */
public class TodoFragment extends TFragment {

    /**
     * Must keep the same order and count as FilterType's constants, because a tapped row's
     * position indexes both this array and FilterType.values().
     */
    private static final String[] FILTER_NAMES = {"全部待办", "他人分派给我", "我的待办", "我分派的", "抄送给我"};

    private TasksFragment tasksFragment;

    private LabelsFragment labelsFragment;

    private TextView filterView;

    /**
     * Starts on the All system label; only its id is read when filtering, so the count of 0 does
     * not matter.
     */
    private Label selectedLabel = systemLabel(SystemLabelType.All, 0);

    private FilterType filterType = FilterType.All;

    private static final String KEY_LABELS_CONTAINER_ID = "labels_container_id";

    private static final String KEY_TASKS_CONTAINER_ID = "tasks_container_id";

    /**
     * Set in onCreateView and saved in onSaveInstanceState so a recreated view reuses the same
     * ids.
     */
    private int labelsContainerId;

    private int tasksContainerId;

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        filterView = new TextView(inflater.getContext());
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        filterView.setPadding(padding, padding, padding, padding);
        filterView.setText(FILTER_NAMES[0]);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });
        root.addView(filterView);
        LinearLayout lists = new LinearLayout(inflater.getContext());
        lists.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout labelsContainer = new FrameLayout(inflater.getContext());
        // Reusing the saved id is what lets findFragmentById below find the child fragments the
        // FragmentManager restored; with a fresh id a second fragment would be added.
        labelsContainerId = containerId(savedInstanceState, KEY_LABELS_CONTAINER_ID);
        labelsContainer.setId(labelsContainerId);
        FrameLayout tasksContainer = new FrameLayout(inflater.getContext());
        tasksContainerId = containerId(savedInstanceState, KEY_TASKS_CONTAINER_ID);
        tasksContainer.setId(tasksContainerId);
        lists.addView(labelsContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lists.addView(tasksContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        labelsFragment = (LabelsFragment) getChildFragmentManager().findFragmentById(labelsContainer.getId());
        tasksFragment = (TasksFragment) getChildFragmentManager().findFragmentById(tasksContainer.getId());
        // On first creation no child exists yet, so both are added; commitAllowingStateLoss lets
        // the add go through even after state was saved.
        if (labelsFragment == null) {
            labelsFragment = LabelsFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(labelsContainer.getId(), labelsFragment)
                    .commitAllowingStateLoss();
        }
        if (tasksFragment == null) {
            tasksFragment = TasksFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(tasksContainer.getId(), tasksFragment)
                    .commitAllowingStateLoss();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LABELS_CONTAINER_ID, labelsContainerId);
        outState.putInt(KEY_TASKS_CONTAINER_ID, tasksContainerId);
    }

    private static int containerId(Bundle state, String key) {
        // Bundle.getInt gives 0 for a missing key, so 0 means nothing was saved and a new view id
        // is generated.
        int id = state != null ? state.getInt(key) : 0;
        return id != 0 ? id : View.generateViewId();
    }

    private void showFilterPopup(View anchor) {
        ListView listView = new ListView(anchor.getContext());
        listView.setAdapter(new ArrayAdapter<>(anchor.getContext(), android.R.layout.simple_list_item_1, FILTER_NAMES));
        final PopupWindow popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position picks the filter by index, matching FILTER_NAMES.
                filterType = FilterType.values()[position];
                filterView.setText(FILTER_NAMES[position]);
                // Closes the popup through Helper, where showFilterPopup registered it.
                Helper.clearPopupWindow();
                updateTasks();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
        Helper.setPopupWindow(popupWindow);
    }

    /**
     * Shows the to-dos under the chosen label, narrowed by the filter (done ones only under the
     * "done" label).
     */
    public void updateTasks() {
        if (tasksFragment == null) {
            return;
        }
        // Completion must match the label: under the done label only complete tasks pass, under
        // every other label only open ones. For example, with a user label of id 5 selected, an
        // open task whose label ids contain 5 and which passes the filter is shown; the same task
        // once complete is not.
        boolean doneLabel = selectedLabel.getId() == SystemLabelType.Done.id;
        List<Task> shown = new ArrayList<>();
        for (Task task : TasksManager.getInstance().getTasks()) {
            if (task.complete() != doneLabel || !inLabel(task, selectedLabel) || !matches(task, filterType)) {
                continue;
            }
            shown.add(task);
        }
        tasksFragment.refreshTasks(shown, doneLabel, filterType);
    }

    /**
     * The system labels around the user's labels, each with its number of to-dos.
     */
    public void updateLabels() {
        if (labelsFragment == null) {
            return;
        }
        // One pass over the tasks: each is counted as done or open, and overdue counts only open
        // tasks past their deadline, so overdue never exceeds open.
        int open = 0;
        int overdue = 0;
        int done = 0;
        for (Task task : TasksManager.getInstance().getTasks()) {
            if (task.complete()) {
                done++;
            } else {
                open++;
                if (isOverdue(task)) {
                    overdue++;
                }
            }
        }
        List<Label> labels = new ArrayList<>();
        labels.add(systemLabel(SystemLabelType.All, open));
        labels.add(systemLabel(SystemLabelType.OutOfDate, overdue));
        // User label counts come from LabelsManager, which also counts open tasks only.
        labels.addAll(LabelsManager.getInstance().getLabels(true));
        // The resulting order is All, OutOfDate, the user's labels, then Done.
        labels.add(systemLabel(SystemLabelType.Done, done));
        labelsFragment.refreshLabels(labels, selectedLabel);
    }

    /**
     * With refresh false only the selection is stored; the task list changes at the next
     * updateTasks.
     */
    public void changeLabel(Label label, boolean refresh) {
        selectedLabel = label;
        if (refresh) {
            updateTasks();
        }
    }

    private static Label systemLabel(SystemLabelType type, int taskNum) {
        return new Label(type.id, type.name, taskNum);
    }

    private static boolean isOverdue(Task task) {
        // A deadline of 0 or less means none and is never overdue; a deadline earlier than the
        // current time in milliseconds is overdue.
        return task.getDeadline() > 0 && task.getDeadline() < System.currentTimeMillis();
    }

    private static boolean inLabel(Task task, Label label) {
        // The done label lets every task through here; updateTasks' completion check narrows it to
        // complete tasks.
        if (label.getId() == SystemLabelType.All.id || label.getId() == SystemLabelType.Done.id) {
            return true;
        }
        if (label.getId() == SystemLabelType.OutOfDate.id) {
            return isOverdue(task);
        }
        return task.getLabelIds() != null && task.getLabelIds().contains(label.getId());
    }

    private static boolean matches(Task task, FilterType type) {
        // The session account string is parsed as the user's numeric id and compared with sender,
        // receivers and copyers.
        long me = Long.parseLong(UserSession.getAccount());
        boolean mine = task.getSender() == me;
        // Being in either the open or the finished receivers counts as receiving the task.
        boolean receiver = (task.getReceivers() != null && task.getReceivers().contains(me))
                || (task.getReceiversDone() != null && task.getReceiversDone().contains(me));
        boolean hasOthers = (task.getReceivers() != null && !task.getReceivers().isEmpty())
                || (task.getReceiversDone() != null && !task.getReceiversDone().isEmpty());
        switch (type) {
            case Assign:
                return receiver && !mine;
            case Unassign:
                return mine && !hasOthers;
            case Assigned:
                return mine && hasOthers;
            case Copy:
                return task.getCopyers() != null && task.getCopyers().contains(me);
            // The All filter, and any other constant, lets every task through.
            default:
                return true;
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Task answers change both the task list and the label counts; label answers change only
        // the labels.
        switch (remote.action) {
            case 2131:
            case 2132:
            case 2133:
            case 2137:
            case 2138:
            case 2139:
                updateTasks();
                updateLabels();
                break;
            case 2134:
            case 2135:
            case 2136:
                updateLabels();
                break;
            default:
                break;
        }
    }
}
