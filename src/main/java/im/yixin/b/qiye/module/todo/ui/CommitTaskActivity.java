/*
 * Builds a two-field form in code, fills it from the Task passed in the intent, and on save sends
 * an edited clone to the server through FNHttpClient.changeTask. The pending transaction is kept
 * so onReceiveRemote reacts only to the change answer of this screen's own request. On success the
 * server's task is returned as the activity result and the screen closes; on failure a hint is
 * shown and the form stays open for another try.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Edits a to-do's text and remark; saving sends the changed task to the task server and hands the
 * saved task back to the detail that started it (request code 7).
 */
public class CommitTaskActivity extends TActionBarActivity {

    private Task mTask;

    private EditText mContentView;

    private EditText mRemarkView;

    /**
     * The transaction of the last save; incoming answers are compared with it so change answers
     * started elsewhere are ignored.
     */
    private FNHttpsTrans mFNHttpsTrans;

    /**
     * Needs an Activity rather than a plain Context because the result comes back through
     * startActivityForResult.
     */
    public static void start(Activity context, Task task) {
        Intent intent = new Intent(context, CommitTaskActivity.class);
        intent.putExtra("task", task);
        context.startActivityForResult(intent, 7);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTask = (Task) getIntent().getSerializableExtra("task");
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        mContentView = new EditText(this);
        mContentView.setHint("待办内容");
        mContentView.setMinLines(3);
        mRemarkView = new EditText(this);
        mRemarkView.setHint("备注");
        form.addView(mContentView);
        form.addView(mRemarkView);
        setContentView(form);
        // Without a task the screen closes at once and the save button is never added, so mTask is
        // non-null wherever save and the answer handling read it.
        if (mTask == null) {
            finish();
            return;
        }
        // A voice to-do keeps its voice note; only the remark can be edited.
        if (mTask.getContentType() == 2) {
            mContentView.setVisibility(View.GONE);
        } else {
            mContentView.setText(mTask.getContent());
        }
        mRemarkView.setText(mTask.getRemark());
        ActionBarHelper.addRightTextButton(this, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // For a voice to-do the content field is hidden, so its text is neither checked for
        // emptiness nor written into the task.
        String content = mContentView.getText().toString().trim();
        if (mTask.getContentType() != 2 && TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "待办内容不能为空");
            return;
        }
        // Edits go onto a clone, so mTask keeps its old text and remark if the save fails.
        Task task = (Task) mTask.clone();
        if (task.getContentType() != 2) {
            task.setContent(content);
        }
        task.setRemark(mRemarkView.getText().toString().trim());
        // The progress dialog stays up until the matching answer dismisses it.
        ProgressDialogs.show(this, "", true);
        mFNHttpsTrans = FNHttpClient.changeTask(task);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only change-task answers matter here.
        if (remote.action != 2132) {
            return;
        }
        FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
        if (!trans.same(mFNHttpsTrans)) {
            return;
        }
        ProgressDialogs.dismiss();
        if (trans.isSuccess()) {
            Intent data = new Intent();
            // The answer's task, not the local clone, goes back, so the caller receives the
            // server's version.
            data.putExtra("task", (Task) trans.getResData());
            setResult(RESULT_OK, data);
            finish();
        } else {
            HttpResHintUtils.showHint(this, trans);
        }
    }
}
