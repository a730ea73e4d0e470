/*
 * One-to-one chat screen that hosts a MessageFragment and keeps the title current. The title is
 * the peer's display name plus the global unread badge count capped at 99, briefly replaced by a
 * typing hint; the subtitle shows the peer's work status. onCreate registers three observers
 * (contact name changes, custom notifications and badge changes), and onDestroy removes them
 * through the same registerObservers method with false. The work status is requested over HTTP in
 * onCreate, and the reply comes back through onReceiveRemote, where it is matched to this account
 * before being shown. The resumed flag is set in onResume and cleared in onStop. It gates the
 * typing hint and is kept across saved instance state.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.contact.ContactChangeNotifier;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.main.badge.BadgeManager;
import im.yixin.b.qiye.module.main.badge.BadgeState;
import im.yixin.b.qiye.module.main.badge.MsgNotifyHelper;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.qiye.module.session.SessionConfig;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.workstatus.WorkStatusEnum;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.FetchWorkStatusReqInfo;
import im.yixin.b.qiye.network.http.res.FetchWorkStatusResInfo;
import im.yixin.b.qiye.network.http.trans.FetchWorkStatusTrans;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 点对点聊天界面
 */
public class P2PMessageActivity extends BaseMessageActivity {


    /**
     * The scroll argument is stored under "extra_back_path_history", the same key createArguments
     * fills with false.
     */
    public static void start(Context context, String contactId, SessionConfig sessionConfig, boolean scroll) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", sessionConfig);
        intent.putExtra("extra_back_path_history", scroll);
        intent.setClass(context, P2PMessageActivity.class);

        // 若没有栈顶消息页，则新消息页置于栈顶
        // With SINGLE_TOP, a page already on top receives the intent through onNewIntent instead
        // of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Builds a Bundle with the same keys that start puts in the intent. It always sets the history
     * flag to false.
     */
    public static Bundle createArguments(String contactId, SessionConfig sessionConfig) {
        Bundle arg = new Bundle();
        arg.putString("account", contactId);
        arg.putSerializable("customization", sessionConfig);
        arg.putBoolean("extra_back_path_history", false);
        return arg;
    }

    // 联系人查询观察者
    private ContactChangeNotifier.ContactChangeListener contactListener;

