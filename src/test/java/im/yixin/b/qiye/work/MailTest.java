package im.yixin.b.qiye.work;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.session.attachment.EmailMessage;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailSettingActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The company mailbox on the work tab: bind, the mail list, its settings and unbind. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void plainAccountAgain() {
        ServerState.User alice = AppServer.state().findUser("alice");
        alice.thirdParty = 1;
    }

    /** alice, a user of the company mailbox, opens the work tab; returns the mailbox entry. */
    static TextView mailEntry(final Activity main) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup box = (ViewGroup) main.findViewById(R.id.container_email);
                return box != null && box.getChildCount() > 0 && box.getChildAt(0).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        return (TextView) ((ViewGroup) main.findViewById(R.id.container_email)).getChildAt(0);
    }

    static void showTab(Activity main, int index) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main)
                .getSupportFragmentManager().getFragments()) {
            if (f instanceof im.yixin.b.qiye.module.main.fragment.HomeFragment) {
                ((im.yixin.b.qiye.module.main.fragment.HomeFragment) f).viewPager.setCurrentItem(index);
            }
        }
    }

    /** Clicks the view showing the text in the latest dialog. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** From the work tab, binds alice's company mailbox; returns the mail list. */
    static Activity bindAndOpenList() {
        AppServer.state().findUser("alice").thirdParty = 2;
        Activity main = AppRun.login("alice@example.com", "alice12345");
        // alice looks at the Me tab first, which loads her own card (and address) once the
        // company's contacts are in
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsDataCache.getInstance().isInit();
            }
        }, 10000);
        showTab(main, 3);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "alice@example.com".equals(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
            }
        }, 10000);
        WorkTabTest.showWorkTab(main);
        TextView entry = mailEntry(main);
        entry.performClick();
        Activity bind = AppRun.next(main);
        assertEquals(InlineEmailBindActivity.class, bind.getClass());
        assertEquals("alice@example.com", ((TextView) bind.findViewById(R.id.tv_email)).getText().toString());
        bind.findViewById(R.id.btn_bind).performClick();
        return waitNext(bind);
    }

    @Test
    public void bindListReadAttachmentAndUnbind() {
        final Activity list = bindAndOpenList();
        assertEquals(InlineEmailListActivity.class, list.getClass());
        assertTrue(AppServer.state().workCommands.isBound("alice@example.com"));
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return im.yixin.b.qiye.module.work.email.EmailProvider.getAuthInfo() != null;
            }
        }, 10000);

        // the mail server hands a new mail to the client through the mail account's session
        Email mail = new Email();
        mail.setMid("mid-1");
        mail.setFrom("bob@example.com");
        mail.setTo("alice@example.com");
        mail.setSubject("Contract draft");
        mail.setContent("Please review the attached terms.");
        mail.setSentDate(System.currentTimeMillis());
        mail.setTimetag(System.currentTimeMillis());
        mail.setAttachment(1);
        EmailMessage attachment = new EmailMessage();
        attachment.email = mail;
        NimServer.deliverMessage(EmailHelper.getUID(),
                MessageBuilder.createCustomMessage(EmailHelper.getUID(), SessionTypeEnum.P2P, attachment));
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        }, 10000);

        rows.performItemClick(null, 0, 0);
        Activity read = AppRun.next(list);
        String url = org.robolectric.Shadows.shadowOf(WebAppTest.webView(read)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("app.server.url").replace("/api", "") + "/mail/mail4app/read.html"));
        assertTrue(url, url.contains("mid=mid-1"));

        WebAppTest.call(read, 1, "viewAttach", "{\"url\":\"" + System.getProperty("app.server.url").replace("/api", "")
                + "/mail/attach?mid=mid-1&part=2\",\"size\":4,\"fileName\":\"terms.pdf\",\"mid\":\"mid-1\",\"part\":\"2\"}");
        assertEquals(AttachmentActivity.class, AppRun.next(read).getClass());

        list.findViewById(R.id.menu_setting).performClick();
        Activity settings = AppRun.next(list);
        assertEquals(InlineEmailSettingActivity.class, settings.getClass());
        assertEquals("alice@example.com", ((TextView) settings.findViewById(R.id.tv_email)).getText().toString());
        settings.findViewById(R.id.btn_unbind).performClick();
        clickInDialog(settings.getString(R.string.inline_email_unbind));
        Activity back = waitNext(settings);
        assertEquals(MainActivity.class, back.getClass());
        assertFalse(AppServer.state().workCommands.isBound("alice@example.com"));
    }

    @Test
    public void mailEntryHiddenForAUserWithoutTheCompanyMailbox() {
        Activity main = WorkTabTest.workTab();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);
        ViewGroup box = (ViewGroup) main.findViewById(R.id.container_email);
        assertTrue(box.getChildCount() == 0 || box.getChildAt(0).getVisibility() == View.GONE);
    }

    static Activity waitNext(final Activity from) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.content.Intent started = org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity();
                if (started != null && started.getComponent() == null) {
                    org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
                    return false;
                }
                return started != null;
            }
        }, 10000);
        return AppRun.next(from);
    }
}
