/*
 * Hosts the messages tab: a bar for a broken network, a bar for other logged-in clients, an
 * important-notice bar and a child RecentContactsFragment that holds the conversation list. onInit
 * binds the bars, registers NIM observers for other clients and online status, and builds the
 * recent list once login data sync is done; onDestroy unregisters those observers. The
 * RecentListener attached to the child passes the unread count to BadgeManager, opens sessions,
 * supplies summaries and titles, and requests online status for regular P2P contacts. Remotes
 * other than the push-setting change go to IMPNoticeHolder.
 */
package im.yixin.b.qiye.module.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.b.qiye.module.contact.search.GlobalSearchActivity;
import im.yixin.b.qiye.module.main.activity.MultiPortActivity;
import im.yixin.b.qiye.module.main.badge.BadgeManager;
import im.yixin.b.qiye.module.main.state.MainMenu;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.qiye.module.recent.RecentContactsFragment;
import im.yixin.qiye.module.recent.RecentListener;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.attachment.UnknownMessage;
import im.yixin.qiye.module.session.helper.NotificationHelper2;
import im.yixin.b.qiye.module.session.messageitem.NotificationHolder;
import im.yixin.b.qiye.module.team.message.TeamMessageType;
import im.yixin.b.qiye.module.work.importantnotice.IMPNoticeHolder;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息会话界面
 */
public class SessionListFragment extends MainTabFragment {

    // view
    ImageView rightButton;
    private ImageView searchButton;
    private View statusBar;
    private TextView statusDescLabel;
    private View multiportBar;
    private ImageView multiportIcon;

    private IMPNoticeHolder impNoticeHolder;

    // data
    private RecentContactsFragment recentFragment;
    /**
     * Holds the latest list from onlineClientsObserver. A click on the multiport bar opens
     * MultiPortActivity for its first entry, and does nothing when the list is null or empty.
     */
    List<OnlineClient> onlineClients;

