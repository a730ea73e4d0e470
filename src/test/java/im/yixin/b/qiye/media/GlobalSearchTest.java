/*
 * Robolectric tests of the global search screen opened from the main screen's search button. Each
 * test logs in, types a name and polls the result list through rowOfType, which returns the first
 * adapter row with a given item type. When a type -7 row shows up, the test taps it and waits
 * again before checking for type 1 rows, so either first outcome is handled. Stub servers start
 * once per class, and everything is closed after each test.
 */
package im.yixin.b.qiye.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.search.GlobalSearchActivity;
import im.yixin.b.qiye.module.contact.search.GlobalSearchAdapter;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        // Runs after every test, so each test starts from a fresh login instead of the last test's
        // screens.
        AppRun.closeAll();
    }

    /** The position of the first row of the type, or -1. */
    static int rowOfType(ListView list, int type) {
        ListAdapter adapter = list.getAdapter();
        // Scans in adapter order, so the earliest matching position wins, and items that are not
        // BaseContactItem, such as headers, are skipped. For items [header, type -7, type 1],
        // asking for type 1 returns 2.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BaseContactItem && ((BaseContactItem) item).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchFromTheSessionsTabFindsAColleagueAndOpensHisCard() throws InterruptedException {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        main.findViewById(R.id.search).performClick();
        Activity search = AppRun.next(main);
        assertEquals(GlobalSearchActivity.class, search.getClass());

        ((EditText) search.findViewById(R.id.search_view)).setText("bob");
        final ListView list = (ListView) search.findViewById(R.id.searchResultList);
        // Polls for up to 5000 ms until a type 1 row or a type -7 row appears, since either may be
        // what the screen shows first.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOfType(list, 1) >= 0 || rowOfType(list, -7) >= 0;
            }
        }, 5000);
        // Until the contacts are synced, the screen offers to search the company directory on the server.
        int cloud = rowOfType(list, -7);
        if (cloud >= 0) {
            // Passes the row index as both position and id; the view argument is just the list's
            // first child.
            list.performItemClick(list.getChildAt(0), cloud, cloud);
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rowOfType(list, 1) >= 0;
                }
            }, 10000);
            // the screen takes no second tap within its click delay
            Thread.sleep(GlobalSearchActivity.MIN_CLICK_DELAY_TIME + 50);
        }
        int row = rowOfType(list, 1);
        ContactItem item = (ContactItem) list.getAdapter().getItem(row);
        assertEquals("Bob Li", item.getContact().getDisplayName());

        // A null view is enough for performItemClick, which hands the position on to the list's
        // click listener.
        list.performItemClick(null, row, row);
        // the card opens (it is not created here: it would stay registered for later tests' events)
        Intent card = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileCardActivity.class.getName(), card.getComponent().getClassName());
    }

    @Test
    public void aNameNoColleagueHasFindsNobody() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        main.findViewById(R.id.search).performClick();
        final Activity search = AppRun.next(main);
        ((EditText) search.findViewById(R.id.search_view)).setText("zed");
        final ListView list = (ListView) search.findViewById(R.id.searchResultList);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the type -7 row or for the empty view to become visible, whichever the
                // screen shows for a name with no local match.
                return rowOfType(list, -7) >= 0 || search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        int cloud = rowOfType(list, -7);
        if (cloud >= 0) {
            // the server's directory has nobody of that name either
            list.performItemClick(null, cloud, cloud);
            final GlobalSearchAdapter adapter = (GlobalSearchAdapter) list.getAdapter();
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Polls until the adapter's cloud search state reads 2, allowing up to 10000
                    // ms.
                    return adapter.getCloudSearchState() == 2;
                }
            }, 10000);
        }
        // This holds on either path: once searching is done, no type 1 row may be listed.
        assertEquals(-1, rowOfType(list, 1));
    }
}