    public boolean resumed = false;
    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so
     * refreshTitleTask can touch the views.
     */
    final Handler typingHandler = new Handler(Looper.myLooper());
    /**
     * Puts the normal title back after the typing hint set in customNotificationObserver.
     */
    final Runnable refreshTitleTask = new Runnable() {
        public void run() {
            updateTitle();
        }
    };
    private int unreadCount = 0;
    public boolean pendingFlag = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }
        // A page that is already on top receives the intent here. If it is for the same account,
        // the current page is kept. If it is for another account, the intent is started fresh and
        // this page finishes, because all its observers and title state are tied to one account.
        if (!TextUtils.equals(intent.getStringExtra("account"), account)) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackEvent(AnalyticsEvents.EventName.IntoP2P, null);
        registerObservers(true);

        // The online status is requested only for accounts that SessionLauncher treats as regular.
        if (SessionLauncher.isRegularAccount(account)) {
            ContactStatusCache.getInstance().requestUserStatus(account);
        }


        unreadCount = MsgNotifyHelper.badgeCount;
        updateTitle();

        // fetch work status
        if (!RecentHelper.isSelfAccount(account) && !SpecialContactEnum.isSpecialAccount(account)) {
            FNHttpClient.fetchWorkStatus(account);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 20004:
                updateTitle();
                break;
            case 7022:
                break;
            case 2148:
                FetchWorkStatusTrans fetchWorkStatusTrans = (FetchWorkStatusTrans) remote.getObject();
                if (fetchWorkStatusTrans.isSuccess()) {
                    FetchWorkStatusReqInfo reqInfo = (FetchWorkStatusReqInfo) fetchWorkStatusTrans.getReqData();
                    // The request's numeric user id is compared as a string, for example 12345
                    // becomes "12345", so a reply to a request made for a different chat is
                    // ignored.
                    if (TextUtils.equals(String.valueOf(reqInfo.getUserId()), account)) {
                        FetchWorkStatusResInfo resInfo = (FetchWorkStatusResInfo) fetchWorkStatusTrans.getResData();
                        int workStatusId = resInfo.getStatus().getId();
                        // A none status leaves the subtitle as it is. A custom status uses the
                        // text the server sent, and any other status uses the text of its enum
                        // entry.
                        if (!WorkStatusEnum.isNone(workStatusId)) {
                            String statusText = WorkStatusEnum.isCustom(workStatusId) ? resInfo.getStatus().getText() :
                                    WorkStatusEnum.getById(workStatusId).getText();

                            boolean isP2p = !RecentHelper.isSelfAccount(account) && !SpecialContactEnum.isSpecialAccount(account);
                            if (isP2p) {
                                setSubTitle(statusText);
                            }
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters everything registerObservers(true) added, so the static notifier, the SDK
        // and BadgeManager stop holding this activity.
        registerObservers(false);

        trackEvent(AnalyticsEvents.EventName.LeaveP2P, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        updateTitle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * The contact listener is created lazily once and reused, so the unregister call removes the
     * same instance that was registered. The SDK observer and the badge listener take the register
     * flag directly.
     */
    private void registerObservers(boolean register) {
        if (register) {
            if (contactListener == null) {
                contactListener = new ContactChangeNotifier.ContactChangeListener(){
                    @Override
                    public void onContactsChanged(List<String> accounts) {
                        if (accounts.contains(account)) {
                            updateTitle();
                        }
                    }
                };
            }
            DisplayNameHelper.registerListener(contactListener);
        } else {
            if (contactListener != null) {
                DisplayNameHelper.unregisterListener(contactListener);
            }
        }

        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
        BadgeManager.getInstance().registerListener(unreadChangeListener, register);
    }

    private BadgeManager.BadgeListener unreadChangeListener = new BadgeManager.BadgeListener() {
        @Override
        public void onBadgeChanged(BadgeState state) {
            // Badge updates of any type other than 0 are ignored.
            if (state.getType() != 0)
                return;

            updateTitle();
        }
    };

    /**
     * Reads the badge count fresh on every call. For example, 150 unread gives "Peer(99)", 5 gives
     * "Peer(5)", and 0 or less adds no suffix.
     */
    final void updateTitle() {
        unreadCount = MsgNotifyHelper.badgeCount;
        StringBuffer suffix = new StringBuffer();
        if (unreadCount > 0) {
            suffix.append("(");
            suffix.append(String.valueOf(Math.min(99, unreadCount)));
            suffix.append(")");
        }

        setTitle(DisplayNameHelper.getDisplayName(account, SessionTypeEnum.P2P) + suffix);
    }

    // shows the peer's typing hint in the title for a short while
    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            // Ignores notifications for any other session or for non-P2P sessions with the same
            // id.
            if (!account.equals(notification.getSessionId()) || notification.getSessionType() != SessionTypeEnum.P2P)
                return;

            // The hint is shown only while resumed. Content that is not JSON, or that has no id
            // equal to 1, changes nothing.
            if (resumed) {
                String content = notification.getContent();
                try {
                    JSONObject json = JSON.parseObject(content);
                    int id = json.getIntValue("id");
                    if (id == 1) {
                        // Removing the pending restore first means repeated notifications extend
                        // the hint. With notifications at 0 ms and 1000 ms, the title comes back
                        // at 2500 ms.
                        typingHandler.removeCallbacks(refreshTitleTask);
                        setTitle("对方正在输入...");
                        typingHandler.postDelayed(refreshTitleTask, 1500);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    };

    @Override
    protected final MessageFragment createFragment() {
        // The intent extras are reused as the fragment arguments, with the session type added, so
        // the fragment sees account, customization and the history flag.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);

        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves resumed so that onRestoreInstanceState can restore it, defaulting to false when
        // the key is missing.
        if (outState != null)
            outState.putBoolean("_resume_key", resumed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
            resumed = savedInstanceState.getBoolean("_resume_key", false);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.nim_message_activity;
    }
}