    public SessionListFragment() {
        // Places this fragment in the container defined for the sessions tab.
        setContainerId(MainTab.SESSIONS.containerId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Calls onCurrent once the activity exists, which cancels any shown notification.
        onCurrent();
    }

    @Override
    public void onDestroy() {
        // Passing false to the same observe calls removes the observers that onInit registered.
        registerObservers(false);

        super.onDestroy();
    }

    @Override
    protected void onInit() {
        rightButton = (ImageView) findView(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenu.showMainMenu(getActivity(), rightButton);
            }
        });
        searchButton = (ImageView) findView(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSearchActivity.start(getActivity());
            }
        });

        statusBar = getView().findViewById(R.id.status_notify_bar);
        statusDescLabel = (TextView) getView().findViewById(R.id.status_desc_label);
        statusBar.setVisibility(View.GONE);

        multiportBar = getView().findViewById(R.id.multiport_notify_bar);
        multiportBar.setVisibility(View.GONE);
        multiportIcon = (ImageView) multiportBar.findViewById(R.id.multiport_status_icon);
        // The icon reflects whether multi-client push is open; onReceiveRemote redraws it when
        // that setting changes.
        multiportIcon.setImageResource(NotificationConfigHelper.isMultiplyPushOpen() ?
                R.drawable.list_next : R.drawable.no_notify_icon);
        multiportBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlineClients != null && !onlineClients.isEmpty()) {
                    MultiPortActivity.start(getActivity(), onlineClients.get(0));
                }
            }
        });

        View noticeBar = getView().findViewById(R.id.imp_notice_bar);
        // The holder is created only once, so it is reused if onInit runs again.
        if (impNoticeHolder == null) {
            impNoticeHolder = new IMPNoticeHolder((TActionBarActivity)getActivity(), noticeBar);
            impNoticeHolder.init();
        }

        // Observers are registered here and removed in onDestroy, so they live as long as the
        // fragment.
        registerObservers(true);

        // 查询最近联系人列表
        if (NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void v) {
                setupRecentContacts();
            }
        })) {
            // Runs only when the observe call above returns true. Otherwise the list is built
            // later by the observer when the sync-completed event fires.
            setupRecentContacts();
        }
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientsObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationHelper2.cancelNotification();
    }

    private void setupRecentContacts() {
        // Each call creates a new RecentContactsFragment for messages_fragment. The instance
        // returned by addFragment replaces it, and the listener is attached to that returned
        // instance.
        recentFragment = new RecentContactsFragment();
        recentFragment.setContainerId(R.id.messages_fragment);
        TActionBarActivity fa = (TActionBarActivity) getActivity();
        if (fa != null) {
            recentFragment = (RecentContactsFragment) fa.addFragment(recentFragment);
        }

        recentFragment.listener = new RecentListener() {
            @Override
            public void onUnreadCountChanged(int unreadCount) {
                // Passes the total unread count to BadgeManager, with 0 as the second argument.
                BadgeManager.getInstance().setCount(unreadCount, 0);
            }

            @Override
            public void onRecentUpdated(RecentContact recent) {
                // Opens the P2P or team session for the contact; other session types do nothing.
                switch (recent.getSessionType()) {
                    case P2P:
                        SessionLauncher.start(getActivity(), recent.getContactId(), false);
                        break;
                    case Team:
                        SessionLauncher.startTeam(getActivity(), recent.getContactId());
                        break;
                }
            }

            @Override
            public String getAttachmentSummary(MsgAttachment attach) {

                // Only UnknownMessage gets a fixed summary; every other attachment gets null.
                if (attach instanceof UnknownMessage) {
                   return "未知消息:请升级到最新版本查看";
                }
                return null;
            }

            @Override
            public String getRecentTitle(RecentContact recent) {
                String recentMsgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<>(1);
                uuids.add(recentMsgId);
                // Looks up the most recent message by its uuid with a blocking query, which runs
                // on the calling thread.
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    Map<String, Object> content = msg.getRemoteExtension();
                    // With no remote extension, the title is the message content if that is
                    // non-empty. With a numeric "type" key, NotificationHolder builds the title
                    // from the "body" map and the session type. Every other case returns null.
                    if (content == null || content.isEmpty()) {
                        if (!TextUtils.isEmpty(msg.getContent())) {
                            return msg.getContent();
                        }
                    } else if (content.get("type") instanceof Number) {
                        int type = ((Number) content.get("type")).intValue();
                        HashMap<String, Object> body = (HashMap<String, Object>) content.get("body");
                        TeamMessageType tType = TeamMessageType.fromCode(type);
                        return NotificationHolder.buildNotificationText(tType, body, recent.getSessionType());
                    }
                }
                return null;
            }

            @Override
            public void onDataChanged() {

                // Reads the shared RecentManager contact list directly.
                List<RecentContact> recentContacts = RecentManager.Holder.instance.contacts;
                if (!recentContacts.isEmpty()) { // 监听在线状态
                    List<String> p2pList = new ArrayList<>();

                    for (RecentContact recent : recentContacts) {
                        if (recent.getSessionType() == SessionTypeEnum.P2P) {
                            // Only P2P contacts that SessionLauncher counts as regular accounts
                            // are collected. The request is skipped only when there are no recent
                            // contacts at all, so an empty p2pList is still passed.
                            if (SessionLauncher.isRegularAccount(recent.getContactId())) {
                                p2pList.add(recent.getContactId());
                            }
                        }
                    }

                    ContactStatusCache.getInstance().requestContactStatus(p2pList);

                }
            }
        };
    }

    @Override
    public void onCurrentTabClicked() {
        // Clicking the tab that is already current scrolls the list back to the top, provided the
        // child fragment and its list exist.
        if (recentFragment != null && recentFragment.listView != null) {
            ListViewHelper.scrollTo(recentFragment.listView, 0, 0, null);
        }
    }

    Observer<List<OnlineClient>> onlineClientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            // Stored before the checks so that a bar click always sees the latest list, including
            // null.
            SessionListFragment.this.onlineClients = onlineClients;

            if (onlineClients == null || onlineClients.size() == 0) {
                multiportBar.setVisibility(View.GONE);
                return;
            }

            multiportBar.setVisibility(View.VISIBLE);
            TextView descLabel = (TextView) multiportBar.findViewById(R.id.multiport_desc_label);

            // 此处仅展示一个端的信息，按其客户端类型显示描述
            OnlineClient client = onlineClients.get(0);
            // Client type 4 selects the computer text, 16 the web text, and 1 or 2 the mobile
            // text. Any other type hides the bar even though a client is online.
            switch (client.getClientType()) {
                case 4:
                    descLabel.setText(getString(R.string.multiport_logging) + getString(R.string.computer_version));
                    break;
                case 16:
                    descLabel.setText(getString(R.string.multiport_logging) + getString(R.string.web_version));
                    break;
                case 1:
                case 2:
                    descLabel.setText(getString(R.string.multiport_logging) + getString(R.string.mobile_version));
                    break;
                default:
                    multiportBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCurrent() {
        super.onCurrent();

        // Cancels notifications whenever the tab becomes current, as onResume also does.
        NotificationHelper2.cancelNotification();
    }

    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            LogUtil.logBase("user status change, code ==" + code.getValue());

            // Codes whose wontAutoLogin is true leave the bar as it is. For other codes, the bar
            // shows only for NET_BROKEN and hides for everything else.
            if (!code.wontAutoLogin()) {
                if (code == StatusCode.NET_BROKEN) {
                    statusBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.net_broken);
                } else {
                    statusBar.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remotes that arrive before onInit are dropped, because both branches use the icon or the
        // holder set up there.
        if (!inited()) {
            return;
        }

        // A remote with what 10000 and action 10017 re-reads the multi-client push setting to
        // redraw the icon; any other remote goes to the important-notice holder.
        if (remote.what == 10000 && remote.action == 10017) {
            if (multiportIcon != null) {
                multiportIcon.setImageResource(NotificationConfigHelper.isMultiplyPushOpen() ?
                        R.drawable.list_next : R.drawable.no_notify_icon);
            }
        } else if (impNoticeHolder != null) {
            impNoticeHolder.onReceiveRemote(remote);
        }
    }
}
