/*
 * Robolectric tests for the to-do task screens, all driven through stub servers. Each test builds
 * a task as JSON, has the stub server send it from a named user, logs alice in, and waits until
 * TasksManager holds it. It then pushes a 7036 custom notification and starts TaskDetailActivity
 * from the intent saved in the resulting system notification. Actions are checked by polling the
 * stub server's copy of the task with AppRun.idleUntil, because the client's requests finish
 * asynchronously. Servers start once per class, and AppRun.closeAll runs after every test, so each
 * test logs in again through sendAndLogIn.
 */
package im.yixin.b.qiye.work;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.ui.CommitTaskActivity;
import im.yixin.b.qiye.module.todo.ui.LabelsListActivity;
import im.yixin.b.qiye.module.todo.ui.SetLabelActivity;
import im.yixin.b.qiye.module.todo.ui.TaskCopyersActivity;
import im.yixin.b.qiye.module.todo.ui.TaskDetailActivity;
import im.yixin.b.qiye.module.todo.ui.TaskReceiversActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A task bob gave alice: its detail, receivers, copyers, labels, and marking it done. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Static and run once before the first test of the class, so all tests here share the started
     * servers.
     */
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    public void close() {
        AppRun.closeAll();
    }

    /** bob gives alice a task, copying carol; alice logs in and opens it. */
    static Activity openTaskFromBob(final long[] id) {
        JSONObject task = task(1, "Send the signed contract", "alice", "carol");
        task.put("priority", 1);
        id[0] = sendAndLogIn("bob", task);
        return openFromReminder(id[0]);
    }

    /** A new task of the type for the receiver and copyer given (each may be null: none). */
    static JSONObject task(int type, String content, String receiver, String copyer) {
        ServerState state = AppServer.state();
        JSONObject task = new JSONObject();
        task.put("id", 0);
        task.put("type", type);
        task.put("contentType", 1);
        task.put("content", content);
        if (receiver != null) {
            JSONArray receivers = new JSONArray();
            receivers.add(state.findUser(receiver).uid);
            task.put("receivers", receivers);
        }
        if (copyer != null) {
            JSONArray copyers = new JSONArray();
            copyers.add(state.findUser(copyer).uid);
            task.put("copyers", copyers);
        }
        return task;
    }

    /** The user sends the task; alice logs in and has it. Returns its id. */
    static long sendAndLogIn(String from, JSONObject task) {
        // Order matters: the task is sent before the login, then the test waits until the local
        // TasksManager has it. The login is always alice's, whatever "from" is, so from = "alice"
        // makes her the sender as well as the one who sees it.
        ServerState state = AppServer.state();
        final long taskId = state.workCommands.sendTask(state.findUser(from), task).getLongValue("id");
        AppRun.login("alice@example.com", "alice12345");
        // Polls until the task with the id from the server's reply shows up locally; 10000 is the
        // limit handed to idleUntil.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TasksManager.getInstance().getTask(taskId) != null;
            }
        }, 10000);
        return taskId;
    }

    /** Alice taps the reminder notification that the server pushes (7036) when the task is due. */
    static Activity openFromReminder(final long taskId) {
        // The payload is built by string concatenation, so taskId appears as a bare JSON number.
        // The client must turn this into a system notification whose content intent carries the id
        // as the long extra "task".
        NimServer.deliverCustomNotification("10000", "10001", SessionTypeEnum.P2P,
                "{\"cmd\":7036,\"taskId\":" + taskId + ",\"content\":\"due today\"}");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One-element array so the anonymous Callable can hand the found intent back out; captured
        // locals must be final.
        final Intent[] tapped = new Intent[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Notifications without a content intent are skipped, and getLongExtra defaults to
                // 0, so one without the "task" extra can't match a nonzero id. If several match,
                // the last one scanned wins.
                for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                    Intent i = n.contentIntent == null ? null : Shadows.shadowOf(n.contentIntent).getSavedIntent();
                    if (i != null && i.getLongExtra("task", 0) == taskId) {
                        tapped[0] = i;
                    }
                }
                return tapped[0] != null;
            }
        }, 10000);
        // Starts the detail from the same intent the notification would fire; setup() takes the
        // activity through create, start and resume.
        return Robolectric.buildActivity(TaskDetailActivity.class, tapped[0]).setup().get();
    }

    @Test
    public void taskDetailShowsReceiversCopyersAndMarksDone() {
        long[] id = new long[1];
        // The detail shows the content that openTaskFromBob sent.
        final Activity detail = openTaskFromBob(id);
        assertEquals("Send the signed contract",
                ((TextView) detail.findViewById(R.id.content_view)).getText().toString());

        // AppRun.next(detail) yields the activity the click started, so only its class is checked
        // here.
        detail.findViewById(R.id.receivers_view).performClick();
        assertEquals(TaskReceiversActivity.class, AppRun.next(detail).getClass());
        detail.findViewById(R.id.copyers_view).performClick();
        assertEquals(TaskCopyersActivity.class, AppRun.next(detail).getClass());

        // The click asks the server to mark the task done. The wait succeeds once the server's
        // "receiversDone" list holds alice's uid. That array is null until the server records
        // anything, hence the null check.
        detail.findViewById(R.id.status_view).performClick();
        final long taskId = id[0];
        final long alice = AppServer.state().findUser("alice").uid;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONArray done = AppServer.state().workCommands.task(taskId).getJSONArray("receiversDone");
                return done != null && done.toJavaList(Long.class).contains(alice);
            }
        }, 10000);
    }

    @Test
    public void newLabelIsCreatedAndSetOnTheTask() {
        long[] id = new long[1];
        Activity detail = openTaskFromBob(id);
        detail.findViewById(R.id.label_button).performClick();
        // The request intent is captured before AppRun.next, so the label result can later be
        // delivered against the same request with receiveResult.
        Intent toLabels = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
        final Activity labels = AppRun.next(detail);
        assertEquals(LabelsListActivity.class, labels.getClass());

        labels.findViewById(R.id.add_label_button).performClick();
        final Activity setLabel = AppRun.next(labels);
        assertEquals(SetLabelActivity.class, setLabel.getClass());
        // Takes the first EditText found in the screen's view tree.
        EditText name = AppRun.find(setLabel.getWindow().getDecorView(), EditText.class);
        // The OK control lives in the support action bar's custom view, not in the content layout.
        android.view.View ok = ((android.support.v7.app.AppCompatActivity) setLabel).getSupportActionBar()
                .getCustomView().findViewById(R.id.action_bar_right_clickable_textview);
        // OK waits for a name: not before typing, nor for spaces alone
        assertFalse(ok.isEnabled());
        name.setText("  ");
        assertFalse(ok.isEnabled());
        name.setText("Contracts");
        ok.performClick();
        // Waits for SetLabelActivity to finish, then reads the Serializable Label it put under
        // "label" in its result intent.
        AppRun.untilFinished(setLabel, 10000);
        Label created = (Label) Shadows.shadowOf(setLabel).getResultIntent().getSerializableExtra("label");
        assertEquals("Contracts", created.getName());

        // back on the label list, with the new label picked
        Intent picked = new Intent();
        // Rather than driving the label list, the test builds the result that list would return
        // and hands it to the detail under the captured request.
        picked.putExtra("label", created);
        Shadows.shadowOf(detail).receiveResult(toLabels, Activity.RESULT_OK, picked);
        final long taskId = id[0];
        final long labelId = created.getId();
        // Two waits in sequence: first the server task's "labelIds" must contain the new label's
        // id, then the detail's label button must turn checked.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONArray ids = AppServer.state().workCommands.task(taskId).getJSONArray("labelIds");
                return ids != null && ids.toJavaList(Long.class).contains(labelId);
            }
        }, 10000);
        // Final copy only so the Callable below can capture it.
        final Activity shown = detail;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.CheckedTextView) shown.findViewById(R.id.label_button)).isChecked();
            }
        }, 10000);
    }

    /** Ending a shared task that receivers haven't finished asks first; the task ends on OK. */
    @Test
    public void endingASharedTaskWithPendingReceiversAsksFirst() {
        // Type 2 task sent by alice herself to bob, who hasn't finished it.
        final long taskId = sendAndLogIn("alice", task(2, "Plan the offsite", "bob", null));
        Activity detail = openFromReminder(taskId);
        detail.findViewById(R.id.status_view).performClick();
        // Right after the click, the server still has status 0: the click only opened the
        // confirmation, and no request is sent until OK.
        assertEquals(0, AppServer.state().workCommands.task(taskId).getIntValue("status"));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        // Pressing the dialog's OK sends the end request. The wait passes once the server records
        // status 3.
        MailTest.clickInDialog(detail.getString(R.string.ok));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.state().workCommands.task(taskId).getIntValue("status") == 3;
            }
        }, 10000);
    }

    /**
     * Alice adds receivers and copyers to her task: each screen's add button opens the colleague
     * selector, where she opens Sales and picks a colleague; the server's task gains them.
     */
    @Test
    public void addedReceiverAndCopyerReachTheServer() {
        ServerState state = AppServer.state();
        // Starts with bob as receiver and dave as copyer, so the additions are checked as appended
        // after them.
        final long taskId = sendAndLogIn("alice", task(2, "Plan the offsite", "bob", "dave"));
        Activity detail = openFromReminder(taskId);

        detail.findViewById(R.id.receivers_view).performClick();
        pickInSales(detail, "Carol Wang");
        detail.findViewById(R.id.copyers_view).performClick();
        pickInSales(detail, "Frank Miller");
        // Read once after both pickInSales calls. Each call returns only after its screen lists
        // the new colleague. The lists are compared in order, e.g. receivers [bob, carol] and
        // copyers [dave, frank].
        JSONObject t = state.workCommands.task(taskId);
        assertEquals(java.util.Arrays.asList(state.findUser("bob").uid, state.findUser("carol").uid),
                t.getJSONArray("receivers").toJavaList(Long.class));
        assertEquals(java.util.Arrays.asList(state.findUser("dave").uid, state.findUser("frank").uid),
                t.getJSONArray("copyers").toJavaList(Long.class));
    }

    /** Alice edits her task's text; back on the detail it shows the saved text. */
    @Test
    public void editedTaskShowsOnTheDetail() {
        // No receivers or copyers, so only the text edit is exercised.
        final long taskId = sendAndLogIn("alice", task(2, "Plan the offsite", null, null));
        Activity detail = openFromReminder(taskId);

        detail.findViewById(R.id.edit_button).performClick();
        // Captured before AppRun.next so that the editor's result can be returned to the detail
        // under this request.
        Intent asked = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity edit = AppRun.next(detail);
        assertEquals(CommitTaskActivity.class, edit.getClass());
        AppRun.find(edit.getWindow().getDecorView(), EditText.class).setText("Plan the offsite in May");
        ((android.support.v7.app.AppCompatActivity) edit).getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_right_clickable_textview).performClick();
        AppRun.untilFinished(edit, 10000);
        // Hands the finished editor's result to the detail. The content view must then show the
        // saved text.
        AppRun.returnResult(detail, asked, edit);
        assertEquals("Plan the offsite in May",
                ((TextView) detail.findViewById(R.id.content_view)).getText().toString());
    }

    /**
     * On the receivers or copyers screen the detail opened: the add button, the selector's
     * colleagues entry, the Sales department opened by its arrow, the colleague checked and
     * confirmed; once the screen lists the colleague, back to the detail.
     */
    static void pickInSales(Activity detail, String name) {
        // The receivers or copyers screen was started with a plain startActivity, so its intent is
        // peeked without the for-result variant; it is used at the end to return to the detail.
        Intent detailAsked = Shadows.shadowOf(detail).peekNextStartedActivity();
        final Activity users = AppRun.next(detail);
        ((android.support.v7.app.AppCompatActivity) users).getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_right_clickable_textview).performClick();
        // Each level's for-result request is peeked before AppRun.next, since returnResult needs
        // it later.
        ShadowActivity.IntentForResult usersAsked = Shadows.shadowOf(users).peekNextStartedActivityForResult();
        Activity selector = AppRun.next(users);
        // Waits for at least one row, then taps row 0, the colleagues entry. The item position
        // adds the header count, e.g. 0 + 1 with one header.
        ListView funcs = ContactScreens.waitForRows(selector, R.id.contact_list_view, 1);
        funcs.performItemClick(funcs.getAdapter().getView(0, null, funcs), funcs.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult selectorAsked = Shadows.shadowOf(selector).peekNextStartedActivityForResult();
        Activity colleagues = AppRun.next(selector);
        ListView list = (ListView) colleagues.findViewById(R.id.contact_list_view);
        // Finds the Sales row by text and clicks its sub_department view to open the department.
        int sales = ContactScreens.waitForRow(colleagues, R.id.contact_list_view, "Sales");
        list.getAdapter().getView(sales, null, list).findViewById(R.id.sub_department).performClick();
        int row = ContactScreens.waitForRow(colleagues, R.id.contact_list_view, name);
        // The position passed to performItemClick counts header rows while the id is the plain
        // adapter index; e.g. row 2 with one header gives position 3, id 2.
        list.performItemClick(list.getAdapter().getView(row, null, list), row + list.getHeaderViewsCount(), row);
        colleagues.findViewById(R.id.btnSelect).performClick();
        // both selectors are started with the same intent, so each result is handed on with its own request code
        AppRun.returnResult(selector, selectorAsked, colleagues);
        // Results travel outward one level at a time: the selector must have the colleagues
        // screen's result before its own can be handed to the users screen.
        AppRun.returnResult(users, usersAsked, selector);
        // The users screen's list sits inside R.id.container. Its adapter items are compared with
        // equals against the name, so the wait expects the items to be the display strings
        // themselves.
        final ListView shown = AppRun.find(users.findViewById(R.id.container), ListView.class);
        final String added = name;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < shown.getAdapter().getCount(); i++) {
                    if (added.equals(shown.getAdapter().getItem(i))) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
        // Back finishes the users screen, and its result is then returned to the detail under the
        // request captured at the start.
        users.onBackPressed();
        AppRun.returnResult(detail, detailAsked, users);
    }
}
