package im.yixin.b.qiye.contact;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.activity.ContactListActivity;
import im.yixin.b.qiye.module.contact.card.CardMoreActivity;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The department tree and the profile card it opens, in one run: the tree screen keeps the app's
 * contact tree cache held back until it is destroyed, which no later login in this JVM would undo.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTreeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    private static boolean frequent(String userId) {
        Contact c = ContactsDataCache.getInstance().getContactFromDB(userId);
        return c != null && c.getIsFrequentUser() == 1;
    }

    @Test
    public void treeOpensColleagueCardsWhoseStarAndMoreScreenSetFrequentContactsListedOnTheContactsTab() {
        Activity main = ContactScreens.contactsTab("alice@example.com", "alice12345");
        final ListView tab = (ListView) main.findViewById(R.id.contact_list_view);
        Activity tree = ContactScreens.clickRow(main, tab, 0);
        ContactScreens.waitForRow(tree, R.id.contact_list_view, "Administration");
        assertEquals(ContactListActivity.class, tree.getClass());
        ListView list = (ListView) tree.findViewById(R.id.contact_list_view);
        // the root lists the company's departments; the synced colleagues keep their sex
        assertEquals(2, ContactsDataCache.getInstance().getContactFromDB("10003").getSex());
        assertTrue(ContactScreens.rowOf(list, "Sales") >= 0);

        // into Research: its sub-department and its member
        ContactScreens.clickRow(tree, list, ContactScreens.rowOf(list, "Research"));
        ContactScreens.waitForRow(tree, R.id.contact_list_view, "Alice Chen");
        assertTrue(ContactScreens.rowOf(list, "Mobile Team") >= 0);
        assertEquals(-1, ContactScreens.rowOf(list, "Carol Wang"));

        // into Mobile Team, whose member opens a profile card
        ContactScreens.clickRow(tree, list, ContactScreens.rowOf(list, "Mobile Team"));
        int bob = ContactScreens.waitForRow(tree, R.id.contact_list_view, "Bob Li");
        final Activity card = ContactScreens.clickRow(tree, list, bob);
        assertEquals(ProfileCardActivity.class, card.getClass());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) card.findViewById(R.id.card_name);
                return name != null && "Bob Li".equals(name.getText().toString());
            }
        }, 10000);

        // the card's star makes bob a frequent contact on the server and in the app
        card.findViewById(R.id.btn_set_often).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frequent("10002") && ContactScreens.rowOf(tab, "Bob Li") >= 0;
            }
        }, 10000);

        // the more screen's switch clears it again
        card.findViewById(R.id.right_btn).performClick();
        CardMoreActivity more = (CardMoreActivity) AppRun.next(card);
        more.OnChanged(more.findViewById(R.id.item_switch), false);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !frequent("10002") && ContactScreens.rowOf(tab, "Bob Li") < 0;
            }
        }, 10000);
    }
}
