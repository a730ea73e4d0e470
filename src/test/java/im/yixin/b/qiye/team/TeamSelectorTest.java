/*
 * Exercises the colleague selector in two modes. When a team is being created from the team list,
 * chosen colleagues go to the bottom bar, and its count opens a list of those chosen. Removals
 * made there come back to the selector as an activity result, and a single chosen colleague opens
 * a one-to-one chat. When members are added from the info screen, existing members are shown
 * chosen and fixed, select-all and select-none leave them alone, and only new colleagues reach the
 * server. teamList, openSelector and bottomBar are shared with the create and info tests.
 */
package im.yixin.b.qiye.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.module.selector.adapter.SelectorAdapter;
import im.yixin.b.qiye.module.selector.fragment.ContactSelectFragment;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.selector.activity.ContactSelectShowAllActivity;
import im.yixin.b.qiye.module.selector.fragment.BottomSelectFragment;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.team.activity.TeamInfoActivity;
import im.yixin.b.qiye.module.team.activity.TeamListActivity;
import im.yixin.b.qiye.module.team.fragment.TeamInfoMemberFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The colleague selector's list of what is chosen, and its rules when a team is made or grows. */
@RunWith(RobolectricTestRunner.class)
public class TeamSelectorTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** From the contacts tab's team entry to the team list. */
    static Activity teamList(Activity main) {
        // Row 1 of the contacts tab's function list is the team entry.
        ListView funcs = (ListView) main.findViewById(R.id.contact_list_view);
        Activity teams = ContactScreens.clickRow(main, funcs, 1);
        assertEquals(TeamListActivity.class, teams.getClass());
        return teams;
    }

    /** Alice logs in and opens the colleague selector from the team list's create entry. */
    static Activity openSelector() {
        Activity teams = teamList(ContactScreens.contactsTab("alice@example.com", "alice12345"));
        // Waits until the group list has rows; row 0 is the create entry.
        ListView groups = ContactScreens.waitForRows(teams, R.id.group_list, 1);
        Activity selector = ContactScreens.clickRow(teams, groups, 0);
        assertEquals(ContactSelectActivity.class, selector.getClass());
        return selector;
    }

    static BottomSelectFragment bottomBar(Activity selector) {
        // Returns the first BottomSelectFragment among the selector's support fragments; if there
        // is none, the test fails.
        for (Fragment f : ((FragmentActivity) selector).getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSelectFragment) {
                return (BottomSelectFragment) f;
            }
        }
        throw new AssertionError("no bottom bar");
    }

    /**
     * Bob and Carol are chosen for a new team; the bar's count opens the chosen list, where Carol
     * is taken out. Back in the selector only Bob is left, and confirming one colleague opens the
     * chat with him instead of making a team.
     */
    @Test
    public void chosenListTakesOneOutAndASingleColleagueOpensTheChat() {
        Activity selector = openSelector();
        BottomSelectFragment bottom = bottomBar(selector);
        bottom.addContact(new ContactsContact(ContactsDataCache.getInstance().getContactFromDB("10002")));
        bottom.addContact(new ContactsContact(ContactsDataCache.getInstance().getContactFromDB("10003")));
        // refreshState brings the bar's count text and button in line with the two added contacts
        // before the count is clicked.
        bottom.refreshState();

        View count = bottom.getView().findViewById(R.id.tv_num_tip);
        count.performClick();
        // The started intent is kept, because Robolectric hands a result back only through
        // receiveResult, which needs that intent.
        Intent asked = Shadows.shadowOf(selector).peekNextStartedActivity();
        Activity chosen = AppRun.next(selector);
        assertEquals(ContactSelectShowAllActivity.class, chosen.getClass());
        // Waits until the preview list holds 3 rows.
        ListView list = ContactScreens.waitForRows(chosen, R.id.contact_listview_preview, 3);
        assertTrue(ContactScreens.rowOf(list, "Bob Li") >= 0);
        int carol = ContactScreens.rowOf(list, "Carol Wang");
        // The right-hand view of that row takes the colleague out of the chosen list.
        list.getAdapter().getView(carol, null, list).findViewById(R.id.right).performClick();
        final ListView rows = list;
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactScreens.rowOf(rows, "Carol Wang") == -1;
            }
        }, 5000);
        assertTrue(ContactScreens.rowOf(list, "Bob Li") >= 0);
        chosen.onBackPressed();
        // Delivers the chosen screen's result code to the selector as if it had returned, with no
        // data intent.
        Shadows.shadowOf(selector).receiveResult(asked, Shadows.shadowOf(chosen).getResultCode(), null);

        assertEquals(1, bottom.getContactCount());
        // The count text is now select_num_tip1 formatted with 1.
        assertEquals(selector.getString(R.string.select_num_tip1, 1), ((TextView) count).getText().toString());
        bottom.getView().findViewById(R.id.btnSelect).performClick();
        // nextScreen skips implicit intents and returns the chat that the confirm starts.
        Activity chat = TeamCreateTest.nextScreen(selector);
        assertEquals(P2PMessageActivity.class, chat.getClass());
        assertTrue(selector.isFinishing());
    }

    /**
     * Adding members to a team: the selector shows the members as chosen and fixed, so tapping one
     * changes nothing; only the newly chosen colleague is added.
     */
    @Test
    public void addingMembersKeepsTheMembersFixedAndAddsOnlyTheNewColleague() {
        TeamInfoActivity info = TeamInfoTest.openInfo("Growing");
        final String tid = info.getIntent().getStringExtra("EXTRA_ID");
        // Bob, Carol and Dave are Alice's frequent contacts, which the selector lists
        for (final String uid : new String[]{"10002", "10003", "10004"}) {
            // Marks each account as frequent through the HTTP client, then waits up to 10 seconds
            // until the contacts cache reports the flag, since the selector lists frequent
            // contacts.
            FNHttpClient.setFrequentContact(ContactsDataCache.getInstance().getContactFromDB(uid).getGuid(), 1);
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Contact c = ContactsDataCache.getInstance().getContactFromDB(uid);
                    return c != null && c.getIsFrequentUser() == 1;
                }
            }, 10000);
        }
        // If several fragments match, the last one wins; if none does, members stays null and
        // confirm throws.
        TeamInfoMemberFragment members = null;
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeamInfoMemberFragment) {
                members = (TeamInfoMemberFragment) f;
            }
        }
        // confirm on the member fragment starts the selector in add-members mode.
        members.confirm();
        final Activity selector = AppRun.next(info);
        assertEquals(ContactSelectActivity.class, selector.getClass());
        ListView list = (ListView) selector.findViewById(R.id.contact_list_view);
        int dave = ContactScreens.waitForRow(selector, R.id.contact_list_view, "Dave Zhang");
        int bob = ContactScreens.rowOf(list, "Bob Li");
        BottomSelectFragment bottom = bottomBar(selector);

        // select all, then none, leaves Bob fixed in the adapter's choice too
        android.widget.ListAdapter shown = list.getAdapter();
        // With header views the ListView wraps its adapter, so it is unwrapped to reach
        // SelectorAdapter and its selectedContactIds.
        SelectorAdapter adapter = (SelectorAdapter) (shown instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
        String bobId = ((ContactItem) shown.getItem(bob)).getContact().getContactId();
        // The member's chosen state before select-all serves as the baseline, and both toggles
        // must leave it unchanged.
        boolean bobChosen = adapter.selectedContactIds.contains(bobId);
        for (Fragment f : ((FragmentActivity) selector).getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactSelectFragment) {
                ((ContactSelectFragment) f).setChecked(true);
                assertEquals(bobChosen, adapter.selectedContactIds.contains(bobId));
                ((ContactSelectFragment) f).setChecked(false);
                assertEquals(bobChosen, adapter.selectedContactIds.contains(bobId));
            }
        }

        // performItemClick counts header rows in the position, while getView takes the adapter
        // index; with one header and the member at index 2, the click goes to position 3.
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob + list.getHeaderViewsCount(), bob);
        // Tapping a fixed member adds nothing: the count stays 0 and confirm stays disabled.
        assertEquals(0, bottom.getContactCount());
        assertFalse(bottom.getView().findViewById(R.id.btnSelect).isEnabled());
        list.performItemClick(list.getAdapter().getView(dave, null, list), dave + list.getHeaderViewsCount(), dave);
        assertEquals(1, bottom.getContactCount());

        bottom.getView().findViewById(R.id.btnSelect).performClick();
        // The three members before the add plus 10004 make 4; this polls the SDK store for up to
        // 10 seconds.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NIMClient.getService(TeamService.class).queryMemberListBlock(tid).size() == 4;
            }
        }, 10000);
        boolean daveIn = false;
        for (TeamMember m : NIMClient.getService(TeamService.class).queryMemberListBlock(tid)) {
            // ORs together whether any member is account 10004.
            daveIn |= "10004".equals(m.getAccount());
        }
        assertTrue(daveIn);
    }
}
