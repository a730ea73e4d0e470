package im.yixin.b.qiye.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.R;

/** Reaches the contacts tab after a login, as a user does, and the screens its lists open. */
public final class ContactScreens {
    private ContactScreens() {
    }

    /** Logs in and taps the contacts tab; returns the main screen. */
    public static Activity contactsTab(String account, String password) {
        // A new process holds no visibility rules in memory; the app's statics outlive the app
        // between tests, and a kept copy would stop the login's reply from being stored.
        VisiblePermissionHelper.clearVisibleInfo();
        // Likewise a department tree screen of an earlier test was never destroyed, so the tree
        // cache still holds back rebuilt trees as that screen's onDestroy would have ended.
        ContactTreeCache.getInstance().refreshTree();
        Activity main = AppRun.login(account, password);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        waitForRows(main, R.id.contact_list_view, 1);
        return main;
    }

    /** Waits until the list shows at least the given number of rows; returns it. */
    public static ListView waitForRows(final Activity screen, final int listId, final int rows) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView v = (ListView) screen.findViewById(listId);
                return v != null && v.isShown() && v.getAdapter() != null && v.getAdapter().getCount() >= rows;
            }
        }, 10000);
        return (ListView) screen.findViewById(listId);
    }

    /** The adapter position of the first row showing the contact or department name, or -1. */
    public static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem && ((ContactItem) item).getContact() != null
                    && text.equals(((ContactItem) item).getContact().getDisplayName())) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list shows a row with the name; returns its adapter position. */
    public static int waitForRow(final Activity screen, final int listId, final String name) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView v = (ListView) screen.findViewById(listId);
                return v != null && v.getAdapter() != null && rowOf(v, name) >= 0;
            }
        }, 10000);
        return rowOf((ListView) screen.findViewById(listId), name);
    }

    /** Clicks the list row at the adapter position and returns the screen it opened, or null. */
    public static Activity clickRow(Activity screen, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position + list.getHeaderViewsCount(), list.getAdapter().getItemId(position));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);
        return AppRun.next(screen);
    }
}
