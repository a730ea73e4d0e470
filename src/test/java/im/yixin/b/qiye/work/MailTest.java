/*
 * Robolectric tests for the work tab's company mailbox, run against stub app and mail servers that
 * are started once per class. Each test logs a user in, sets that account's thirdParty flag to 2
 * and waits for the user's own address. It then drives the bind screen, the mail list, the read
 * page, attachments, compose and unbind through shared helpers. The helpers chain screens with
 * AppRun.next and leave the stub server's bound state to be checked. After every test, the
 * accounts' flags go back to 1 and all screens are closed, so the next test starts from plain
 * accounts.
 */
package im.yixin.b.qiye.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.main.boss.BossItem;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.actions.EmailAction;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;
import im.yixin.b.qiye.module.work.email.activity.EmailTipActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.session.attachment.EmailMessage;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.SendEmailHelper;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailSettingActivity;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.stub.server.ServerState;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The company mailbox on the work tab: bind, the mail list, its settings and unbind. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Starts the stub servers once for the class, before any login in these tests.
     */
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    /**
     * Resets thirdParty to 1 for the three accounts that tests set to 2, through withOwnAddress or
     * directly. The next test would otherwise log in as a mailbox user. Closing all screens
     * afterwards drops the activities this test left open.
     */
    @After
    public void plainAccountAgain() {
        ServerState.User alice = AppServer.state().findUser("alice");
        alice.thirdParty = 1;
        AppServer.state().findUser("bob").thirdParty = 1;
        AppServer.state().findUser("carol").thirdParty = 1;
        AppRun.closeAll();
    }

    /** alice, a user of the company mailbox, opens the work tab; returns the mailbox entry. */
    static TextView mailEntry(final Activity main) {
        // Polls until the email container's first child exists and is VISIBLE, with 10000 as the
        // wait limit. Reading the child before the work tab has filled the container would give
        // null or a hidden entry.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup box = (ViewGroup) main.findViewById(R.id.container_email);
                return box != null && box.getChildCount() > 0 && box.getChildAt(0).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        return (TextView) ((ViewGroup) main.findViewById(R.id.container_email)).getChildAt(0);
    }

    /** Clicks the view showing the text in the latest dialog. */
    public static void clickInDialog(String text) {
        // Searches the latest dialog's decor view for the text. If no shown view matches, find
        // returns null and performClick throws a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals the given string
     * exactly, which includes buttons because they extend TextView. A matching view that is not
     * shown is skipped. Returns null when the whole subtree has no match.
     */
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
        return bindAndOpenList(withOwnAddress("alice"));
    }

    /** From the work tab of the main screen, binds the user's company mailbox; returns the mail list. */
    static Activity bindAndOpenList(Activity main) {
        // The expected address on the bind screen is read from the contacts cache. Callers must
        // therefore already have loaded the user's address, which ownAddressShown does, or this
        // assertion compares against a missing value.
        WorkTabTest.showWorkTab(main);
        TextView entry = mailEntry(main);
        entry.performClick();
        Activity bind = AppRun.next(main);
        assertEquals(InlineEmailBindActivity.class, bind.getClass());
        assertEquals(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()),
                ((TextView) bind.findViewById(R.id.tv_email)).getText().toString());
        bind.findViewById(R.id.btn_bind).performClick();
        // Binding finishes the bind screen and opens the mail list, so the next screen after it is
        // the list.
        return MeTab.waitNext(bind);
    }

    /** Unbinds the mailbox from the mail list's settings. */
    static void unbind(Activity list) {
        // Settings, then the unbind button, then the dialog's confirm text, in that order. The
        // dialog only exists after btn_unbind is clicked, and clickInDialog takes the latest
        // dialog.
        list.findViewById(R.id.menu_setting).performClick();
        Activity settings = AppRun.next(list);
        settings.findViewById(R.id.btn_unbind).performClick();
        clickInDialog(settings.getString(R.string.inline_email_unbind));
        MeTab.waitNext(settings);
    }

    /**
     * Alice sends Carol a mail with an attachment from the compose screen (it goes up to the mail
     * server's TLS upload address), and one from the mail page: its script starts a compose on the
     * mail server and the file goes up through the client. Carol binds her mailbox, her mail list
     * shows both, and from the compose screen's mail she downloads the attachment, the bytes Alice
     * attached.
     */
    @Test
    public void sentMailWithAttachmentReachesTheColleague() throws Exception {
        // Uses the overload that takes the main screen because the same main screen is needed
        // later to open the mail page and to log out.
        Activity main = withOwnAddress("alice");
        Activity aliceList = bindAndOpenList(main);
        // a mail from the compose screen
        aliceList.findViewById(R.id.menu_write).performClick();
        final Activity write = AppRun.next(aliceList);
        inputWithHint(write, "收件人").setText("carol@example.com");
        inputWithHint(write, "主题").setText("Meeting notes");
        File notes = new File(write.getFilesDir(), "notes.txt");
        // Five bytes are written so that the later download can be checked by length (5) and then
        // by content.
        Files.write(notes.toPath(), new byte[]{'n', 'o', 't', 'e', 's'});
        AppRun.clickText(write.getWindow().getDecorView(), "添加附件");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(write).getNextStartedActivityForResult();
        // Answers the file-picker request the add-attachment click started with a file URI, as a
        // picker app would.
        Shadows.shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        AppRun.clickText(write.getWindow().getDecorView(), "发送");
        // Waits for the compose screen to finish, which happens only after sending completes.
        AppRun.untilFinished(write, 10000);
        // a mail from the mail page, with an attachment
        Activity page = WorkTabTest.openApp(main, "approval");
        // Bridge call with id 1. The answer's data carries the mail session fields used below:
        // domain, sid and cookie. The compose URL is built from domain and sid, and its response's
        // var field is the compose id (cid) that the upload and the send both refer to.
        WebAppTest.call(page, 1, "mailLogin", "{}");
        JSONObject session = WebAppTest.answer(page, 1).getJSONObject("data");
        String compose = session.getString("domain") + "/mail4app/s?sid=" + session.getString("sid") + "&func=mbox:compose";
        String cid = JSONObject.parseObject(pageRequest(compose, session.getString("cookie"), "{}")).getString("var");
        File file = new File(page.getFilesDir(), "terms.pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{'%', 'P', 'D', 'F', 7});
        out.close();
        JSONObject upload = new JSONObject();
        // The upload URL joins the session id and the compose id, and id is the local file path
        // the client reads the bytes from.
        upload.put("url", session.getString("domain") + "/upxmail/upload?sid=" + session.getString("sid") + "&cid=" + cid);
        upload.put("headers", new JSONObject());
        upload.put("id", file.getAbsolutePath());
        WebAppTest.call(page, 2, "mailUpload", upload.toJSONString());
        // The upload answer must report part "2" for the uploaded file.
        assertEquals("2", WebAppTest.answer(page, 2).getJSONObject("data").getJSONObject("var").getString("part"));
        // Sends the composed mail, with its single recipient and empty cc and bcc lists, by
        // posting the helper's request data to the compose URL in the same session. The server
        // must reply with code S_OK.
        String sent = pageRequest(compose, session.getString("cookie"), SendEmailHelper.getSendEmaiReqData(cid, "Contract",
                "The terms are attached.", Arrays.asList("carol@example.com"), new ArrayList<String>(), new ArrayList<String>()));
        assertEquals("S_OK", JSONObject.parseObject(sent).getString("code"));

        // Alice unbinds and logs out; Carol logs in with another account and binds her mailbox
        unbind(aliceList);
        // Logs out through the me tab's settings, confirms in the dialog, then goes back from the
        // last-account screen to the account screen so a different user can log in.
        Activity settings = MeTab.tap(main, R.id.btn_goto_setting);
        settings.findViewById(R.id.setting_btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        Activity lastAccount = MeTab.waitNext(settings);
        lastAccount.onBackPressed();
        Activity account = AppRun.next(lastAccount);
        // Set before the login below, so the account is already a mailbox user when it signs in.
        AppServer.state().findUser("carol").thirdParty = 2;
        Activity carolMain = ownAddressShown("carol", AppRun.submit(AppRun.submit(account, "carol@example.com", false), "carol12345", true));
        // Drains every pending started intent until none is left. The loop body is intentionally
        // empty, because the call itself consumes one intent per pass.
        while (org.robolectric.Shadows.shadowOf(carolMain).getNextStartedActivity() != null) {
            // screens the logout and login asked for on the way
        }
        final Activity list = bindAndOpenList(carolMain);
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        // Both mails must be listed, so the wait is for at least 2 rows. Row 1 is then the older
        // mail.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() >= 2;
            }
        }, 10000);
        // the older one, from the compose screen
        rows.performItemClick(null, 1, 1);
        Activity read = AppRun.next(list);
        // The read page's URL carries the mail id in its mid query parameter, and that id is
        // reused to build the attachment URL.
        String mid = Uri.parse(Shadows.shadowOf(WebAppTest.webView(read)).getLastLoadedUrl()).getQueryParameter("mid");
        WebAppTest.call(read, 3, "viewAttach", "{\"url\":\"" + EmailProvider.getEmailAuth().getDomain() + "/attach?mid=" + mid
                + "&part=2\",\"size\":5,\"fileName\":\"notes.txt\",\"mid\":\"" + mid + "\",\"part\":\"2\"}");
        Activity attachment = AppRun.next(read);
        assertEquals(AttachmentActivity.class, attachment.getClass());
        attachment.findViewById(R.id.download_btn).performClick();
        clickInDialog(attachment.getString(R.string.confirm_download));
        // The attachment screen's intent extra holds the local path the download writes to.
        // Waiting until that file's length is 5 ties completion to the size of the file that was
        // attached.
        final File saved = new File(((EmailAttachment) attachment.getIntent().getSerializableExtra(AttachmentActivity.EXTRA_ATTACHMENT)).getPath());
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.length() == 5;
            }
        }, 10000);
        assertTrue(Arrays.equals(new byte[]{'n', 'o', 't', 'e', 's'}, Files.readAllBytes(saved.toPath())));
        unbind(list);
    }

    /** The compose screen takes a second attachment: its add row stays in reach under the first. */
    @Test
    public void composeTakesASecondAttachment() throws Exception {
        // After each pick the main looper is idled, so the first attachment's row is laid out
        // before the add-attachment text is searched for again. The second file's name must then
        // be on screen.
        Activity aliceList = bindAndOpenList(withOwnAddress("alice"));
        aliceList.findViewById(R.id.menu_write).performClick();
        Activity write = AppRun.next(aliceList);
        for (String name : new String[]{"a.txt", "b.txt"}) {
            File file = new File(write.getFilesDir(), name);
            Files.write(file.toPath(), new byte[]{'x'});
            AppRun.clickText(write.getWindow().getDecorView(), "添加附件");
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(write).getNextStartedActivityForResult();
            Shadows.shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNotNull(AppRun.withText(write.getWindow().getDecorView(), "b.txt", false));
        // The compose screen is closed without sending, and unbind then runs from the list.
        write.finish();
        unbind(aliceList);
    }

    private static android.widget.EditText inputWithHint(Activity screen, String hint) {
        // Only focusable views are scanned, in forward focus order. The first EditText whose hint
        // equals the given text wins. If none matches, an AssertionError names the hint.
        for (View v : screen.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof android.widget.EditText && hint.equals(String.valueOf(((android.widget.EditText) v).getHint()))) {
                return (android.widget.EditText) v;
            }
        }
        throw new AssertionError("no input " + hint);
    }

    /** A request of the mail page's own script to the mail server, in the page's mail session. */
    private static String pageRequest(String url, String cookie, String body) throws IOException {
        // POST with the session cookie. The whole body is read back because a Scanner delimited by
        // \A (start of input) returns the entire stream as one token. An empty response would make
        // next() throw NoSuchElementException.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The mail server hands Bob's new mail with an attachment to the client; Alice opens it from the list. */
    private static Activity openNewMail(Activity list, String mid, String subject, String content) {
        // Waits until the mailbox auth info exists, meaning binding has finished, before
        // delivering a mail for the client to list.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EmailProvider.getAuthInfo() != null;
            }
        }, 10000);
        Email mail = new Email();
        mail.setMid(mid);
        mail.setFrom("bob@example.com");
        mail.setTo("alice@example.com");
        mail.setSubject(subject);
        mail.setContent(content);
        mail.setSentDate(System.currentTimeMillis());
        mail.setTimetag(System.currentTimeMillis());
        // The attachment flag is set to 1. The custom message is delivered from the mail account's
        // UID to itself as a P2P session, and the client picks it up from there.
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
        // Row 0 is clicked once at least one row appears, and the screen it opens is returned.
        rows.performItemClick(null, 0, 0);
        return AppRun.next(list);
    }

    /**
     * Binds, checks the stub server now records the account as bound, opens a delivered mail and
     * then an attachment, then unbinds from settings. It finally checks that the unbind returns to
     * the main screen and clears the server's binding.
     */
    @Test
    public void bindListReadAttachmentAndUnbind() {
        final Activity list = bindAndOpenList();
        assertEquals(InlineEmailListActivity.class, list.getClass());
        assertTrue(AppServer.state().workCommands.isBound("alice@example.com"));
        Activity read = openNewMail(list, "mid-1", "Contract draft", "Please review the attached terms.");
        String url = org.robolectric.Shadows.shadowOf(WebAppTest.webView(read)).getLastLoadedUrl();
        // The read page's base is app.server.url with "/api" removed. For example, a base of X/api
        // gives X/mail/mail4app/read.html.
        assertTrue(url, url.startsWith(System.getProperty("app.server.url").replace("/api", "") + "/mail/mail4app/read.html"));
        assertTrue(url, url.contains("mid=mid-1"));

        // The mail page's bridge call with id 1 asks to view part 2 of mid-1. It must open the
        // attachment screen.
        WebAppTest.call(read, 1, "viewAttach", "{\"url\":\"" + System.getProperty("app.server.url").replace("/api", "")
                + "/mail/attach?mid=mid-1&part=2\",\"size\":4,\"fileName\":\"terms.pdf\",\"mid\":\"mid-1\",\"part\":\"2\"}");
        assertEquals(AttachmentActivity.class, AppRun.next(read).getClass());

        list.findViewById(R.id.menu_setting).performClick();
        Activity settings = AppRun.next(list);
        assertEquals(InlineEmailSettingActivity.class, settings.getClass());
        assertEquals("alice@example.com", ((TextView) settings.findViewById(R.id.tv_email)).getText().toString());
        settings.findViewById(R.id.btn_unbind).performClick();
        clickInDialog(settings.getString(R.string.inline_email_unbind));
        Activity back = MeTab.waitNext(settings);
        assertEquals(MainActivity.class, back.getClass());
        assertFalse(AppServer.state().workCommands.isBound("alice@example.com"));
    }

    /** Alice downloads an attachment the mail server no longer has: the download fails, nothing is kept. */
    @Test
    public void goneAttachmentDownloadFails() {
        final Activity list = bindAndOpenList();
        Activity read = openNewMail(list, "mid-gone", "Old terms", "The old terms, attached.");
        WebAppTest.call(read, 1, "viewAttach", "{\"url\":\"" + EmailProvider.getEmailAuth().getDomain()
                + "/attach?mid=mid-gone&part=2\",\"size\":4,\"fileName\":\"terms.pdf\",\"mid\":\"mid-gone\",\"part\":\"2\"}");
        final Activity attachment = AppRun.next(read);
        attachment.findViewById(R.id.download_btn).performClick();
        clickInDialog(attachment.getString(R.string.confirm_download));
        // Waits until the progress layout is GONE, which marks the end of the download attempt
        // whether it succeeded or not.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return attachment.findViewById(R.id.download_progress_layout).getVisibility() == View.GONE;
            }
        }, 10000);
        String path = ((EmailAttachment) attachment.getIntent().getSerializableExtra(AttachmentActivity.EXTRA_ATTACHMENT)).getPath();
        // The failed download must leave no file counted as downloaded, and the button must offer
        // to download again.
        assertFalse("the error answer was kept as the attachment", EmailHelper.isAttachFileHasDownloaded("mid-gone", path));
        assertEquals(attachment.getString(R.string.inline_email_download_again),
                ((TextView) attachment.findViewById(R.id.download_btn)).getText().toString());
        unbind(list);
    }

    /**
     * Uses the default work-tab login without withOwnAddress, so the account keeps the plain flag
     * set by the reset.
     */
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
        // Either an empty container or a GONE first child counts as hidden.
        assertTrue(box.getChildCount() == 0 || box.getChildAt(0).getVisibility() == View.GONE);
    }

    @Test
    public void chatMailActionBindsTheMailboxThenWritesToTheContact() {
        // The bob account starts unbound. The chat's mail action therefore offers binding first,
        // and after binding it opens the compose screen.
        Activity main = withOwnAddress("bob");
        SessionLauncher.start(main, "10001", false);
        final BaseMessageActivity chat = (BaseMessageActivity) AppRun.next(main);
        // Clicks every EmailAction among the chat input's action items.
        for (im.yixin.b.qiye.module.session.actions.InputAction action : chat.fragment.getMessageLayout().actionItems) {
            if (action instanceof EmailAction) {
                action.onClick();
            }
        }
        clickInDialog(chat.getString(R.string.inline_email_goto_bind));
        // Peeks rather than consumes the bind request, so that AppRun.next can still open it and
        // its intent can be answered later.
        org.robolectric.shadows.ShadowActivity.IntentForResult forBind = org.robolectric.Shadows.shadowOf(chat).peekNextStartedActivityForResult();
        Activity bind = AppRun.next(chat);
        assertEquals(InlineEmailBindActivity.class, bind.getClass());
        bind.findViewById(R.id.btn_bind).performClick();
        AppRun.untilFinished(bind, 10000);
        assertTrue(AppServer.state().workCommands.isBound("bob@example.com"));
        // Feeds the finished bind screen's result back to the chat for the request peeked above.
        // Only then does the chat open the compose screen, whose extras must include the alice
        // account's address.
        AppRun.returnResult(chat, forBind.intent, bind);
        Activity write = AppRun.next(chat);
        assertEquals(SendInlineEmailActivity.class, write.getClass());
        assertTrue(write.getIntent().getExtras().toString(), write.getIntent().getExtras().toString().contains("alice@example.com"));
    }

    /** A user of the company mailbox logs in and looks at the me tab, which loads the user's own address. */
    private static Activity withOwnAddress(final String name) {
        // The flag is set before AppRun.login, then the method waits for the user's own address.
        AppServer.state().findUser(name).thirdParty = 2;
        return ownAddressShown(name, AppRun.login(name + "@example.com", name + "12345"));
    }

    /** The main screen after the user's login shows the me tab, which loads the user's own address. */
    private static Activity ownAddressShown(final String name, Activity main) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsDataCache.getInstance().isInit();
            }
        }, 10000);
        WorkTabTest.showTab(main, 3);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (name + "@example.com").equals(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
            }
        }, 10000);
        return main;
    }

    @Test
    public void mailAppTipFromBossModeOffersTheDownloadThenBindsThroughTheInstalledApp() {
        // This account gets no flag change. It switches the boss screen on and opens the mail app
        // entry. Without the mail app installed, the tip offers the download.
        final Activity main = AppRun.login("olivia@example.com", "olivia12345");
        bossModeOn(main);
        Activity tip = openMailAppEntry(main);
        assertEquals(EmailTipActivity.class, tip.getClass());
        TextView button = (TextView) tip.findViewById(R.id.tv_btn);
        assertEquals(tip.getString(R.string.email_down), button.getText().toString());
        button.performClick();
        Activity download = AppRun.next(tip);
        assertEquals(WebViewActivity.class, download.getClass());
        // The download screen must load the tip's download URL constant.
        assertEquals(EmailTipActivity.DOWNOAD_URL,
                org.robolectric.Shadows.shadowOf(WebAppTest.webView(download)).getLastLoadedUrl());

        // the mail app is installed; the tip opened again asks it to bind its signed-in mailbox
        installMailApp();
        // Opened again after installMailApp, the tip's button offers binding instead. The click
        // starts a request for a result addressed to the mail app's package, carrying the
        // logged-in account.
        final Activity bindTip = openMailAppEntry(main);
        button = (TextView) bindTip.findViewById(R.id.tv_btn);
        assertEquals(bindTip.getString(R.string.email_bind_btn_text), button.getText().toString());
        button.performClick();
        android.content.Intent request = org.robolectric.Shadows.shadowOf(bindTip).getNextStartedActivityForResult().intent;
        assertEquals("com.netease.mail", request.getPackage());
        assertEquals("olivia@example.com", request.getStringExtra("request_bundle_data_account"));
        android.content.Intent answer = new android.content.Intent();
        answer.putExtra("request_bundle_data_account", "olivia.tang@mail.example");
        // Answers with result code 200 and another account name. The tip must finish, and the
        // stored bind preference must contain the returned account.
        org.robolectric.Shadows.shadowOf(bindTip).receiveResult(request, 200, answer);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bindTip.isFinishing() && String.valueOf(FNPreferences.BIND_MAIL.getString(null))
                        .contains("olivia.tang@mail.example");
            }
        }, 10000);
    }

    /** From the me tab's settings, as a user switches the boss screen on, once the user's flags are in. */
    private static void bossModeOn(final Activity main) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0))
                .getChildAt(MainTab.ME.tabIndex).performClick();
        // Waits until the stored user config equals "3" before opening settings. Switching the
        // boss screen on then goes through settings and the boss-mode screen's switch button.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(FNPreferences.USER_CONFIG.getString(null));
            }
        }, 10000);
        main.findViewById(R.id.btn_goto_setting).performClick();
        Activity settings = AppRun.next(main);
        settings.findViewById(R.id.item_setting_switch_boss_mode).performClick();
        Activity bossSetting = AppRun.next(settings);
        bossSetting.findViewById(R.id.btn_switch_boss_mode).performClick();
        // The boss screen is ready once its app grid exists, with 5000 as the wait limit.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.gridview_app) != null;
            }
        }, 5000);
    }

    /** Clicks the boss screen's mail app entry; returns the screen it opens. */
    private static Activity openMailAppEntry(Activity main) {
        GridView grid = (GridView) main.findViewById(R.id.gridview_app);
        // Returns the screen opened by the first grid item titled emailmaster. Throws an
        // AssertionError if the grid has no such item.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("emailmaster".equals(((BossItem) grid.getAdapter().getItem(i)).title)) {
                grid.performItemClick(null, i, i);
                return AppRun.next(main);
            }
        }
        throw new AssertionError("no mail app entry");
    }

    /** The mail app, able to take the app's requests. */
    private static void installMailApp() {
        // Registers the package with the shadow package manager and maps the API request action,
        // limited to that package, to an activity in it. Queries for that intent then resolve to
        // an installed activity.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.netease.mail";
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = "com.netease.mail";
        resolve.activityInfo.name = "com.netease.mail.ApiActivity";
        android.content.Intent action = new android.content.Intent("com.netease.mail.action.API_REQUEST");
        action.setPackage("com.netease.mail");
        pm.addResolveInfoForIntent(action, resolve);
    }

}
