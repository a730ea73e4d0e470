package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.todo.FilterType;
import im.yixin.b.qiye.module.todo.adapter.AudioViewHolder;
import im.yixin.b.qiye.module.todo.adapter.TasksAdapter;
import im.yixin.b.qiye.module.todo.adapter.TextViewHolder;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskLabelsTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办列表
 */
public class TasksFragment extends TFragment implements ViewTypeProvider {

    /**
     * Arguments bundle is empty; the fragment takes all its data later through refreshTasks.
     */
    public static TasksFragment newInstance() {
        Bundle args = new Bundle();
        TasksFragment fragment = new TasksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter's item list is the backing data and is refilled in place by
     * notifyDataSetChanged.
     */
    protected ListView mTasksListView;
    protected TasksAdapter mTasksAdapter;

    private TextView mEmptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tasks, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the task being relabeled so the label picker's result can still be applied
            // after the fragment is recreated.
            mRetypeTask = (Task) savedInstanceState.getSerializable("retype_task");
        }

        mTasksListView = findView(R.id.task_list);

        // A scroll listener set after this point only updates the field and is attached the next
        // time the view is created.
        if (mOnScrollListener != null) {
            mTasksListView.setOnScrollListener(mOnScrollListener);
        }

        mTasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The task comes from the adapter by position and only its id is passed to the
                // detail screen.
                Task task = (Task) parent.getItemAtPosition(position);
                TaskDetailActivity.start(parent.getContext(), task.getId());
            }
        });

        mTasksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Task task = (Task) parent.getItemAtPosition(position);

                ListDialog dialog = new ListDialog(getActivity());
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitleText("");
                // The relabel entry is offered only for unfinished tasks.
                if (!task.complete()) {
                    dialog.addItem("", new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {
                            // The task is kept because the picked label arrives later in
                            // onActivityResult; the task's first label id preselects a label, and
                            // a task without labels passes null.
                            mRetypeTask = task;
                            Label label = null;
                            if (task.getLabelIds() != null && task.getLabelIds().size() > 0) {
                                List<Long> labelIds = task.getLabelIds();
                                label = LabelsManager.getInstance().getLabel(labelIds.get(0));
                            }
                            LabelsListActivity.start(TasksFragment.this, label);
                        }
                    });
                }
                dialog.addItem("", new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        // Deletion is allowed only when the sender id, as a string, equals the
                        // session account; anyone else gets a toast and no request.
                        if (TextUtils.equals(String.valueOf(task.getSender()),
                                UserSession.getAccount())) {
                            MessageDialogs
                                    .showConfirmDialog(getActivity(), "", "", false,
                                            new MessageDialogs.ConfirmCallback() {
                                                @Override
                                                public void doOkAction() {
                                                    ProgressDialogs.show(getActivity(),
                                                            "", true);
                                                    // Stored so that only the reply to this request
                                                    // dismisses the progress dialog.
                                                    mFNHttpsTrans =
                                                            TasksRemote
                                                                    .deleteTask(task.getId());
                                                }

                                                @Override
                                                public void doCancelAction() {
                                                }
                                            }).show();
                        } else {
                            ToastUtil.showToast(getActivity(), "非本人创建的待办不支持删除");
                        }
                    }
                });
                dialog.addItem("", null);
                dialog.show();
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
        mEmptyView = findView(R.id.empty);
        // The ListView shows this view by itself whenever the adapter has no items.
        mTasksListView.setEmptyView(mEmptyView);

        // This fragment is passed as the ViewTypeProvider, so rows pick their holder through
        // viewHolderAtPosition.
        mTasksAdapter = new TasksAdapter(view.getContext(), new ArrayList<Task>(), this);
        mTasksListView.setAdapter(mTasksAdapter);

        // From here refreshTasks accepts data.
        mInit = true;

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TodoFragment) {
            TodoFragment todoFragment = (TodoFragment) parentFragment;
            todoFragment.updateTasks();
        }
    }

    private boolean mInit;

    /**
     * Replaces the adapter's contents in place and keeps the same adapter attached to the list.
     */
    protected void notifyDataSetChanged(List<Task> tasks) {
        mTasksAdapter.getItems().clear();
        mTasksAdapter.getItems().addAll(tasks);
        mTasksAdapter.notifyDataSetChanged();
    }

    private FNHttpsTrans mFNHttpsTrans;
    private Task mRetypeTask;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a relabel started before recreation can still finish.
        outState.putSerializable("retype_task", mRetypeTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 1 is the label picker; it relies on mRetypeTask set by the long-press menu
        // or restored from saved state.
        if (requestCode == 1) {
            Label label = (Label) data.getSerializableExtra("label");
            ProgressDialogs.show(getContext(), "", true);
            mFNHttpsTrans = FNHttpClient.setTaskLabel(mRetypeTask.getId(), label.getId());
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2133 carries a delete reply and 2139 a set-label reply; each acts only when it
        // matches mFNHttpsTrans and shows a toast or hint without changing the list itself.
        if (remote.action == 2133) {
            DeleteTaskTrans deleteTaskTrans = (DeleteTaskTrans) remote.getObject();
            if (deleteTaskTrans.same(mFNHttpsTrans)) {
                ProgressDialogs.dismiss();
                if (deleteTaskTrans.isSuccess()) {
                    ToastUtil.showToast(getActivity(), "");
                } else {
                    HttpResHintUtils.showHint(getActivity(), deleteTaskTrans);
                }
            }
        } else if (remote.action == 2139) {
            SetTaskLabelsTrans labelsTrans = (SetTaskLabelsTrans) remote.getObject();
            if (labelsTrans.same(mFNHttpsTrans)) {
                ProgressDialogs.dismiss();
                if (labelsTrans.isSuccess()) {
                    ToastUtil.showToast(getActivity(), "");
                } else {
                    HttpResHintUtils.showHint(getActivity(), labelsTrans);
                }
            }
        }
    }

    /**
     * Calls made before the views exist are dropped. doneLabel overrides the filter type for both
     * the hint and the icon; a type with no case keeps the initial hint.
     */
    public void refreshTasks(List<Task> tasks, boolean doneLabel, FilterType type) {
        if (mInit) {
            String emptyHint = "";
            if (doneLabel) {
                emptyHint = "暂无已完成待办";
            } else {
                switch (type) {
                    case All:
                        emptyHint = "添加一个待办，让工作不再遗漏";
                        break;
                    case Assign:
                        emptyHint = "暂无他人分派给您的待办";
                        break;
                    case Unassign:
                        emptyHint = "暂无自己创建待执行的待办";
                        break;
                    case Assigned:
                        emptyHint = "暂无分派给他人的待办";
                        break;
                    case Copy:
                        emptyHint = "暂无他人抄送给您的待办";
                        break;
                }
            }
            mEmptyView.setText(emptyHint);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, doneLabel
                    ? R.drawable.im_done_kongtai
                    : R.drawable.im_blank_kongtai, 0, 0);
            notifyDataSetChanged(tasks);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct holder classes returned by
        // viewHolderAtPosition, which is two.
        return 2;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        Task task = mTasksAdapter.getItems().get(position);
        // Content type 2 selects the audio row; every other value uses the text row.
        if (task.getContentType() == 2) {
            return AudioViewHolder.class;
        } else {
            return TextViewHolder.class;
        }
    }

    @Override
    public boolean enabled(int position) {
        // Every row is enabled, so any task can be tapped or long-pressed.
        return true;
    }

    private AbsListView.OnScrollListener mOnScrollListener;

    /**
     * Takes effect only if called before onViewCreated, which attaches the listener once.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }
}
