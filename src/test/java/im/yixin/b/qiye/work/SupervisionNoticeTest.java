/*
 * Robolectric tests for the work tab's supervision bar and the important-notice bar, run against
 * stub servers that are started once per class. Each test first sets up data on the server side,
 * such as a task sent as bob or a notice published as carol. It then logs in and waits for the bar
 * to fill, and checks the text, visibility and the web page a click opens. Screens are closed
 * after each test.
 */
package im.yixin.b.qiye.work;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The work tab's supervision bar and the important-notice bar above the sessions. */
@RunWith(RobolectricTestRunner.class)
public class SupervisionNoticeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** bob gives alice a task from another client. */
    static JSONObject taskFromBob(String content) {
        // Builds a task with id 0, type, contentType and priority 1, the alice account's uid as
        // the only receiver and no copyers. It sends the task as bob through the stub server's
        // work commands and returns that call's result.
        ServerState state = AppServer.state();
        JSONObject task = new JSONObject();
        task.put("id", 0);
        task.put("type", 1);
        task.put("contentType", 1);
        task.put("content", content);
        task.put("priority", 1);
        JSONArray receivers = new JSONArray();
        receivers.add(state.findUser("alice").uid);
        task.put("receivers", receivers);
        task.put("copyers", new JSONArray());
        return state.workCommands.sendTask(state.findUser("bob"), task);
    }

    private static ViewGroup supervision(final Activity main) {
        // Polls until the supervision container has at least one child, then returns the
        // container.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup items = (ViewGroup) main.findViewById(R.id.supervision_container);
                return items != null && items.getChildCount() > 0;
            }
        }, 10000);
        return (ViewGroup) main.findViewById(R.id.supervision_container);
    }

    @Test
    public void supervisionShowsOpenTasksAndOpensTheirPage() {
        taskFromBob("Check the quarterly numbers");
        Activity main = WorkTabTest.workTab();
        TextView toDo = (TextView) supervision(main).getChildAt(0);
        // The first item's text has two lines: a label, then a count that must be at least 1,
        // since a task was just sent.
        String[] label = toDo.getText().toString().split("\n");
        assertEquals("To do", label[0]);
        assertTrue(Integer.parseInt(label[1]) >= 1);
        // alice heads Research, with the Mobile Team under it
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_sub_supervision).getVisibility());

        toDo.performClick();
        Activity page = AppRun.next(main);
        assertEquals(WebViewActivity.class, page.getClass());
        ShadowWebView web = Shadows.shadowOf(WebAppTest.webView(page));
        assertTrue(web.getLastLoadedUrl().endsWith("/web/supervision/todo"));
    }

    @Test
    public void noSubordinatesEntryForAUserWithoutSubordinates() {
        Activity bob = AppRun.login("bob@example.com", "bob12345");
        WorkTabTest.showWorkTab(bob);
        supervision(bob);
        // The bob account has no subordinates, so the entry must be GONE even though the
        // supervision bar itself loads.
        assertEquals(View.GONE, bob.findViewById(R.id.btn_sub_supervision).getVisibility());
    }

    @Test
    public void publishedNoticeShowsAboveTheSessionsAndOpens() {
        ServerState state = AppServer.state();
        // The notice is published before the login, so it is already on the server when the
        // session list loads. The bar's text must name the publisher, and clicking it must load
        // the notice's own URL.
        JSONObject notice = state.workCommands.publishNotice(state.findUser("carol"));
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View bar = main.findViewById(R.id.imp_notice_bar);
                return bar != null && bar.getVisibility() == View.VISIBLE;
            }
        }, 10000);
        TextView bar = (TextView) main.findViewById(R.id.imp_notice_bar);
        assertEquals("notice from: Carol Wang", bar.getText().toString());

        bar.performClick();
        Activity page = AppRun.next(main);
        assertEquals(notice.getString("url"), Shadows.shadowOf(WebAppTest.webView(page)).getLastLoadedUrl());
    }
}
