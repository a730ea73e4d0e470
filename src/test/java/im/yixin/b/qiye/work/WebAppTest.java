package im.yixin.b.qiye.work;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.seekbar.PhasedSeekBar;
import im.yixin.b.qiye.contact.ContactScreens;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.media.ChatMediaTest;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Apps of the work tab open in the web view, and their pages call the client's JS actions. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /** From the start: log in, open the work tab and tap the app. */
    public static Activity openApp(String appId) {
        // Each call starts again from the work tab, so every opened app gets a fresh work tab
        // activity.
        return WorkTabTest.openApp(WorkTabTest.workTab(), appId);
    }

    public static WebView webView(Activity activity) {
        // The first WebView found under the activity's decor view.
        return AppRun.find(activity.getWindow().getDecorView(), WebView.class);
    }

    /** Calls the JS bridge as a page does (a prompt with the bridge URL); returns the JS the client ran last. */
    public static String call(Activity activity, int id, String method, String params) {
        // "params" is put as a string, so the request carries the parameters as JSON text inside a
        // string field rather than as a nested object. The whole request is serialized as UTF-8
        // and Base64-encoded into the prompt message.
        WebView web = webView(activity);
        JSONObject rpc = new JSONObject();
        rpc.put("jsonrpc", "2.0");
        rpc.put("id", id);
        rpc.put("method", method);
        rpc.put("params", params);
        String message = "fnjsbridge://dispatch/" + java.util.Base64.getEncoder()
                .encodeToString(rpc.toJSONString().getBytes(Charset.forName("UTF-8")));
        // The prompt result needs a ResultReceiver. This proxy answers every method with null, so
        // whatever the client does with the result has no effect.
        Object receiver = Proxy.newProxyInstance(WebAppTest.class.getClassLoader(),
                new Class<?>[]{JsResult.ResultReceiver.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return null;
                    }
                });
        // JsPromptResult is built through ReflectionHelpers around that receiver.
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, receiver));
        ShadowWebView shadow = Shadows.shadowOf(web);
        // onJsPrompt must return true, meaning the client took the prompt; otherwise the assertion
        // fails inside call().
        assertTrue(shadow.getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result));
        // Idles the main looper so that work the client posted runs before the last evaluated
        // script is read. The returned script can still be an earlier one if this call evaluated
        // nothing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    /** Waits for the client's answer to the call with this id and returns it. */
    public static JSONObject answer(final Activity activity, final int id) {
        // The reply looks like the prefix, a JSON object and a closing ")": the prefix and the
        // final character are cut off, and the rest is parsed.
        final String prefix = "javascript:window.jsonRPC.onMessage(";
        final JSONObject[] found = new JSONObject[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = Shadows.shadowOf(webView(activity)).getLastEvaluatedJavascript();
                // Only the latest evaluated script is inspected, so a reply overwritten by later
                // JavaScript before a poll is not seen. A reply with the right id but no "result"
                // keeps the wait going.
                if (js != null && js.startsWith(prefix)) {
                    JSONObject o = JSONObject.parseObject(js.substring(prefix.length(), js.length() - 1));
                    if (o.getIntValue("id") == id) {
                        found[0] = o.getJSONObject("result");
                    }
                }
                return found[0] != null;
            }
        }, 10000);
        return found[0];
    }

    @Test
    public void tappedAppOpensItsPageFromTheAppServer() {
        Activity web = openApp("approval");
        assertEquals(WebViewActivity.class, web.getClass());
        String url = Shadows.shadowOf(webView(web)).getLastLoadedUrl();
        // Every "/api" in the configured server URL is removed, and the page URL must start with
        // what remains followed by /web/apps/approval.
        assertTrue(url, url.startsWith(System.getProperty("app.server.url").replace("/api", "") + "/web/apps/approval"));
    }

    @Test
    public void pageCallsClientActions() throws Exception {
        Activity web = openApp("approval");

        call(web, 1, "setTitle", "{\"title\":\"Leave request\"}");
        assertEquals("Leave request", ((TextView) web.getWindow().getDecorView().findViewById(R.id.title)).getText().toString());

        call(web, 2, "toast", "{\"message\":\"saved\"}");
        // The toast text is read through MeTab.toastText.
        assertEquals("saved", MeTab.toastText());

        call(web, 3, "getUserAgentInfo", "{}");
        // Only checks that an answer with this id arrives.
        assertNotNull(answer(web, 3));

        call(web, 4, "getNetworkType", "{}");
        assertNotNull(answer(web, 4));

        // A 4-byte file in the activity's files directory, named by its absolute path in the call
        // below.
        java.io.File image = new java.io.File(web.getFilesDir(), "receipt.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(image);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        // A path the page names itself is not uploaded; a picture it was handed by pickImage is.
        call(web, 5, "uploadImage", "{\"ids\":[\"" + image.getAbsolutePath() + "\"]}");
        assertNull(answer(web, 5).getJSONArray("data").getJSONObject(0).getString("url"));
        // sourceType 1 starts a picker for a result. The test builds the picker's reply itself,
        // with the picture both selected and in the full list, and marks it local.
        call(web, 9, "pickImage", "{\"sourceType\":1}");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(web).getNextStartedActivityForResult();
        MediaItem picked = new MediaItem();
        picked.path = ChatMediaTest.picture("album.jpg").getPath();
        picked.name = picked.path;
        picked.mimeType = "image/jpeg";
        Intent result = PickerContract.buildResult(java.util.Collections.singletonList(picked), java.util.Collections.singletonList(picked));
        result.putExtra("from_local", true);
        Shadows.shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // The id comes from the pickImage answer, not from the test. The upload answer echoes it
        // back, and it equals the picture's path.
        String id = answer(web, 9).getJSONArray("data").getJSONObject(0).getString("id");
        call(web, 10, "uploadImage", "{\"ids\":[\"" + id + "\"]}");
        JSONObject uploaded = answer(web, 10).getJSONArray("data").getJSONObject(0);
        assertEquals(picked.path, uploaded.getString("id"));
        assertNotNull(uploaded.getString("url"));

        // Wi-Fi details wait for the location permission; refused, the page is told of the failure
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call(web, 11, "getWifiDetail", "{}");
        // The request made by the call is answered with -1 for both permissions, the platform's
        // PERMISSION_DENIED; the page must then get code 400.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(web).getLastRequestedPermission();
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals(400, answer(web, 11).getIntValue("code"));

        call(web, 6, "selectMember", "{\"title\":\"Approver\"}");
        Activity selector = AppRun.next(web);
        // Compared by simple name only.
        assertEquals("ContactSelectActivity", selector.getClass().getSimpleName());
    }

    /** The page sets the title buttons, coloured as it asks; a tapped button is sent back to the page. */
    @Test
    public void pageSetsTitleButtons() {
        Activity web = openApp("approval");
        // bgColor has no alpha, so "00ff00" must give an opaque 0xff00ff00 background. The second
        // button gets no colour and only has to be visible.
        call(web, 8, "setOptionButtons", "{\"buttons\":[{\"name\":\"Save\",\"bgColor\":\"00ff00\"},{\"name\":\"Cancel\"}]}");
        TextView save = (TextView) web.getWindow().getDecorView().findViewById(R.id.title_btn1);
        TextView cancel = (TextView) web.getWindow().getDecorView().findViewById(R.id.title_btn2);
        assertEquals("Save", save.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(0xff00ff00, ((GradientDrawable) save.getBackground()).getColor().getDefaultColor());
        // A tapped title button is answered under id 0, with the button's name in data.name.
        save.performClick();
        assertEquals("Save", answer(web, 0).getJSONObject("data").getString("name"));
    }

    /** Taps the item of the title bar's more menu. */
    private static void tapMenu(Activity web, String title) {
        // The more menu opens as a popup window whose content view is a ListView. The row is found
        // by its text, and its position is taken from the list.
        web.getWindow().getDecorView().findViewById(R.id.menu_btn).performClick();
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = AppRun.rowWithText(list, title);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * The page's more menu: a new user's font menu opens at normal, its largest tick sets the
     * largest size, which a page opened later keeps; copy link; then the page hides the menu.
     */
    @Test
    public void moreMenuSetsFontSizeAndCopiesTheLink() {
        // Keeps the work tab so that a second page can be opened from it later to check that the
        // font size persists.
        Activity main = WorkTabTest.workTab();
        Activity web = WorkTabTest.openApp(main, "approval");
        assertEquals(WebSettings.TextSize.NORMAL, webView(web).getSettings().getTextSize());
        call(web, 9, "setMoreButtons", "{\"buttons\":[4,5]}");
        tapMenu(web, web.getString(R.string.menu_front_size));
        PhasedSeekBar bar = (PhasedSeekBar) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.front_seekbar);
        // Index 1 is the normal size the menu opens at. Tick 3 is the one this test expects to
        // give LARGEST.
        assertEquals(1, bar.selectedIndex);
        float x = bar.tickPoints[3].x;
        // A down and an up at the tick's x coordinate select it, like a tap.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
        assertEquals(WebSettings.TextSize.LARGEST, webView(web).getSettings().getTextSize());
        // A page opened afterwards from the same work tab starts at LARGEST too, so the choice
        // outlives this web view.
        assertEquals(WebSettings.TextSize.LARGEST, webView(WorkTabTest.openApp(main, "approval")).getSettings().getTextSize());

        tapMenu(web, web.getString(R.string.menu_copy));
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the page's current URL.
        assertEquals(webView(web).getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        call(web, 10, "hideOptionMenu", "{}");
        // After hideOptionMenu the more button is GONE, not just invisible.
        assertEquals(View.GONE, web.getWindow().getDecorView().findViewById(R.id.menu_btn).getVisibility());
    }

    /** downPackage checks for an update; the reply closes its progress and tells the user. */
    @Test
    public void downPackageAnswersTheUpdateCheck() {
        final Activity web = openApp("approval");
        call(web, 11, "downPackage", "{}");
        // Waits until the toast shows the already-latest-version text. By then the static
        // ProgressDialogs.sCurrentDialog must be null, meaning the progress was closed.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getString(R.string.setting_upgrade_last_version).equals(MeTab.toastText());
            }
        }, 10000);
        assertNull(ProgressDialogs.sCurrentDialog);
    }

    /** A time picker without a start time opens at the current time. */
    @Test
    public void timePickerOpensAtNow() {
        Activity web = openApp("approval");
        // Measured before the call and compared again after, so a minute rollover during the test
        // still passes; e.g. before 10:59 (659) and after 11:00 (660), either value is accepted.
        int before = minuteOfDay();
        call(web, 12, "timepicker", "{}");
        // Confirms the picker without changing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        JSONObject time = answer(web, 12).getJSONObject("data");
        int picked = time.getIntValue("hour") * 60 + time.getIntValue("minute");
        assertTrue(picked + " not " + before, picked == before || picked == minuteOfDay());
    }

    /**
     * Minutes since midnight in the default time zone, 0 to 1439; e.g. 14:05 gives 14 * 60 + 5 =
     * 845.
     */
    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /** The page asks for a forward target; Bob is picked in the forward selector and the page gets him. */
    @Test
    public void selectTransmitMemberAnswersThePickedColleague() {
        Activity web = openApp("approval");
        call(web, 8, "selectTransmitMember", "{}");
        forwardToBob(web);
        // The answer carries the picked colleague's name and an encrypted openid, which decrypts
        // back to Bob's account.
        JSONObject bob = answer(web, 8).getJSONArray("data").getJSONObject(0);
        assertEquals("Bob Li", bob.getString("name"));
        assertEquals(BOB, JssdkSecurity.decryptOpenid(bob.getString("openid")));
    }

    /** The more menu's "share to contact" sends the page to the colleague picked as a link message. */
    @Test
    public void shareToContactSendsThePageToTheColleague() {
        Activity web = openApp("approval");
        tapMenu(web, web.getString(R.string.menu_share_to_contact));
        forwardToBob(web);
        final String page = webView(web).getUrl();
        // Polls the local store's last P2P message with Bob until it is a UrlShareMessage whose
        // URL equals the page's URL.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                IMMessage last = NimCore.store().lastMessage(BOB, SessionTypeEnum.P2P);
                return last != null && last.getAttachment() instanceof UrlShareMessage
                        && page.equals(((UrlShareMessage) last.getAttachment()).urlShare.getUrl());
            }
        }, 10000);
    }

    /**
     * Bob's account, used as the message sender and as the P2P session id.
     */
    private static final String BOB = "10002";

    /**
     * Bob writes to Alice, so his chat is among the forward selector's sessions; in the selector
     * the web view opened, his row is picked and confirmed, and the answer goes back to the web view.
     */
    private static void forwardToBob(Activity web) {
        // The message makes a P2P session with Bob exist, so he can show up among the selector's
        // sessions.
        NimServer.deliverMessage(BOB, MessageBuilder.createTextMessage(UserSession.getAccount(), SessionTypeEnum.P2P, "hi"));
        // The request is peeked before AppRun.next so that the selector's result can be returned
        // to the web view.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(web).peekNextStartedActivityForResult();
        Activity selector = AppRun.next(web);
        // Waits for at least four rows, then keeps polling until a row reading "Bob Li" appears.
        final ListView sessions = ContactScreens.waitForRows(selector, R.id.contact_list_view, 4);
        final View[] row = new View[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = AppRun.rowWithText(sessions, "Bob Li");
                return row[0] != null;
            }
        }, 10000);
        sessions.performItemClick(row[0], sessions.getPositionForView(row[0]), 0);
        // Picking the row opens a confirmation; its OK text is clicked before the result goes
        // back.
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), selector.getString(R.string.ok));
        AppRun.returnResult(web, asked, selector);
    }

    /**
     * Actions called with empty parameters by everyActionTakesACallWithoutParameters.
     */
    private static final String[] ACTIONS = {"init", "alert", "updateBarColor", "setTitle", "toast", "hideOptionMenu",
            "setMoreButtons", "getNetworkType", "isNetAvailable", "openP2P", "captureBackAction",
            "clearBackActionCapture", "setOptionButtons", "pickImage", "previewImage", "getLocation",
            "selectMember", "selectDepart", "userCard", "openChat", "confirm", "actionsheet", "dropdownMenu",
            "datepicker", "timepicker", "getUserAgentInfo", "datetimepicker", "getClientInfo", "downPackage",
            "selectNoticeMember", "selectGroupMember", "selectTransmitMember", "clientSynchronize", "getWifiList",
            "getWifiDetail", "getMobileId", "openViewContainer", "getDataFromOpener", "setBackDataForOpener",
            "previewFile", "mailLogin", "mailGetId", "viewAttach", "mailDeleteByMid", "getNameByEmail",
            "viewLoading", "viewLoadingClose", "listenKeybord", "sendToChat", "replyMail", "transMail2Name", "userInfo",
            "checkVirtualPosition", "eventAlert", "setTitleBarVisible", "closeWebView"};

    /**
     * A page may call any action without its parameters: the client answers or ignores it, never
     * fails (uploadImage and mailUpload need the files to upload; uploadImage is called with one above).
     */
    @Test
    public void everyActionTakesACallWithoutParameters() {
        Activity web = openApp("report");
        // Failures are collected instead of thrown, so one failing action doesn't hide the others.
        // The final assertion then lists them all together.
        StringBuilder failed = new StringBuilder();
        for (int i = 0; i < ACTIONS.length; i++) {
            try {
                // Ids start at 100. Throwable also catches the AssertionError call() raises when
                // onJsPrompt returns false.
                call(web, 100 + i, ACTIONS[i], "{}");
            } catch (Throwable t) {
                java.io.StringWriter w = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(w));
                // Each stack trace is cut to its first 1500 characters; Math.min keeps shorter
                // traces whole.
                failed.append(ACTIONS[i]).append(": ").append(w.toString().substring(0, Math.min(1500, w.toString().length()))).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void alipayAnswersUnpaid() {
        Activity web = openApp("approval");
        call(web, 7, "callAliPay", "{\"orderStr\":\"order=1\"}");
        // The answer's data.resultStatus must be the string "6001".
        assertEquals("6001", answer(web, 7).getJSONObject("data").getString("resultStatus"));
    }
}
