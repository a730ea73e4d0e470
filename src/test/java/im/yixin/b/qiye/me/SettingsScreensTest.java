/*
 * Robolectric tests of the settings screens reached from the me tab: privacy, notifications, cache
 * cleaning, the version check and feedback. Each test logs a different user in through settings(),
 * then taps rows with MeTab.tap to reach the screen under test. Results are read from the stub
 * server's user records and command logs, from view visibility, or from the latest toast.
 */
package im.yixin.b.qiye.me;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.settings.activity.AboutActivity;
import im.yixin.b.qiye.module.settings.activity.CommonActivity;
import im.yixin.b.qiye.module.settings.activity.CreateFeedbackActivity;
import im.yixin.b.qiye.module.settings.activity.FeedbackActivity;
import im.yixin.b.qiye.module.settings.activity.SetNotifyActivity;
import im.yixin.b.qiye.module.settings.activity.SetPrivateActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    private static Activity settings(String name) {
        Activity main = MeTab.open(name + "@example.com", name + "12345");
        return MeTab.tap(main, R.id.btn_goto_setting);
    }

    /**
     * The condition holds at once, so the wait only gives pending work a pass within 1000, as
     * MeTab.tap does, before the toast is read.
     */
    private static void idle() {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);
    }

    @Test
    public void privacySwitchHidesMyMobile() {
        Activity settings = settings("henry");
        Activity privacy = MeTab.tap(settings, R.id.item_private);
        assertEquals(SetPrivateActivity.class, privacy.getClass());
        final ServerState.User henry = AppServer.state().findUser("henry@example.com");
        // The starting value is asserted so that the later change to 0 can only come from the tap.
        assertEquals(1, henry.isMobileVisible);
        // The switch is tapped with touch down and up events rather than performClick, and the
        // toggle is looked up inside its row since several rows share the toggle id.
        MeTab.tapSwitch(privacy.findViewById(R.id.item_update_mobile_visible_1).findViewById(R.id.setting_item_toggle));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same server user object is read on each poll, so the test depends on the
                // stub server updating that object in place.
                return henry.isMobileVisible == 0;
            }
        }, 10000);
    }

    @Test
    public void notificationsOffHideRingAndVibrate() {
        Activity settings = settings("grace");
        final Activity notify = MeTab.tap(settings, R.id.item_setting_notify_setting);
        assertEquals(SetNotifyActivity.class, notify.getClass());
        // The vibrate row must be visible before the push switch is turned off, so its hiding
        // afterwards is caused by the tap.
        assertTrue(notify.findViewById(R.id.item_setting_vibrate).isShown());
        MeTab.tapSwitch(notify.findViewById(R.id.item_setting_msg_push).findViewById(R.id.setting_item_toggle));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !notify.findViewById(R.id.item_setting_vibrate).isShown();
            }
        }, 10000);
    }

    @Test
    public void cacheCleaningReportsWhatItFound() {
        Activity settings = settings("carol");
        Activity common = MeTab.tap(settings, R.id.item_setting_common);
        assertEquals(CommonActivity.class, common.getClass());
        common.findViewById(R.id.item_setting_common_1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cleaning only starts after the positive button of the confirmation dialog is clicked.
        confirm.findViewById(R.id.easy_dialog_positive_btn).performClick();
        idle();
        // The app's toasts carry their own view, so MeTab.toastText digs the text out of it rather
        // than relying on the shadow's plain text.
        assertEquals(common.getString(R.string.setting_clean_session_over), MeTab.toastText());
    }

    @Test
    public void aboutSaysTheAppIsUpToDate() {
        Activity settings = settings("bob");
        Activity about = MeTab.tap(settings, R.id.item_setting_about);
        assertEquals(AboutActivity.class, about.getClass());

        // nothing newer published: the user is told the app is up to date
        about.findViewById(R.id.about_btn_check_version).performClick();
        // The expected text is read once, outside the callable, and compared on each poll with the
        // latest toast.
        final String upToDate = about.getString(R.string.setting_upgrade_last_version);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upToDate.equals(MeTab.toastText());
            }
        }, 10000);
    }

    @Test
    public void feedbackIsSentAndBlankFeedbackIsRefused() {
        Activity settings = settings("dave");
        Activity feedback = MeTab.tap(settings, R.id.item_setting_feedback);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        final Activity create = MeTab.tap(feedback, R.id.txt_create_feedback);
        assertEquals(CreateFeedbackActivity.class, create.getClass());
        final ServerState.User dave = AppServer.state().findUser("dave@example.com");
        // The first EditText under the decor view is taken as the feedback input.
        EditText input = AppRun.find(create.getWindow().getDecorView(), EditText.class);
        String submit = create.getString(R.string.feedback_submit);

        // Whitespace-only text counts as blank: it must produce the empty tip and leave the
        // server's feedback list for dave empty.
        input.setText("   ");
        assertTrue(MeTab.clickText(create.getWindow().getDecorView(), submit));
        assertEquals(create.getString(R.string.feedback_empty_tip), MeTab.toastText());
        assertTrue(AppServer.state().meCommands.feedbacksOf(dave.uid).isEmpty());

        input.setText("The search is slow");
        MeTab.clickText(create.getWindow().getDecorView(), submit);
        // Sending is asynchronous, so the list is polled until the server has recorded an entry.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppServer.state().meCommands.feedbacksOf(dave.uid).isEmpty();
            }
        }, 10000);
        List<JSONObject> sent = AppServer.state().meCommands.feedbacksOf(dave.uid);
        assertEquals("The search is slow", sent.get(0).getString("feedContent"));
        // Besides the content, each sent feedback must carry a non-empty "feedOS" field filled in
        // by the app.
        assertFalse(sent.get(0).getString("feedOS").isEmpty());
    }
}
