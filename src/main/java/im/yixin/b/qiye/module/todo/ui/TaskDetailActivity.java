/*
 * Shows one to-do task, looked up by id in TasksManager's cache, as a list: a header with the
 * task's content, deadline, priority, remark, receivers and copyers, then the comment rows, plus a
 * bottom bar of actions. onCreate either shows an empty hint when the task isn't cached, or
 * inflates the task layout and then runs findViews, setViewListeners and initViews in that order.
 * User actions send requests through FNHttpClient or TasksRemote and keep the latest request in
 * mFNHttpsTrans. onReceiveRemote matches each reply against that request, updates mTask and
 * redraws the affected views. Comments are kept newest first by mComparator and paged using the
 * oldest loaded comment's create time.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.SingleDatePickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.YXCanlendarPicker;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.teamsns.util.CommonInputHelper;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.PriorityType;
import im.yixin.b.qiye.module.todo.adapter.CommentAdapter;
import im.yixin.b.qiye.module.todo.adapter.CommentViewHolder;
import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.todo.widget.AudioPlayerView;
import im.yixin.b.qiye.module.todo.widget.UserSelector;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.DeleteTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.FetchTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTaskCommentResInfo;
import im.yixin.b.qiye.network.http.trans.AddTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.FetchTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskAlarmTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskLabelsTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskStatusTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 待办事项详情
 */
public class TaskDetailActivity extends TActionBarActivity implements ViewTypeProvider {

    /**
     * 待办事项
     */
    private Task mTask;

    //评论输入
    private CommonInputHelper mInputHelper = new CommonInputHelper() {

        // Shows a progress dialog, then sends the text as a new comment on mTask. The request is
        // kept in mFNHttpsTrans so the add-comment reply in onReceiveRemote can be matched to it.
        // This runs only after findViews has called init, which happens only once a task was
        // found.
        @Override
        protected boolean onSend(String text) {

            ProgressDialogs.show(TaskDetailActivity.this, "", true);

            mFNHttpsTrans = FNHttpClient.addTaskComment(mTask.getId(), text);

            return true;
        }

        // Sticker picks are ignored here and in the next callback; only text goes out, through
        // onSend.
        @Override
        public void onStickerSelected(StickerItem item) {
        }

        @Override
        public void onCustomStickerSelected(StickerCollectionItem item) {
        }
    };

    /**
     * mListView顶部: container_title
     */
    private TextView mCreatorView;
    /**
     * Header views for the task body. updateTask shows either the text content or, for content
     * type 2, the audio player in its place. initViews shows the attachment text and its divider
     * line only when the task's attachment string is non-empty.
     */
    private TextView mContentView;
    private View mAttachmentLineView;
    private TextView mAttachmentView;
    private AudioPlayerView mAudioPlayerView;
    /**
     * mListView顶部: container_deadline
     */
    private TextView mDeadlineView;
    /**
     * mListView顶部: container_priority
     */
    private TextView mPriorityView;
    /**
     * mListView顶部: container_remark
     */
    private TextView mRemarkView;
    /**
     * mListView顶部: receivers
     */
    private UserSelector mReceiversView;
    /**
     * mListView顶部: copyers
     */
    private UserSelector mCopyersView;
    /**
     * 待办事项评论条目
     */
    private TextView mCommentNumView;
    // 其他内部UI成员变量
    private PullToRefreshListView mListView;
    /**
     * Holds the loaded comments, newest first. onReceiveRemote changes its item list directly and
     * then calls notifyDataSetChanged. It is created in initViews, so it stays null when no task
     * was found.
     */
    private CommentAdapter mCommentAdapter;

    /**
     * Shown instead of the task layout when the task id isn't found in TasksManager.
     */
    private View mTaskEmptyHintView;
    /**
     * Stub for the task layout. It is inflated only once a task is found, so the views that
     * findViews looks up exist only after that.
     */
    private ViewStub mTaskContainerView;
    /**
     * Status button. updateTaskStatus sets its text and enabled state from the status, the creator
     * and the receivers. Its click goes to checkReceivers.
     */
    private TextView mStatusView;
    /**
     * Bottom action bar. showInputPanel makes it INVISIBLE while the comment input is open, and
     * hideInputPanel makes it visible again.
     */
    private View mBottomControlBar;
    private TextView mEditButton;
    private TextView mCommentButton;
    /**
     * The checked states of the alarm and label buttons mirror whether the task has a non-zero
     * alarm time and at least one label id.
     */
    private CheckedTextView mAlarmButton;
    private CheckedTextView mLabelButton;

    /* 请求 */
    private FNHttpsTrans mFNHttpsTrans;
    private boolean mFromNotification;

    /**
     * Starts the screen with the analytics track flag off.
     */
    public static void start(Context context, long taskId) {
        start(context, taskId, false);
    }

