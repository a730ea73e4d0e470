/*
 * Shows the settings page for a one-to-one chat with the account passed in the "EXTRA_ACCOUNT"
 * extra. The page holds the peer's avatar and name, an entry for starting a group from this chat,
 * a message-notification switch, a pin-to-top switch, and entries for searching or clearing the
 * chat history. onCreate reads the account first, and every listener set up afterwards works on
 * that field. The notification switch writes to FriendService and flips itself back when the
 * network check or the request fails, so the switch ends on the value the server accepted. Name
 * changes arrive through onReceiveRemote, which re-reads the name from ContactsDataCache.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.qiye.module.selector.SelfOrIdFilter;
import im.yixin.qiye.module.selector.UnboundIdFilter;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.selector.SelectorRequestHelper;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.R;

public class MessageInfoActivity extends TActionBarActivity implements View.OnClickListener {
    private SwitchButton notifySwitch;


    private View searchView;
    private View clearRecordView;
    private SwitchButton stickSwitch;
    /**
     * Peer account, set once in onCreate from the intent extra and shared by every click handler
     * and callback below; it is null if the activity was started without the extra.
     */
    String account;

    /**
     * Plain startActivity with no request code, because this page returns no result to its caller.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, MessageInfoActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_info_activity);
        installToolbar(R.drawable.arrow_white);
        
        // Must run before any view binding, since the avatar, name, switches and handlers below
        // all use account.
        account = getIntent().getStringExtra("EXTRA_ACCOUNT");

        // user_layout and create_team_layout reuse the same child ids (imageViewHeader,
        // textViewName), so each lookup goes through its parent container first to reach the right
        // copy.
        HeadImageView userIcon = findViewById(R.id.user_layout).findViewById(R.id.imageViewHeader);
        TextView userName = findViewById(R.id.user_layout).findViewById(R.id.textViewName);

        userIcon.setAccount(account);
        userName.setText(ContactsDataCache.getInstance().getContactName(account));

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCardActivity.start(MessageInfoActivity.this, account);
            }
        });

        TextView createTeamTitle = findViewById(R.id.create_team_layout).findViewById(R.id.textViewName);
        createTeamTitle.setText(R.string.create_normal_team);

        HeadImageView createTeamImageView = findViewById(R.id.create_team_layout).findViewById(R.id.imageViewHeader);
        createTeamImageView.setBackgroundResource(R.drawable.member_add);
        createTeamImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies account into a final local so the filter and the shared selector state
                // below get the value current at click time.
                final String userId = account;

                SelectorOptions options = new SelectorOptions();
                options.contactType = ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT;
                options.mode = 105;
                options.searchEnabled = false;
                options.title = "添加成员";
                options.secondaryFilter = new SelfOrIdFilter(userId);
                options.tertiaryFilter = new UnboundIdFilter();

                // The selector page reads this static field, so it has to be set before
                // ContactSelectActivity.start; the selector is launched with request code 1003.
                SelectorRequestHelper.currentUserId = userId;
                ContactSelectActivity.start(MessageInfoActivity.this, options, 1003);
            }
        });




        TextView notificationToggleTitle = findViewById(R.id.user_profile_title);
        notificationToggleTitle.setText(R.string.team_notification_config);

        notifySwitch = findViewById(R.id.user_profile_toggle);
        // The initial state is read synchronously from the SDK. The listener is attached only
        // after this setChecked, so the initial value cannot reach notifyChangeListener and send a
        // write.
        boolean userNeedNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
        notifySwitch.setChecked(userNeedNotify);
        notifySwitch.setOnChangedListener(notifyChangeListener);

        searchView = findViewById(R.id.search_message_content);
        searchView.setOnClickListener(this);

        clearRecordView = findViewById(R.id.clear_message_record);
        clearRecordView.setOnClickListener(this);

        stickSwitch = findViewById(R.id.stick_session_top);
        // RecentManager reads and updates the pin-to-top state for this P2P session through the
        // switch itself; this class keeps no state for it.
        RecentManager.Holder.instance.bindTopSwitch(account, SessionTypeEnum.P2P, stickSwitch);
    }

    /**
     * Writes the new notify setting for account. On any failure path it sets the switch back to
     * !checkState, the value it had before the user toggled it.
     */
    private SwitchButton.OnChangedListener notifyChangeListener = new SwitchButton.OnChangedListener() {

        @Override
        public void OnChanged(View v, final boolean checkState) {
            // With no network the request is not sent at all. The toggle is undone right away with
            // a toast.
            if (!NetworkUtils2.isNetworkAvailable(MessageInfoActivity.this)) {
                ToastUtil.showToast(MessageInfoActivity.this, getString(R.string.network_is_not_available));
                notifySwitch.setChecked(!checkState);
                return;
            }

            // Asynchronous call. onSuccess does nothing because the switch already shows the new
            // value.
            NIMClient.getService(FriendService.class).setMessageNotify(account, checkState)
                    .setCallback(new RequestCallback() {
                        @Override
                        public void onSuccess(Object param) {

                        }
                        @Override
                        public void onFailed(int code) {
                            // A timeout gets the same network message as the offline case. Any
                            // other code is shown raw, for example "on failed:" followed by the
                            // numeric code.
                            if (code == ResponseCode.RES_ETIMEOUT) {
                                ToastUtil.showToast(MessageInfoActivity.this, R.string.network_is_not_available);
                            } else {
                                ToastUtil.showToast(MessageInfoActivity.this, "on failed:" + code);
                            }

                            notifySwitch.setChecked(!checkState);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtil.showToast(MessageInfoActivity.this, "on exception:" + exception);
                            notifySwitch.setChecked(!checkState);

                        }
                    });
        }
    };



    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null)
            return;

        if (remote.action == 7017) {
            // The name view is looked up again because onCreate kept it only as a local. The null
            // check covers the case where the layout has no such view.
            TextView userName = findViewById(R.id.user_layout).findViewById(R.id.textViewName);
            if (userName != null) {
                userName.setText(ContactsDataCache.getInstance().getContactName(account));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the two views registered with this in onCreate; ids not listed in the
        // switch fall through and do nothing.
        switch (v.getId()) {
            case R.id.clear_message_record:
                MessageDialogs.showConfirmDialog(this, null, "确认清除会话记录？", true,
                        new MessageDialogs.ConfirmCallback() {
                            @Override
                            public void doCancelAction() {
                            }

                            @Override
                            public void doOkAction() {
                                // The history is cleared only after the user confirms. Cancel
                                // leaves everything unchanged.
                                SessionLauncher.clearHistory(account, SessionTypeEnum.P2P);
                                ToastUtil.showToast(getContext(), "会话记录清除成功");
                            }
                        }).show();
                break;

            case R.id.search_message_content:
                SearchMessageActivity.start(MessageInfoActivity.this, account, SessionTypeEnum.P2P);
                // This page finishes after opening search, so pressing back from search skips this
                // settings page.
                finish();
                break;
        }
    }
}
