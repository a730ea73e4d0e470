/*
 * Covers the work circle opened from the work tab. A feed posted on the stub app server must
 * appear in the timeline, and a tap on it goes through TeamSnsDetailPreHandlerActivity. That
 * screen either opens TeamSnsFeedDetailActivity or finishes without result data when the feed is
 * gone. A pushed custom notification must also raise the unread count and the app's red dot.
 * Servers start once per class and keep state across tests, so feed texts carry System.nanoTime to
 * stay distinct.
 */
package im.yixin.b.qiye.sns;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsDetailPreHandlerActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsFeedDetailActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.qiye.R;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.work.WorkTabTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Opening a feed of the team's work circle: the timeline's tap fetches it and shows it. */
@RunWith(RobolectricTestRunner.class)
public class TeamSnsTest {

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** Alice opens the work circle, the work tab's app; returns the timeline once the feed shows. */
    static Activity timelineShowing(final String content) {
        // Logging in and showing the work tab comes first, because the app is opened from that tab
        // by its key.
        Activity main = WorkTabTest.showWorkTab(AppRun.login("alice@example.com", "alice12345"));
        final Activity timeline = WorkTabTest.openApp(main, "workcircle");
        assertEquals(TeamSnsTimelineActivity.class, timeline.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls for up to 10000 ms until the feed's content is found in the timeline's
                // list.
                return position(timeline, content) >= 0;
            }
        }, 10000);
        return timeline;
    }

    /**
     * Scans the first ListView in the activity's view tree for a TSFeed whose content equals the
     * text. It returns -1 if there is no list or no match, for example while the timeline has not
     * loaded yet.
     */
    static int position(Activity timeline, String content) {
        ListView list = AppRun.find(timeline.getWindow().getDecorView(), ListView.class);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof TSFeed && content.equals(((TSFeed) item).getContent())) {
                return i;
            }
        }
        return -1;
    }

    static Activity tap(Activity timeline, String content) {
        ListView list = AppRun.find(timeline.getWindow().getDecorView(), ListView.class);
        int i = position(timeline, content);
        // The click goes through the list's item-click path with a null view, using the feed's
        // position and adapter id.
        list.performItemClick(null, i, list.getItemIdAtPosition(i));
        Activity pre = AppRun.next(timeline);
        assertEquals(TeamSnsDetailPreHandlerActivity.class, pre.getClass());
        return pre;
    }

    /** Bob's feed, tapped in the timeline, is fetched again and opens in the detail screen. */
    @Test
    public void tappedFeedOpensItsDetail() {
        String content = "circle news " + System.nanoTime();
        AppServer.state().snsCommands.postFeed(AppServer.state().findUser("10002"), content);
        // The pre-handler must finish within 10000 ms, and only then is the activity it started
        // checked.
        Activity pre = tap(timelineShowing(content), content);
        AppRun.untilFinished(pre, 10000);
        Activity detail = AppRun.next(pre);
        assertEquals(TeamSnsFeedDetailActivity.class, detail.getClass());
        // The detail screen must show the feed's content somewhere in its view tree.
        assertNotNull(AppRun.withText(detail.getWindow().getDecorView(), content, true));
    }

    /** A feed deleted after the timeline showed it: no detail opens, the caller hears OK with no data. */
    @Test
    public void deletedFeedOpensNothing() {
        String content = "soon gone " + System.nanoTime();
        long id = AppServer.state().snsCommands.postFeed(AppServer.state().findUser("10002"), content);
        Activity timeline = timelineShowing(content);
        // The feed is deleted after the timeline showed it, so the tap still finds it in the list.
        AppServer.state().snsCommands.deleteFeed(id);
        Activity pre = tap(timeline, content);
        AppRun.untilFinished(pre, 10000);
        // No activity follows the pre-handler. It finishes with RESULT_OK and a result intent that
        // has no extras.
        assertNull(AppRun.next(pre));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pre).getResultCode());
        assertTrue(Shadows.shadowOf(pre).getResultIntent().getExtras() == null);
    }

    /** Bob posts a feed; the server's push has Alice's app ask for the counts, which hold his feed. */
    @Test
    public void colleaguesNewFeedIsCounted() {
        AppServer.state().snsCommands.postFeed(AppServer.state().findUser("10002"), "counted " + System.nanoTime());
        GridView grid = WorkTabTest.apps(WorkTabTest.showWorkTab(AppRun.login("alice@example.com", "alice12345")));
        // The JSON payload arrives as a custom notification from the stub server. The wait then
        // expects the feed unread count to reach exactly 1 within 10000 ms.
        NimServer.deliverCustomNotification("10000", "10001", SessionTypeEnum.P2P, "{\"cmd\":7008,\"type\":1}");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TeamsnsMsgCountManager.getInstance().getFeedUnreadCount() == 1;
            }
        }, 10000);
        // the work tab's work-circle app shows the dot
        assertEquals(WorkConfig.RedDotType.SIGLE_RED_DOT,
                AppHelper.getAppItem(UserSession.getCompanyId(), WorkConfig.CIRCLE_APPID).getType());
        // The cell is looked up by the app's position in the grid, and the single red dot view
        // inside it must become visible.
        final View cell = grid.getChildAt(WorkTabTest.appPosition(grid, WorkConfig.CIRCLE_APPID));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell.findViewById(R.id.op_single_red).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        // the dot has its art, and the app's name stays in the grid under it
        assertTrue(cell.findViewById(R.id.op_single_red).getWidth() > 0);
        View name = cell.findViewById(R.id.op_app_name);
        // The dot must have a nonzero width. The name label must have a height and end inside the
        // grid's height.
        assertTrue(name.getHeight() > 0 && cell.getTop() + name.getBottom() <= grid.getHeight());
    }
}