    /**
     * Puts the task id under "task" and the track flag under "add_track", the keys onCreate reads
     * back. When the context is an AVChatActivity it returns without launching anything.
     */
    public static void start(Context context, long taskId, boolean addTrack) {
        if (context instanceof AVChatActivity) {
            return;
        }

        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("task", taskId);
        intent.putExtra("add_track", addTrack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_detail);

        mTaskContainerView = (ViewStub) findViewById(R.id.task_container);
        mTaskEmptyHintView = findViewById(R.id.task_empty_hint);

        // A missing extra gives id 0, which is then looked up like any other id.
        long taskId = getIntent().getLongExtra("task", 0);

        // Only the local cache is checked; no network fetch of the task happens here.
        mTask = TasksManager.getInstance().getTask(taskId);
        mFromNotification = getIntent().getBooleanExtra("from_notification", false);

        if (getIntent().getBooleanExtra("add_track", false)) {
            trackEvent(AnalyticsEvents.EventName.EnterTodo, null);
        }

        // No cached task: show the empty hint and still mark the task message read on the server.
        // It returns before any task view is looked up, which is why later handlers check mTask
        // for null.
        if (mTask == null) {
            mTaskEmptyHintView.setVisibility(View.VISIBLE);
            mTaskContainerView.setVisibility(View.GONE);

            FNHttpClient.setTaskMsgRead(taskId, false, false);
            return;
        }


        mTaskEmptyHintView.setVisibility(View.GONE);
        // The stub is inflated before findViews, since the views it looks up live in the stubbed
        // layout.
        mTaskContainerView.inflate();

        // The order matters. Listeners and initViews use the fields that findViews sets, and
        // initViews creates the adapter that fetchComments then reads.
        findViews();
        setViewListeners();
        initViews();
    }

    /**
     * Fills the header and bottom bar from mTask, sets up the empty comment adapter, reports the
     * task as seen, and starts the first comment fetch.
     */
    private void initViews() {

        // The user counts as the creator when the session account equals the task sender id as a
        // string. Only the creator gets the more icon, whose menu offers delete.
        boolean isCreator = TextUtils.equals(UserSession.getAccount(), String.valueOf(mTask.getSender()));

        if (isCreator) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            View view = LayoutInflater.from(this).inflate(R.layout.nim_action_bar_right_clickable_img, null);
            final ImageView rightBt = (ImageView) view.findViewById(R.id.action_bar_right_clickable_icon);
            rightBt.setImageResource(R.drawable.icon_more);

            actionBar.setCustomView(view, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.CENTER));

            rightBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showTaskDetailMenu();
                }
            });
        }


        // For someone else's task the name comes from the contact cache, and stays empty if that
        // contact isn't cached. For the creator it is "我".
        String prefixName = "";
        if (!isCreator) {
            Contact contact = ContactsDataCache.getInstance().getContact(String.valueOf(mTask.getSender()));
            if (contact != null) {
                prefixName = contact.getName();
            }
        } else {
            prefixName = "我";
        }
        /* 待办事项标题 */
        final String creatorStr = String.format("%s 创建于 %s", prefixName, Helper.getTime(mTask.getCreateTime(), false, true, false));

        // The line is measured with the creator view's paint. If it is wider than the screen minus
        // 36dp, the name is cut to its first 10 characters plus "...", and the time part stays
        // whole. For example, on a 1080 px screen at density 3 the limit is 1080 − 108 = 972 px.
        float creatorLen = Layout.getDesiredWidth(creatorStr, mCreatorView.getPaint());
        String finalString = creatorStr;
        if (creatorLen > (ScreenUtil.screenWidth - ScreenUtil.dpToPx(36.0F))) {
            finalString = String.format("%s 创建于 %s", prefixName.substring(0, Math.min(10, prefixName.length())) + "...", Helper.getTime(mTask.getCreateTime(), false, true, false));
        }

        mCreatorView.setText(finalString);

        /* 待办事项内容面板 */
        updateCommentCount(mTask.getCommentCount());
        if (TextUtils.isEmpty(mTask.getAttachment())) {
            mAttachmentView.setVisibility(View.GONE);
            mAttachmentLineView.setVisibility(View.GONE);
        } else {
            mAttachmentView.setVisibility(View.VISIBLE);
            mAttachmentLineView.setVisibility(View.VISIBLE);
        }
        // updateTask fills the rest of the header and the status button. onActivityResult runs it
        // again when an edited task comes back.
        updateTask();
        //评论
        mCommentAdapter = new CommentAdapter(this, new ArrayList<Comment>(), this);
        // The adapter starts empty; the fetchComments call at the end of this method fills it
        // through onReceiveRemote.
        mListView.setAdapter(mCommentAdapter);

        // 其他
        mInputHelper.hideView();

        // Gives the four action buttons equal widths based on the screen width.
        setActionButtonWidth();

        // A task still at status 0 is moved to status 1 on open; otherwise its message is marked
        // read. Unlike the requests from user actions, neither returned request is stored in
        // mFNHttpsTrans.
        if (mTask.getStatus() == 0) {
            FNHttpClient.setTaskStatus(mTask.getId(), 1);
        } else {
            FNHttpClient.setTaskMsgRead(mTask.getId(), false, false);//设置待办已读
        }

        // Initial load: the adapter is empty, so the cursor is 0. pullUp is false, so an empty
        // result shows no toast.
        fetchComments(false);
    }

    /**
     * Orders comments by create time, newest first. Equal times compare as 0, and since
     * Collections.sort is stable, such comments keep their current list order. New comments are
     * inserted at index 0 to match this order.
     */
    private Comparator<Comment> mComparator = new Comparator<Comment>() {
        @Override
        public int compare(Comment lf, Comment rf) {

            if (lf.getCreateTime() > rf.getCreateTime()) {

                return -1;
            } else if (lf.getCreateTime() < rf.getCreateTime()) {

                return 1;
            } else {

                return 0;
            }
        }
    };

    /**
     * Redraws every header section and the bottom bar from mTask. Each optional section is hidden
     * when its value is 0, empty or null: a deadline of 0 hides container_deadline, NoPriority
     * hides container_priority, and an empty remark hides container_remark.
     */
    private void updateTask() {

        /* mListView顶部: container_title */

        if (mTask.getContentType() == 2) {
            // Content type 2 shows the audio player in place of the text, set up with the task id
            // and the voice url, length and size.
            mContentView.setVisibility(View.GONE);

            mAudioPlayerView.setVisibility(View.VISIBLE);
            mAudioPlayerView.setPlayer(mTask.getId(), mTask.getVoiceUrl(), mTask.getVoiceTime(), mTask.getVoiceSize());
        } else {
            mAudioPlayerView.setVisibility(View.GONE);

            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mTask.getContent());
        }

        /* mListView顶部: container_deadline */
        if (mTask.getDeadline() == 0) {
            findView(R.id.container_deadline).setVisibility(View.GONE);
        } else {
            findView(R.id.container_deadline).setVisibility(View.VISIBLE);
            mDeadlineView.setText(Helper.getTime(mTask.getDeadline(), true, false, false));
        }

        /* mListView顶部: container_priority */
        if (mTask.getPriority() == PriorityType.NoPriority.prio) {
            findView(R.id.container_priority).setVisibility(View.GONE);
        } else {
            findView(R.id.container_priority).setVisibility(View.VISIBLE);
            mPriorityView.setText(PriorityType.get(mTask.getPriority()).title);
        }

        /* mListView顶部: container_remark */
        // remark
        if (TextUtils.isEmpty(mTask.getRemark())) {
            findView(R.id.container_remark).setVisibility(View.GONE);
        } else {
            findView(R.id.container_remark).setVisibility(View.VISIBLE);
            mRemarkView.setText(mTask.getRemark());
        }

        /* mListView顶部: container_receivers_copyers */
        // receivers & copyers
        if ((mTask.getReceivers() != null && mTask.getReceivers().size() > 0) || (mTask.getReceiversDone() != null && mTask.getReceiversDone().size() > 0)) {
            /* 执行人 */
            findView(R.id.divider_receivers).setVisibility(View.VISIBLE);
            // The receivers section is shown when either the pending or the done list is
            // non-empty, so a task whose receivers have all finished still shows it.
            mReceiversView.setVisibility(View.VISIBLE);
            mReceiversView.title("执行人").action(UserSelector.Mode.Arrow);

            updateReceivers();
        } else {
            findView(R.id.divider_receivers).setVisibility(View.GONE);
            mReceiversView.setVisibility(View.GONE);
        }

        /* 抄送人 */
        if (mTask.getCopyers() != null && mTask.getCopyers().size() > 0) {
            // The copyers section and its divider are shown only when the copyer list is
            // non-empty.
            findView(R.id.divider_copyers).setVisibility(View.VISIBLE);
            mCopyersView.setVisibility(View.VISIBLE);
            mCopyersView.title("抄送人").action(UserSelector.Mode.Arrow);

            updateCopyers();
        } else {
            findView(R.id.divider_copyers).setVisibility(View.GONE);
            mCopyersView.setVisibility(View.GONE);
        }

        /* mBottomControlBar: */
        // alarm_layout
        mAlarmButton.setChecked(mTask.getAlarmTime() != 0);
        // label_layout
        mLabelButton.setChecked(!(mTask.getLabelIds() == null || mTask.getLabelIds().size() <= 0));

        // Runs last, so the status button and the bottom action buttons reflect the receivers and
        // status just drawn.
        updateTaskStatus();
    }

    /**
     * Splits the screen width left after the status button's dimension among four buttons. For
     * example, 1080 px minus a 280 px status width gives 200 px each; integer division drops any
     * remainder.
     */
    private void setActionButtonWidth() {
        int width = (ScreenUtil.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.task_detail_status_btn_width)) / 4;

        LinearLayout.LayoutParams paramsEdit = (LinearLayout.LayoutParams) mEditButton.getLayoutParams();
        paramsEdit.width = width;
        mEditButton.setLayoutParams(paramsEdit);

        LinearLayout.LayoutParams paramsComment = (LinearLayout.LayoutParams) mCommentButton.getLayoutParams();
        paramsComment.width = width;
        mCommentButton.setLayoutParams(paramsComment);

        LinearLayout.LayoutParams paramsAlarm = (LinearLayout.LayoutParams) mAlarmButton.getLayoutParams();
        paramsAlarm.width = width;
        mAlarmButton.setLayoutParams(paramsAlarm);

        LinearLayout.LayoutParams paramsLabel = (LinearLayout.LayoutParams) mLabelButton.getLayoutParams();
        paramsLabel.width = width;
        mLabelButton.setLayoutParams(paramsLabel);
    }

    /**
     * Zero hides the label; otherwise it reads like "评论 3". After loads, adds and deletes it is
     * passed the adapter's count, so from then on it shows how many comments are loaded rather
     * than the task's stored count.
     */
    private void updateCommentCount(long count) {

        if (count == 0) {
            mCommentNumView.setVisibility(View.GONE);
        } else {
            mCommentNumView.setText(String.format("评论 %d", count));
            mCommentNumView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count label is the copyer list size, or "0人" when the list is null.
     */
    private void updateCopyers() {
        if (mTask.getCopyers() != null) {
            mCopyersView.update(mTask.getCopyers(), String.format("%d人", mTask.getCopyers().size()));
        } else {
            mCopyersView.update(null, "0人");
        }
    }

    /**
     * Merges the pending receivers, then the done receivers, into one list for the selector. For
     * example, 2 pending and 3 done give "3/5完成". Either list may be null and is then skipped.
     */
    private void updateReceivers() {
        List<Long> allReceivers = new ArrayList<Long>();
        if (mTask.getReceivers() != null) {
            allReceivers.addAll(mTask.getReceivers());
        }
        int doneCount = 0;
        if (mTask.getReceiversDone() != null) {
            doneCount = mTask.getReceiversDone().size();
            allReceivers.addAll(mTask.getReceiversDone());
        }

        mReceiversView.update(allReceivers, String.format("%d/%d完成", doneCount, allReceivers.size()));
    }

    /**
     * Wires the touch, refresh, long-press, navigation and action listeners. It needs findViews to
     * have run, and several handlers read mTask when clicked.
     */
    private void setViewListeners() {
        // A touch on the list first closes an open input panel and consumes that touch; otherwise
        // the list handles it as usual.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (hideInputPanel()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Pull-down does nothing. Pull-up loads older comments, using the oldest loaded create
        // time as the cursor.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                fetchComments(true);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions below the header count belong to the header views, so only real
                // comment rows offer delete. The long press is consumed either way.
                if (position >= mListView.getRefreshableView().getHeaderViewsCount()) {
                    final long commentId = ((Comment) parent.getItemAtPosition(position)).getId();

                    ListDialog dialog = new ListDialog(parent.getContext());
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitleText("删除该评论");
                    dialog.addItem("删除", new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {

                            ProgressDialogs.show(TaskDetailActivity.this, "", true);

                            // The request is kept so the delete-comment reply can be matched. The
                            // reply handler reads the comment id back from the request data.
                            mFNHttpsTrans = FNHttpClient.deleteTaskComment(mTask.getId(), commentId);
                        }
                    });
                    dialog.addItem("取消", null);
                    dialog.show();
                }
                return true;
            }
        });
        mReceiversView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TaskReceiversActivity.start(getContext(), mTask);
            }
        });
        mCopyersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TaskCopyersActivity.start(getContext(), mTask);
            }
        });
        // Opens the edit screen with mTask. updateTaskStatus hides this button for non-creators,
        // and onTaskComplete hides it for finished or closed tasks.
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommitTaskActivity.start(getContext(), mTask);
            }
        });

        mCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showInputPanel();
            }
        });
        // Opens a date picker that moves in 5-minute steps. It starts at the existing alarm or,
        // when there is none, at a default about 30 minutes ahead.
        mAlarmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                if (mTask.getAlarmTime() == 0) {

                    // Default alarm: 30 minutes from now, with the minute moved to the next
                    // multiple of 5 strictly above it and the seconds zeroed. For example, 14:32
                    // gives 15:02, which steps to 15:05; a computed 15:55 steps on to 16:00.
                    calendar.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
                    int nextMinute = calendar.get(Calendar.MINUTE);

                    do {
                        ++nextMinute;
                    } while (nextMinute % 5 != 0);

                    // 60 is the only value that can reach this branch, since stepping starts from
                    // at most 59; it becomes minute 0 of the next hour.
                    if (nextMinute >= 60) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                        calendar.set(Calendar.MINUTE, nextMinute - 60);
                    } else {
                        calendar.set(Calendar.MINUTE, nextMinute);
                    }
                    calendar.set(Calendar.SECOND, 0);

                } else {

                    calendar.setTimeInMillis(mTask.getAlarmTime());
                }

                ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.DatePickerTheme);

                SingleDatePickerDialog dialog = new SingleDatePickerDialog(ctw, "设置提醒", calendar, "MM月dd日", new CalendarPickerDialog.CalendarPickerListener() {

                    @Override
                    public void onSelectDone(CalendarPickerDialog dialog, Calendar calendar) {

                        // A null calendar means no time: it is sent as timetag 0 with the cancel
                        // flag set. An unchanged time sends nothing, and the dialog is dismissed
                        // in every case.
                        long timetag = 0;
                        if (calendar != null) {
                            timetag = calendar.getTimeInMillis();
                        }
                        if (mTask.getAlarmTime() != timetag) {
                            ProgressDialogs.show(TaskDetailActivity.this, "", true);

                            mFNHttpsTrans = FNHttpClient.setTaskAlarm(mTask.getId(), timetag, timetag == 0);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onCalendarChanged(CalendarPickerDialog dialog, Calendar calendar) {

                    }
                });
                dialog.pickerOptions = YXCanlendarPicker.PickerOptions.MINUTE_INTERVAL_5;
                dialog.show();
            }
        });
        // Opens the label list with the task's first label, or with an empty label when it has
        // none. onActivityResult code 1 compares the returned label against that same choice.
        mLabelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Label label;
                if (mTask.getLabelIds() == null || mTask.getLabelIds().size() <= 0) {
                    label = Label.createEmptyLabel();
                } else {
                    label = LabelsManager.getInstance().getLabel(mTask.getLabelIds().get(0));
                }

                LabelsListActivity.start(getContext(), label);
            }
        });
        // The status button's click is handled by checkReceivers; updateTaskStatus disables the
        // button when it should not act.
        mStatusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkReceivers();
            }
        });
    }

    /**
     * Chooses the closing request by task type. Type 2 ends with status 3, after a confirm dialog
     * if any receiver is still pending; every other type goes straight to status 2.
     */
    private void checkReceivers() {
        if (mTask.getType() == 2) {//协同

            if (mTask.getReceivers() != null && mTask.getReceivers().size() > 0) {
                //有未完成的执行人
                MessageDialogs.showConfirmDialog(getContext(), "", "该待办仍有人未完成，确认结束？", false,new MessageDialogs.ConfirmCallback() {

                    @Override
                    public void doOkAction() {

                        ProgressDialogs.show(getContext(), "", true);
                        mFNHttpsTrans = FNHttpClient.setTaskStatus(mTask.getId(), 3);
                    }

                    @Override
                    public void doCancelAction() {


                    }
                }).show();

            } else {
                ProgressDialogs.show(getContext(), "", true);
                mFNHttpsTrans = FNHttpClient.setTaskStatus(mTask.getId(), 3);
            }
        } else {

            ProgressDialogs.show(getContext(), "", true);
            mFNHttpsTrans = FNHttpClient.setTaskStatus(mTask.getId(), 2);
        }
    }

    /**
     * Uses the create time of the last adapter item as the paging cursor; under mComparator that
     * is the oldest loaded comment, and the cursor is 0 when the list is empty. The pullUp flag
     * travels in the request so the reply handler can tell pull-up loads apart.
     */
    private void fetchComments(boolean pullUp) {

        ProgressDialogs.show(this, "", true);
        List<Comment> comments = mCommentAdapter.getItems();
        long lastId = 0;
        if (comments.size() > 0) {//最后一条评论的创建时间
            lastId = comments.get(comments.size() - 1).getCreateTime();
        }
        mFNHttpsTrans = FNHttpClient.fetchTaskComments(mTask.getId(), lastId, pullUp);
    }

    /**
     * Looks up all task views and must run after the stub is inflated. The header layout is added
     * to the list before the header views are looked up, and the input helper is set up last.
     */
    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);

        mBottomControlBar = findViewById(R.id.bottom_control_bar);
        mEditButton = (TextView) findViewById(R.id.edit_button);
        mCommentButton = (TextView) findViewById(R.id.comment_button);
        mAlarmButton = (CheckedTextView) findViewById(R.id.alarm_button);
        mLabelButton = (CheckedTextView) findViewById(R.id.label_button);
        mStatusView = (TextView) findViewById(R.id.status_view);

        /*************************************** mListView顶部 ***************************************/
        View headView = LayoutInflater.from(this).inflate(R.layout.header_task_detail, mListView.getRefreshableView(), false);
        mListView.getRefreshableView().addHeaderView(headView);
        // container_title
        mCreatorView = (TextView) findViewById(R.id.creator_view);
        mContentView = (TextView) findViewById(R.id.content_view);
        mAttachmentLineView = findViewById(R.id.attachment_line_view);
        mAttachmentView = (TextView) findViewById(R.id.attachment_view);
        // container_deadline
        mDeadlineView = (TextView) findViewById(R.id.deadline_view);
        // container_priority
        mPriorityView = (TextView) findViewById(R.id.priority_view);
        // container_remark
        mRemarkView = (TextView) findViewById(R.id.remark_view);
        // container_receivers_copyers
        mReceiversView = (UserSelector) findViewById(R.id.receivers_view);
        mCopyersView = (UserSelector) findViewById(R.id.copyers_view);
        // comment count
        mCommentNumView = (TextView) findViewById(R.id.comment_num_view);
        // audio
        mAudioPlayerView = (AudioPlayerView) findViewById(R.id.audio_player_view);

        /*************************************** 输入框 ***************************************/
        mInputHelper.init(findViewById(R.id.post_layout), this);
    }

    /**
     * With a task, back first closes an open input panel. Without a task no views were looked up,
     * so the null check skips hideInputPanel.
     */
    @Override
    public void onBackPressed() {

        if ((mTask != null) && hideInputPanel()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Always restores the bottom bar, then hides the input and returns true only if it was
     * showing.
     */
    private boolean hideInputPanel() {

        mBottomControlBar.setVisibility(View.VISIBLE);
        if (mInputHelper.isViewShow()) {
            mInputHelper.hideView();
            return true;
        }
        return false;
    }

    /**
     * Acts only on RESULT_OK. Code 1 brings back a chosen label; codes 5 to 7 bring back an
     * updated task that replaces mTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1: {//标签
                    Label newLabel = (Label) data.getSerializableExtra("label");
                    Label oldLabel;
                    if (mTask.getLabelIds() == null || mTask.getLabelIds().size() <= 0) {
                        oldLabel = Label.createEmptyLabel();
                    } else {
                        oldLabel = LabelsManager.getInstance().getLabel(mTask.getLabelIds().get(0));
                    }

                    // Sends the label change only when the label differs from the current first
                    // label; an equal label falls through to break with no request.
                    if (!oldLabel.equals(newLabel)) {

                        ProgressDialogs.show(this, "", true);
                        // Only the new label's id is sent; the reply handler reads the label list
                        // back from the request.
                        mFNHttpsTrans = FNHttpClient.setTaskLabel(mTask.getId(), newLabel.getId());
                        return;
                    }
                }
                break;

                case 5:
                case 6:
                case 7: {
                    // Replaces mTask with the returned copy and redraws the header and bottom bar;
                    // the loaded comments stay as they are.
                    mTask = (Task) data.getSerializableExtra("task");
                    updateTask();
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Menu shown only to the creator. Delete asks for confirmation before sending the delete
     * request, and on success onReceiveRemote closes the screen.
     */
    private void showTaskDetailMenu() {

        ListDialog dialog = new ListDialog(TaskDetailActivity.this);
        dialog.setCancelable(true);
        dialog.setTitleText("");
        dialog.addItem("删除", new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {

                MessageDialogs.showConfirmDialog(TaskDetailActivity.this, "", "待办删除则不可恢复，确定删除该待办？", false,new MessageDialogs.ConfirmCallback() {

                    @Override
                    public void doOkAction() {

                        ProgressDialogs.show(TaskDetailActivity.this, "", true);
                        mFNHttpsTrans = TasksRemote.deleteTask(mTask.getId());
                    }

                    @Override
                    public void doCancelAction() {


                    }
                }).show();
            }
        });
        dialog.addItem("取消", new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {

            }
        });
        dialog.show();
    }

    /**
     * Handles request replies by action code. Each branch acts only when same() matches the
     * reply's transaction against mFNHttpsTrans, and then closes the progress dialog. Most
     * branches show HttpResHintUtils' hint on failure. It returns at once when no task was found,
     * since the task views were never set up.
     */
    @Override
    public void onReceiveRemote(Remote remote) {

        if (mTask == null) {
            return;
        }

        int action = remote.action;

        switch (action) {

            //设置提醒
            case 2137: {
                SetTaskAlarmTrans trans = (SetTaskAlarmTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();

                    if (trans.isSuccess()) {
                        SetTaskAlarmReqInfo req = (SetTaskAlarmReqInfo) trans.getReqData();
                        // The new alarm time is read from the sent request, not the response. A
                        // time of 0 means cancelled and clears the button's check.
                        mTask.setAlarmTime(req.getTimetag());

                        mAlarmButton.setChecked(mTask.getAlarmTime() != 0);

                        String hint = (mTask.getAlarmTime() != 0) ? "已设置待办提醒" : "已取消待办提醒";
                        ToastUtil.showToast(getContext(), hint);
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
            }
            break;

            //修改状态
            case 2138: {
                SetTaskStatusTrans trans = (SetTaskStatusTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();

                    if (trans.isSuccess()) {
                        SetTaskStatusReqInfo req = (SetTaskStatusReqInfo) trans.getReqData();
                        // The status is taken from the request; updateTaskStatus then resets the
                        // buttons to match it.
                        mTask.setStatus(req.getStatus());

                        updateTaskStatus();

                        // When a non-creator finishes the task, their account id moves locally
                        // from the pending receivers to the done receivers, creating the done list
                        // if it is null. This updates the header count without a refetch.
                        if ((mTask.getStatus() == 2) && !TextUtils.equals(UserSession.getAccount(), String.valueOf(mTask.getSender()))) {
                            //如果完成待办且本人不是创建人  则从执行人从移动到已完成
                            mTask.getReceivers().remove(Long.parseLong(UserSession.getAccount()));

                            if (mTask.getReceiversDone() == null) {
                                mTask.setReceiversDone(new ArrayList<Long>());
                            }
                            mTask.getReceiversDone().add(Long.parseLong(UserSession.getAccount()));

                            updateReceivers();
                        }
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
            }
            break;

            //设置标签
            case 2139: {
                SetTaskLabelsTrans trans = (SetTaskLabelsTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();

                    if (trans.isSuccess()) {
                        SetTaskLabelsReqInfo req = (SetTaskLabelsReqInfo) trans.getReqData();

                        // The label list comes from the sent request; the button is checked when
                        // that list is non-empty.
                        mTask.setLabelIds(req.getLabelIds());
                        mLabelButton.setChecked(!(mTask.getLabelIds() == null || mTask.getLabelIds().size() <= 0));

                        ToastUtil.showToast(getContext(), "分类设置成功");
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
            }
            break;

            //删除待办
            case 2133: {
                DeleteTaskTrans trans = (DeleteTaskTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();

                    if (trans.isSuccess()) {
                        ToastUtil.showToast(this, "删除成功");
                        // After a successful delete the screen closes, since the task no longer
                        // exists.
                        finish();
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
            }
            break;

            // 获取评论
            case 2140: {
                FetchTaskCommentTrans trans = (FetchTaskCommentTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();
                    // The refresh indicator is reset whatever the outcome. A failed fetch only
                    // closes the dialog and the indicator.
                    mListView.onRefreshComplete();

                    if (trans.isSuccess()) {
                        FetchTaskCommentResInfo resInfo = (FetchTaskCommentResInfo) trans.getResData();

                        if (mCommentAdapter != null) {
                            if (resInfo.getComments() != null && resInfo.getComments().size() > 0) {

                                // Fetched comments are appended and the whole list is re-sorted
                                // newest first. The header count is then set to the loaded total.
                                mCommentAdapter.getItems().addAll(resInfo.getComments());
                                Collections.sort(mCommentAdapter.getItems(), mComparator);
                                mCommentAdapter.notifyDataSetChanged();

                                updateCommentCount(mCommentAdapter.getCount());
                            } else {
                                FetchTaskCommentReqInfo reqInfo = (FetchTaskCommentReqInfo) trans.getReqData();
                                // An empty page shows the no-more-data toast only for pull-up
                                // loads, never for the initial load.
                                if (reqInfo.isPullUp()) {
                                    ToastUtil.showToast(getContext(), "无更多数据");
                                }
                            }
                        }
                    }
                }
            }
            break;

            // 提交评论
            case 2141: {
                AddTaskCommentTrans trans = (AddTaskCommentTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();
                    // The input panel closes whether or not the comment was saved.
                    hideInputPanel();

                    if (trans.isSuccess()) {
                        Comment comment = (Comment) trans.getResData();

                        if (mCommentAdapter != null) {
                            if (comment != null) {
                                // Inserting at index 0 keeps the newest-first order without a
                                // re-sort.
                                mCommentAdapter.getItems().add(0, comment);
                                mCommentAdapter.notifyDataSetChanged();

                                updateCommentCount(mCommentAdapter.getCount());
                            }
                        }
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
            }
            break;

            // 删除评论
            case 2142: {
                DeleteTaskCommentTrans trans = (DeleteTaskCommentTrans) remote.getObject();

                if (trans.same(mFNHttpsTrans)) {
                    ProgressDialogs.dismiss();

                    if (trans.isSuccess()) {
                        DeleteTaskCommentReqInfo reqInfo = (DeleteTaskCommentReqInfo) trans.getReqData();

                        if (mCommentAdapter != null) {
                            // Removes only the first comment with the deleted id, then refreshes
                            // the list and the count even if none matched.
                            for (Iterator<Comment> iterator = mCommentAdapter.getItems().iterator(); iterator.hasNext(); ) {
                                Comment comment = iterator.next();
                                if (comment.getId() == reqInfo.getCommentId()) {
                                    iterator.remove();

                                    break;
                                }
                            }

                            mCommentAdapter.notifyDataSetChanged();

                            updateCommentCount(mCommentAdapter.getCount());
                        }
                    } else {
                        HttpResHintUtils.showHint(this, trans);
                    }
                }
            }
            break;

            default: {
                // Do nothing!
            }
            break;
        }
    }

    /**
     * Final state: the status button is disabled with a closed or finished label. Of the action
     * buttons, only the comment button stays visible.
     */
    private void onTaskComplete(boolean isClose) {

        if (isClose) {//关闭
            mStatusView.setText("已关闭");
            mStatusView.setEnabled(false);
        } else {
            mStatusView.setText("已完成");
            mStatusView.setEnabled(false);
        }

        mEditButton.setVisibility(View.GONE);
        mCommentButton.setVisibility(View.VISIBLE);
        mAlarmButton.setVisibility(View.GONE);
        mLabelButton.setVisibility(View.GONE);
    }

    private void updateTaskStatus() {
        // Everything is made visible first, because onTaskComplete hides some buttons and the
        // status can change while the screen is open.
        mEditButton.setVisibility(View.VISIBLE);
        mCommentButton.setVisibility(View.VISIBLE);
        mAlarmButton.setVisibility(View.VISIBLE);
        mLabelButton.setVisibility(View.VISIBLE);

        /* mBottomControlBar: 状态 */
        switch (mTask.getStatus()) {

            // Statuses 2 and 3 are final; any other value goes to the default branch.
            case 2: {//完成状态
                onTaskComplete(false);
            }
            break;

            case 3: {//关闭状态

                onTaskComplete(true);
            }
            break;
            // Open task: the button is enabled here, and its text and enabled state then depend on
            // whether the user is the creator.
            default: {//非完成状态

                mStatusView.setEnabled(true);

                // The creator's button reads as ending the task when any receiver exists, pending
                // or done, and otherwise as marking it done. Its click goes to checkReceivers
                // either way.
                if (TextUtils.equals(UserSession.getAccount(), String.valueOf(mTask.getSender()))) {
                    //创建者

                    //有执行人
                    if ((mTask.getReceivers() != null && mTask.getReceivers().size() > 0) || (mTask.getReceiversDone() != null && mTask.getReceiversDone().size() > 0)
                            ) {
                        mStatusView.setText("结束待办");
                    } else {

                        mStatusView.setText("标记为完成");
                    }

                } else {
                    //接收者

                    mEditButton.setVisibility(View.GONE);

                    // A non-creator can act only while their account id is in the pending
                    // receivers; otherwise the button shows 进行中 and is disabled.
                    boolean isReceiver = (mTask.getReceivers() != null && mTask.getReceivers().contains(Long.parseLong(UserSession.getAccount())));

                    if (isReceiver) {
                        mStatusView.setText("标记为完成");
                    } else {//不在执行人列表
                        mStatusView.setText("进行中");
                        mStatusView.setEnabled(false);
                    }
                }
            }
            break;
        }

    }

    /**
     * Hides the bottom bar with INVISIBLE, so it keeps its space, then clears the input and opens
     * it. hideInputPanel reverses this.
     */
    private void showInputPanel() {

        mBottomControlBar.setVisibility(View.INVISIBLE);
        mInputHelper.clearInput(false, -1);
        mInputHelper.showView(0, null);
    }

    /**
     * The audio view is released only for content type 2, the one case where updateTask gives it a
     * player. A null task means no views were set up.
     */
    @Override
    protected void onDestroy() {

        if ((mTask != null) && (mTask.getContentType() == 2)) {
            mAudioPlayerView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Every comment row uses CommentViewHolder, so one view type is reported and every row is
     * enabled.
     */
    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return CommentViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
