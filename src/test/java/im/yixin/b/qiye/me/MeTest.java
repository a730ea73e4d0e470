/*
 * Robolectric tests of the me tab: editing the signature from my card, picking a work status from
 * a menu, and which card rows open screens. Each test logs a different user in through MeTab.open.
 * Tests that read the card first wait in MeTab.awaitOwnCard until the login sync has filled the
 * cache. Results are checked both on screen and in the stub server's state.
 */
package im.yixin.b.qiye.me;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.me.activity.MyCardInfoActivity;
import im.yixin.b.qiye.module.me.activity.MyInfoEditActivity;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.b.qiye.module.workstatus.WorkStatusEnum;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void myCardEditsTheSignature() {
        Activity main = MeTab.open("bob@example.com", "bob12345");
        MeTab.awaitOwnCard();
        Activity card = MeTab.tap(main, R.id.btn_goto_card);
        assertEquals(MyCardInfoActivity.class, card.getClass());

        // the signature row is the one before the closing row
        final ListView list = (ListView) card.findViewById(R.id.listview);
        // At least two rows are needed because the row picked is count minus 2; with 5 rows the
        // click goes to row 3.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }, 10000);
        int row = list.getAdapter().getCount() - 2;
        // The row view is built fresh from the adapter, and the row index is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final Activity edit = AppRun.next(card);
        assertEquals(MyInfoEditActivity.class, edit.getClass());

        ((EditText) edit.findViewById(R.id.info_edittext)).setText("on the road");
        // The save action is found by its shown text anywhere under the decor view rather than by
        // an id.
        MeTab.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.save));
        AppRun.untilFinished(edit, 10000);
        // The test passes only once the edit screen has finished and the server's record of bob
        // carries the new signature.
        assertEquals("on the road", AppServer.state().findUser("bob@example.com").sign);
    }

    @Test
    public void workStatusChosenFromTheMenuIsStoredAndShown() {
        final Activity main = MeTab.open("carol@example.com", "carol12345");
        main.findViewById(R.id.btn_set_work_status).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu is read from the latest dialog, so it must be the one opened by the work-status
        // button just above.
        ViewGroup rows = (ViewGroup) menu.findViewById(R.id.menu_dialog_items_root);
        int meeting = WorkStatusEnum.OnMeeting.ordinal();
        // This relies on the menu rows being laid out in the same order as WorkStatusEnum;
        // OnMeeting's ordinal picks its row.
        rows.getChildAt(meeting).performClick();
        final ServerState.User carol = AppServer.state().findUser("carol@example.com");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the server has stored a status for carol's uid, and
                // the button label has changed to the expected text.
                return AppServer.state().meCommands.workStatusOf(carol.uid) != null
                        && "会议中".equals(((TextView) main.findViewById(R.id.btn_set_work_status)).getText().toString());
            }
        }, 10000);
        // The stored status is a JSON object whose "id" must equal the enum's id, not its ordinal.
        assertEquals(WorkStatusEnum.OnMeeting.getId(),
                AppServer.state().meCommands.workStatusOf(carol.uid).getIntValue("id"));
    }

    @Test
    public void headImageOpensFromMyCardAndReadOnlyRowsOpenNothing() {
        Activity main = MeTab.open("grace@example.com", "grace12345");
        MeTab.awaitOwnCard();
        Activity card = MeTab.tap(main, R.id.btn_goto_card);
        final ListView list = (ListView) card.findViewById(R.id.listview);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }, 10000);
        // the name is fixed by the company (editType 0): its row opens nothing
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Started intents without a component are drained first (MeTab treats these as permission
        // screens), so null here means the name row started no real screen.
        android.content.Intent started;
        do {
            started = Shadows.shadowOf(card).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        assertNull(started);
        // the head image row shows the head image
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The head image row is row 0, the name row checked above is row 1.
        assertEquals(ShowHeadImageActivity.class, AppRun.next(card).getClass());
    }
}
