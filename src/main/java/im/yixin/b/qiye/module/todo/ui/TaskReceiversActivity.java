/*
 * Shows a task's receivers split into not-completed and completed lists, lets the task's sender
 * add receivers while the task is still open, and hands the updated task back to the caller. start
 * passes the task as a serialized extra, initViews copies its receiver ids into two lists and
 * hosts a UsersFragment that shows one list at a time, chosen by the radio group. The add button
 * opens ContactSelectActivity; onActivityResult turns the selection into user ids and sends a
 * change request. onReceiveRemote matches the reply to that request, replaces mTask, redraws both
 * lists and sets mReceiverChanged, which onBackPressed turns into a RESULT_OK result.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务接收者
 */
public class TaskReceiversActivity extends TActionBarActivity {

    /**
     * Started for result with request code 6; the caller receives the task under "task" only when
     * a receiver change succeeded here.
     */
    public static void start(Activity context, Task task) {
        Intent intent = new Intent(context, TaskReceiversActivity.class);
        intent.putExtra("task", task);
        context.startActivityForResult(intent, 6);
    }

    /**
     * Id lists fed to UsersFragment; updateTaskReceiverNum clears and refills both from mTask each
     * time, so they always mirror the current task.
     */
    ArrayList<Long> mUncompleteUsers = new ArrayList<>();
    ArrayList<Long> mCompleteUsers = new ArrayList<>();

    Task mTask;

