/*
 * Lists the copy recipients of a task in a UsersFragment and lets the task's creator change them
 * while the task is unfinished. The action button opens a contact selector (request code 4) with
 * the current receivers blacklisted. The picked guids go onto a clone of the task, which is sent
 * with FNHttpClient.changeTask. A matching response with action 2132 replaces mTask and refreshes
 * the list. On back, the updated task is returned only if some change succeeded.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TaskCopyersActivity extends TActionBarActivity {

    private UsersFragment mUsersFragment;

    /**
     * Current task; replaced by the server's copy after each successful change and returned on
     * back when mCopyerChanged is set.
     */
    Task mTask;

    /**
     * One list reused by update: it is cleared and refilled from mTask before being passed to the
     * fragment.
     */
    ArrayList<Long> mCopyerUsers = new ArrayList<>();

    /**
     * Set only after a successful change response; onBackPressed returns the task only when it is
     * true.
     */
    private boolean mCopyerChanged;

    private FNHttpsTrans mFNHttpsTrans;

    /**
     * Passes the task under "task" with request code 5.
     */
    public static void start(Activity activity, Task task) {
        Intent intent = new Intent(activity, TaskCopyersActivity.class);
        intent.putExtra("task", task);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_copyers);
        findViews();
        setViewListeners();
        initViews();
    }

    private void findViews() {

    }

    private void setViewListeners() {

    }

    private void initViews() {
        mTask = (Task) getIntent().getSerializableExtra("task");
        boolean isCreator = false;
        // The sender id is turned into a string and compared with the session account to tell
        // whether the current user created the task.
        if (TextUtils.equals(String.valueOf(mTask.getSender()), UserSession.getAccount())) {
            isCreator = true;
        }
        boolean compelete = mTask.complete();
        // Only the creator of an unfinished task gets the button; it opens the selector in copy
        // mode.
        if (isCreator && !compelete) {
            ActionBarHelper.addRightTextButton(this, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserForTask(false);
                }
            });
        }
        mUsersFragment = UsersFragment.newInstance();
        addFragment(mUsersFragment);
        // update runs on a later turn of the handler's queue, after onCreate has returned, instead
        // of right after addFragment.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private void update() {
        mCopyerUsers.clear();
        // A task with null copyers shows an empty list.
        if (mTask.getCopyers() != null) {
            mCopyerUsers.addAll(mTask.getCopyers());
        }
        mUsersFragment.update(mCopyerUsers, "");
    }

    @Override
    public void onBackPressed() {
        // With no successful change the result stays unset before the default back handling
        // finishes the activity.
        if (mCopyerChanged) {
            Intent intent = new Intent();
            intent.putExtra("task", mTask);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * @param assign true 为分派，false 为抄送
     */
    private void addUserForTask(boolean assign) {
        // Both lists stay null when mTask is null. Example in copy mode (assign false): receivers
        // [11], done [12], copyers [13] give blackList ["11","12"] and acceptors ["13"]; assign
        // true swaps the roles.
        List<String> blackList = null;
        List<String> acceptors = null;
        if (mTask != null) {
            blackList = new ArrayList<>();
            acceptors = new ArrayList<>();
            List<Long> receivers = mTask.getReceivers();
            if (receivers != null) {
                for (Long guid : receivers) {
                    if (assign) {
                        acceptors.add(guid.toString());
                    } else {
                        blackList.add(guid.toString());
                    }
                }

            }
            List<Long> receivers_done = mTask.getReceiversDone();
            if (receivers_done != null) {
                for (Long guid : receivers_done) {
                    if (assign) {
                        acceptors.add(guid.toString());
                    } else {
                        blackList.add(guid.toString());
                    }
                }

            }
            List<Long> copyers = mTask.getCopyers();
            if (copyers != null) {
                for (Long guid : copyers) {
                    if (assign) {
                        blackList.add(guid.toString());
                    } else {
                        acceptors.add(guid.toString());
                    }
                }

            }
        }

        SelectorOptions options = SelectorConfigs.taskAssignConfig(assign, null, acceptors, blackList);
        // Request code 3 for assign and 4 for copy; onActivityResult acts only on 4.
        ContactSelectActivity.start(getContext(), options, assign ? 3 : 4);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // result of the task change request
        if (remote.action == 2132) {
            FNHttpsTrans fnHttpsTrans = (FNHttpsTrans) remote.getObject();
            // Only the response to this activity's latest request is handled.
            if (fnHttpsTrans.same(mFNHttpsTrans)) {
                ProgressDialogs.dismiss();
                if (fnHttpsTrans.isSuccess()) {
                    mCopyerChanged = true;
                    ToastUtil.showToast(getContext(), "");
                    // The server's task replaces mTask, so later picks build their lists from the
                    // updated copyers.
                    mTask = (Task) fnHttpsTrans.getResData();
                    update();
                } else {
                    HttpResHintUtils.showHint(getContext(), fnHttpsTrans);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                // An empty pick, which includes a team whose member list is not fully cached yet,
                // shows a toast and sends nothing.
                List<Long> userAccounts = getSelectUsers();
                if (userAccounts.isEmpty()) {
                    ToastUtil.showToast(getContext(), R.string.loading_failed);
                    return;
                }
                // The change is made on a clone, so mTask stays as the server last returned it
                // until a success response arrives.
                Task task = (Task) mTask.clone();
                task.setCopyers(userAccounts);
                ProgressDialogs.show(getContext(), "", true);
                mFNHttpsTrans = FNHttpClient.changeTask(task);
            }
        }
    }


    /**
     * Reads the selector's result from SelectorResultCache and turns it into a list of non-zero
     * numeric guids.
     */
    private List<Long> getSelectUsers() {
        List<String> userAccounts = new ArrayList<>();
        Intent data = SelectorResultCache.getIntent();
        List<String> ids = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
        List<Integer> types = SelectorResultCache.getResultTypes();
        // a whole team was picked: take its members except the current user
        if (ids != null && ids.size() > 0 && types.get(0) == IContact.Type.Team) {
            String teamid = ids.get(0);
            Team team = TeamCache.getInstance().getTeam(teamid);
            List<TeamMember> members = TeamCache.getInstance().getMembers(teamid);
            // Members are used only when the cached list is complete; members without a cached
            // contact are skipped.
            if (team.getMemberCount() == members.size()) {
                for (TeamMember member : members) {
                    if (!member.getAccount().equals(UserSession.getAccount())) {
                        Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
                        if (contact != null) {
                            userAccounts.add(contact.getGuid());
                        }
                    }

                }
            } else {
                // the members are fetched for the next pick
                TeamCache.getInstance().fetchMembers(teamid, null);
            }

        } else {
            // For contact picks the guids come from the result intent under "guids"; a missing
            // extra gives an empty result.
            ArrayList<String> selectedUser = data.getStringArrayListExtra("guids");
            if (selectedUser != null) {
                userAccounts.addAll(selectedUser);
            }
        }
        List<Long> longList = new ArrayList<>();
        // Example: ["105", "0", "x"] gives [105]; zero is dropped, and a non-number prints its
        // stack trace and is skipped.
        for (String str : userAccounts) {
            try {
                long guid = Long.parseLong(str);
                if (guid != 0) {
                    longList.add(guid);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return longList;
    }
}
