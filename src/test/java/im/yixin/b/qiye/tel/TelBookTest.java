/*
 * Tests booking a phone meeting in advance, driving the real screens against the stub server. Each
 * test logs in, opens the meetings screen and books from the appointment tab. It then checks the
 * stored booking and the screens that follow it: telling others, the detail, cancelling, joining
 * and the history. Stub servers start once for the class, and AppRun.closeAll runs after every
 * test. The helpers appointmentTab, book and hasText are shared with the other phone meeting
 * tests.
 */
package im.yixin.b.qiye.tel;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.module.telemeeting.HistoryActivity;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.module.telemeeting.TelJoinWayActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.telemeeting.TelOrderActivity;
import im.yixin.b.qiye.module.telemeeting.TelOrderSuccessActivity;
import im.yixin.b.qiye.module.telemeeting.TelTellOtherActivity;
import im.yixin.b.qiye.module.telemeeting.fragment.TelAppointmentFragment;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TelBookTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /**
     * Clicks the tab first so the fragment is present, then scans the fragment manager. If none is
     * found it throws AssertionError, so the test fails at once instead of receiving null.
     */
    static TelAppointmentFragment appointmentTab(TelMainActivity tel) {
        tel.findViewById(R.id.tel_appointment).performClick();
        for (Fragment f : tel.getSupportFragmentManager().getFragments()) {
            if (f instanceof TelAppointmentFragment) {
                return (TelAppointmentFragment) f;
            }
        }
        throw new AssertionError("no appointment tab");
    }

    /** Books a meeting from the appointment tab; returns the success screen. */
    static Activity book(TelMainActivity tel, String theme) {
        // The theme must be non-empty: an empty one only raises the tel_theme_null toast, so no
        // success screen ever follows and MeTab.waitNext has nothing to return.
        appointmentTab(tel).getView().findViewById(R.id.tel_create).performClick();
        Activity order = AppRun.next(tel);
        ((EditText) order.findViewById(R.id.tel_con_theme)).setText(theme);
        order.findViewById(R.id.tel_create).performClick();
        return MeTab.waitNext(order);
    }

    @Test
    public void meetingIsBookedToldAndCancelled() {
        TelMainActivity tel = TelMeetingTest.openMeetings("bob@example.com", "bob12345");
        ServerState.User bob = AppServer.state().findUser("bob@example.com");
        tel.findViewById(R.id.tel_appointment).performClick();
        // If no appointment fragment exists, booked stays null and the click below fails with a
        // NullPointerException.
        Fragment booked = null;
        for (Fragment f : tel.getSupportFragmentManager().getFragments()) {
            if (f instanceof TelAppointmentFragment) {
                booked = f;
            }
        }
        booked.getView().findViewById(R.id.tel_create).performClick();
        final Activity order = AppRun.next(tel);
        assertEquals(TelOrderActivity.class, order.getClass());

        // a meeting needs a subject
        order.findViewById(R.id.tel_create).performClick();
        // With an empty subject, the order screen only shows a toast and stays open.
        assertEquals(order.getString(R.string.tel_theme_null), MeTab.toastText());

        ((EditText) order.findViewById(R.id.tel_con_theme)).setText("Quarterly review");
        order.findViewById(R.id.tel_create).performClick();
        Activity success = MeTab.waitNext(order);
        assertEquals(TelOrderSuccessActivity.class, success.getClass());
        JSONObject stored = AppServer.state().telCommands.bookedOf(bob.uid, "Quarterly review");
        // The stub server stores a new booking with showState 1; after cancelling, the same record
        // reads 4.
        assertEquals(1, stored.getIntValue("showState"));

        // telling others shows the dial-in number
        success.findViewById(R.id.tel_forward).performClick();
        Activity tell = AppRun.next(success);
        assertEquals(TelTellOtherActivity.class, tell.getClass());
        // The text offered for forwarding must contain the meeting's confid, the number others
        // dial.
        assertTrue(((TextView) tell.findViewById(R.id.tel_orther_content)).getText().toString()
                .contains(stored.getString("confid")));

        success.findViewById(R.id.tel_detail).performClick();
        final Activity detail = AppRun.next(success);
        assertEquals(TelDetailActivity.class, detail.getClass());
        // The detail fills in only after the server replies, so this polls for up to 10000 ms
        // until the cancel button exists.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.detail_cancel) != null;
            }
        }, 10000);
        detail.findViewById(R.id.detail_cancel).performClick();
        // The latest dialog is the confirmation that the cancel button just opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.easy_dialog_positive_btn).performClick();
        final long id = stored.getLongValue("id");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.detail_cancel_hint) != null;
            }
        }, 10000);
        assertEquals(4, AppServer.state().telCommands.bookedOf(bob.uid, "Quarterly review").getIntValue("showState"));
        assertTrue(id > 0);

        // the cancelled meeting is in the history
        booked.getView().findViewById(R.id.tel_history).performClick();
        final Activity history = AppRun.next(tel);
        assertEquals(HistoryActivity.class, history.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The history loads asynchronously, so this polls until a shown TextView contains
                // the subject.
                return hasText(history.getWindow().getDecorView(), "Quarterly review");
            }
        }, 10000);
    }

    /** A booked meeting under way: its detail tells how to join it by phone. */
    @Test
    public void startedMeetingShowsHowToJoin() {
        TelMainActivity tel = TelMeetingTest.openMeetings("carol@example.com", "carol12345");
        ServerState.User carol = AppServer.state().findUser("carol@example.com");
        Activity success = book(tel, "Kick-off");
        JSONObject stored = AppServer.state().telCommands.bookedOf(carol.uid, "Kick-off");
        // Moves the stored booking to its started state on the server before the detail loads, so
        // the detail offers the way to join.
        AppServer.state().telCommands.reachStart(stored.getLongValue("id"));

        success.findViewById(R.id.tel_detail).performClick();
        final Activity detail = AppRun.next(success);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.detail_join_way) != null;
            }
        }, 10000);
        detail.findViewById(R.id.detail_join_way).performClick();
        Activity joinWay = AppRun.next(detail);
        assertEquals(TelJoinWayActivity.class, joinWay.getClass());
        // The join screen must show the booking's confid as the number and its emceepwd as the
        // password.
        assertEquals(stored.getString("confid"), ((TextView) joinWay.findViewById(R.id.tel_con_num)).getText().toString());
        assertEquals(stored.getString("emceepwd"), ((TextView) joinWay.findViewById(R.id.tel_con_pwd)).getText().toString());
        joinWay.findViewById(R.id.detail_ikonw).performClick();
        assertTrue(joinWay.isFinishing());
    }

    /** On a device with no SMS app, telling others by SMS opens nothing and the screen stays. */
    @Test
    public void tellingBySmsWithoutAnSmsApp() {
        TelMainActivity tel = TelMeetingTest.openMeetings("bob@example.com", "bob12345");
        Activity success = book(tel, "Planning");
        success.findViewById(R.id.tel_forward).performClick();
        Activity tell = AppRun.next(success);
        // With this set, starting an activity that no app can handle throws. The SMS button must
        // cope with that and leave the screen open.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tell.findViewById(R.id.tel_orther_shortmsg).performClick();
        assertFalse(tell.isFinishing());
    }

    /**
     * A depth-first search that matches only TextViews currently shown, by substring. For example,
     * "Quarterly review" matches "Quarterly review 10:00". A view that is neither a TextView nor a
     * ViewGroup yields false.
     */
    static boolean hasText(android.view.View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