    UsersFragment mUsersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_receivers);
        // Order matters: views are looked up first because the listener setup and initViews both
        // use them.
        findViews();
        setViewListeners();
        initViews();
    }

    private void initViews() {
        mTask = (Task) getIntent().getSerializableExtra("task");

        // The numeric sender id is compared as a string with the session account, so sender 1001
        // matches account "1001".
        boolean creator = TextUtils.equals(String.valueOf(mTask.getSender()), UserSession.getAccount());
        boolean complete = mTask.complete();
        // Only the sender of an unfinished task gets the add button; everyone else sees the lists
        // read-only.
        if (creator && !complete) {
            ActionBarHelper.addRightTextButton(this, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserForTask(true);
                }
            });
        }
        updateTaskReceiverNum();

        mUsersFragment = UsersFragment.newInstance();
        addFragment(mUsersFragment);

        // Deferred through the handler so the first setMode runs after this setup returns rather
        // than straight after adding the fragment; mCompleteModeSelected is still false, so the
        // not-completed list shows first.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setMode(mCompleteModeSelected);
            }
        });
    }

    /**
     * Set only after a successful change reply; it decides whether onBackPressed returns a result.
     */
    private boolean mReceiverChanged;

    /**
     * A null receiver list on the task leaves the matching id list empty instead of failing.
     */
    private void updateTaskReceiverNum() {
        mUncompleteUsers.clear();
        if (mTask.getReceivers() != null) {
            mUncompleteUsers.addAll(mTask.getReceivers());
        }
        mCompleteUsers.clear();
        if (mTask.getReceiversDone() != null) {
            mCompleteUsers.addAll(mTask.getReceiversDone());
        }
        mUncompleteView.setText(String.format("", mUncompleteUsers.size()));
        mCompleteView.setText(String.format("", mCompleteUsers.size()));
    }

    private void setViewListeners() {
        mGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any checked id other than complete_view selects the not-completed list.
                setMode(checkedId == R.id.complete_view);
            }
        });
    }

    /**
     * With assign true, current and done receivers are passed as preselected results and copyers
     * as listened data; with false the roles swap. Example: receivers [5], done [7], copyers [9],
     * assign true gives results ["5","7"] and listened ["9"]. Request code is 3 for assign, 4
     * otherwise; with no task both lists stay null.
     */
    private void addUserForTask(boolean assign) {
        ArrayList<String> defaultGuid = null;
        List<String> defaultListenSelectData = null;
        List<String> defaultResultDatas = null;
        if (mTask != null) {
            defaultResultDatas = new ArrayList<>();
            defaultListenSelectData = new ArrayList<>();

            // recevier
            List<Long> users = mTask.getReceivers();
            if (users != null) {
                for (Long user : users) {
                    if (assign) {
                        defaultResultDatas.add(user.toString());
                    } else {
                        defaultListenSelectData.add(user.toString());
                    }
                }
            }

            users = mTask.getReceiversDone();
            if (users != null) {
                for (Long user : users) {
                    if (assign) {
                        defaultResultDatas.add(user.toString());
                    } else {
                        defaultListenSelectData.add(user.toString());
                    }
                }
            }

            users = mTask.getCopyers();
            if (users != null) {
                for (Long user : users) {
                    if (assign) {
                        defaultListenSelectData.add(user.toString());
                    } else {
                        defaultResultDatas.add(user.toString());
                    }
                }
            }
        }
        SelectorOptions options =
                SelectorConfigs.taskAssignConfig(assign, defaultGuid, defaultResultDatas,
                        defaultListenSelectData);
        ContactSelectActivity.start(getContext(), options, assign ? 3 : 4);
    }

    /**
     * Remembered so a refresh after a successful change redraws the tab the user was on.
     */
    private boolean mCompleteModeSelected;

    /**
     * Swaps the indicator lines and gives the fragment the matching id list together with its
     * empty-state hint.
     */
    private void setMode(boolean complete) {
        mCompleteModeSelected = complete;
        if (complete) {

            mUncompleteLineView.setVisibility(View.INVISIBLE);
            mCompleteLineView.setVisibility(View.VISIBLE);
            mUsersFragment.update(mCompleteUsers, "暂无已完成人员");

        } else {
            mUncompleteLineView.setVisibility(View.VISIBLE);
            mCompleteLineView.setVisibility(View.INVISIBLE);
            mUsersFragment.update(mUncompleteUsers, "所有人已完成待办");
        }
    }

    private RadioGroup mGroupView;
    private RadioButton mUncompleteView;
    private RadioButton mCompleteView;
    private View mUncompleteLineView;
    private View mCompleteLineView;

    private void findViews() {
        mGroupView = (RadioGroup) findViewById(R.id.group_view);
        mUncompleteView = (RadioButton) findViewById(R.id.uncomplete_view);
        mCompleteView = (RadioButton) findViewById(R.id.complete_view);
        mUncompleteLineView = findViewById(R.id.uncomplete_line_view);
        mCompleteLineView = findViewById(R.id.complete_line_view);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it goes out when the activity finishes; without a
        // change the caller gets the default canceled result.
        if (mReceiverChanged) {
            Intent data = new Intent();
            data.putExtra("task", mTask);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /**
     * Handle of the last change request; replies for any other transaction are ignored, so
     * broadcasts from other screens never touch this task.
     */
    private FNHttpsTrans mFNHttpsTrans;

    @Override
    public void onReceiveRemote(final Remote remote) {
        if (remote.action == 2132) {
            FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
            if (trans.same(mFNHttpsTrans)) {
                ProgressDialogs.dismiss();
                if (trans.isSuccess()) {
                    mReceiverChanged = true;
                    ToastUtil.showToast(getContext(), "");
                    // The server's copy replaces the local task, then both id lists, the tab
                    // counts and the visible list are rebuilt from it.
                    mTask = (Task) trans.getResData();
                    updateTaskReceiverNum();
                    setMode(mCompleteModeSelected);
                } else {
                    HttpResHintUtils.showHint(getContext(), trans);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled selection leaves the task unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                List<Long> users = getSelectUsers();
                // An empty selection, including a team whose members were not yet cached, stops
                // here with a toast and sends no request.
                if (users.isEmpty()) {
                    ToastUtil.showToast(getContext(), R.string.loading_failed);
                    return;
                }
                mTask.setNewReceivers(users);
                // The progress dialog stays up until onReceiveRemote sees the reply to the
                // transaction stored on the next line.
                ProgressDialogs.show(getContext(), "", true);
                mFNHttpsTrans = FNHttpClient.changeTask(mTask);
                break;
        }
    }

    /**
     * Builds the chosen user ids from SelectorResultCache. If the first result is a team, it
     * expands into member contact guids, skipping the logged-in account and members without a
     * cached contact, but only when the cached member count equals the team's count; otherwise it
     * starts a member fetch and yields nothing. Any other selection reads the "guids" list from
     * the cached intent.
     */
    private List<Long> getSelectUsers() {
        List<String> acks = new ArrayList<String>();
        Intent intent = SelectorResultCache.getIntent();
        List<String> resultDataArray = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
        List<Integer> resultTypes = SelectorResultCache.getResultTypes();
        if (resultDataArray != null && resultDataArray.size() > 0
                && resultTypes.get(0) == IContact.Type.Team) {
            String tid = resultDataArray.get(0);
            Team team = TeamCache.getInstance().getTeam(tid);
            List<TeamMember> members = TeamCache.getInstance().getMembers(tid);
            if (team.getMemberCount() == members.size()) {
                for (TeamMember member : members) {
                    // 过滤当前登录账号
                    if (!member.getAccount().equals(UserSession.getAccount())) {
                        Contact contact =
                                ContactsDataCache.getInstance().getContact(member.getAccount());
                        if (contact != null) {
                            acks.add(contact.getGuid());
                        }
                    }
                }
            } else {
                // the members are fetched for the next pick
                TeamCache.getInstance().fetchMembers(tid, null);
            }
        } else {
            ArrayList<String> guids = intent.getStringArrayListExtra("guids");
            if (guids != null) {
                acks.addAll(guids);
            }
        }

        // Guids are parsed to longs; non-numeric ones are logged and skipped and zero is dropped,
        // so ["12","abc","0"] yields [12].
        List<Long> users = new ArrayList<>();
        for (String guid : acks) {
            try {
                long uid = Long.parseLong(guid);
                if (uid != 0) {
                    users.add(uid);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
