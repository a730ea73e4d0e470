/*
 * Drives a page of the approval work app through bridge call 7, which asks to select notice
 * members with two ids already picked. The resulting selector preview is unchecked down to one row
 * and confirmed, the result is handed back to the web screen, and the page's answer for call 7 is
 * read. The servers start once for the class, and closeAll runs after the test.
 */
package im.yixin.b.qiye.contact;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.qiye.R;

import static im.yixin.b.qiye.work.WebAppTest.answer;
import static im.yixin.b.qiye.work.WebAppTest.call;
import static im.yixin.b.qiye.work.WebAppTest.openApp;
import static org.junit.Assert.assertEquals;

/**
 * A work app's page asks for notice receivers it already has: the selector's preview lists them
 * checked, the user unchecks one and confirms, and the page receives the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorPreviewTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void previewOfPickedReceiversHandsTheCheckedOnesToThePage() {
        final Activity web = openApp("approval");
        call(web, 7, "selectNoticeMember", "{\"selectedIds\":[\"10002\",\"10003\"],\"disableEncrypt\":true}");
        // The started intent is only peeked, so it stays queued for AppRun.next. It is also kept
        // as the request to pass to receiveResult below.
        Intent asked = Shadows.shadowOf(web).peekNextStartedActivity();
        final SelectorPreViewActivity preview = (SelectorPreViewActivity) AppRun.next(web);
        ListView list = ContactScreens.waitForRows(preview, R.id.contact_listview_preview, 5);
        TextView confirm = (TextView) ((android.support.v7.app.AppCompatActivity) preview)
                .getSupportActionBar().getCustomView();
        // Both preselected ids count as checked, so the label's count is 2 before any click.
        assertEquals("确定(2)", confirm.getText().toString());

        // carol's row unchecks her; the confirm button counts what is left
        int carol = ContactScreens.rowOf(list, "Carol Wang");
        // ListView item positions include header views, so the adapter row is shifted by
        // getHeaderViewsCount. With one header, adapter row 1 is clicked as list position 2 with
        // id 1.
        list.performItemClick(list.getAdapter().getView(carol, null, list), carol + list.getHeaderViewsCount(), carol);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(preview).getResultCode());
        // The preview's result is delivered to the web screen by hand, with the same request
        // intent and an empty data intent.
        Shadows.shadowOf(web).receiveResult(asked, Activity.RESULT_OK, new Intent());

        // Of the ids 10002 and 10003, only 10002 is left checked, so the page receives a single
        // entry.
        JSONArray data = answer(web, 7).getJSONArray("data");
        assertEquals(1, data.size());
        assertEquals("Bob Li", data.getJSONObject(0).getString("name"));
    }
}
