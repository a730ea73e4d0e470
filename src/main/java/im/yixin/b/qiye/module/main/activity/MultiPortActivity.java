/*
 * Shows details for one other logged-in client, passed in as an OnlineClient extra, with a button
 * to kick that client and a switch for the multiport push setting. Both actions go through NIM
 * services, and their callbacks report results by toast. A successful kick returns RESULT_OK and
 * closes the screen. Labels are picked from the client type after the listeners are registered,
 * which works because the kick listener reads onlineClient only when clicked.
 */
package im.yixin.b.qiye.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.settings.SettingsService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

public class MultiPortActivity extends TActionBarActivity {

    private TextView killPortText;
    private TextView descText;
    OnlineClient onlineClient;
    private View loginOutView;
    SwitchButton pushSwitch;

    /**
     * A null client is not put in the intent, so onlineClient stays null and the kick button does
     * nothing.
     */
    public static void start(Context context, OnlineClient data) {
        Intent intent = new Intent();
        intent.setClass(context, MultiPortActivity.class);
        if (data != null) {
            intent.putExtra("EXTRA_DATA", data);
        }
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiport);
        super.installToolbar();
        loginOutView = findViewById(R.id.multiport_loginout);
        descText = (TextView) findViewById(R.id.multiport_desc_text);
        loginOutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing is sent without a client or a network; when only the network is missing,
                // a toast is shown instead.
                if (onlineClient != null) {
                    if (NetworkUtils2.isNetworkAvailable(MultiPortActivity.this)) {
                        NIMClient.getService(AuthService.class).kickOtherClient(onlineClient)
                                .setCallback(new RequestCallback() {

                                    @Override
                                    public void onSuccess(Object param) {
                                        ToastUtil.showToast(MultiPortActivity.this, R.string.setting_success);
                                        // RESULT_OK tells a caller that started this screen for a
                                        // result that the other client was removed.
                                        MultiPortActivity.this.setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        ToastUtil.showToast(MultiPortActivity.this, R.string.operation_failed);
                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        ToastUtil.showToast(MultiPortActivity.this, R.string.operation_failed);
                                    }

                                });
                    } else {
                        ToastUtil.showToast(MultiPortActivity.this, R.string.net_broken2);
                    }
                }
            }
        });

        pushSwitch = (SwitchButton) findViewById(R.id.mobile_notify_switch);
        killPortText = (TextView) findViewById(R.id.kill_other_port);
        // 设置push开关
        if (pushSwitch != null) {
            pushSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, final boolean checkstate) {
                    // The switch state is inverted before sending: checked sends false to
                    // updateMultiportPushConfig, and unchecked sends true.
                    NIMClient.getService(SettingsService.class).updateMultiportPushConfig(!checkstate)
                            .setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    // On success, action 10017 is broadcast with no payload; the
                                    // switch already shows the new state.
                                    notifyUI(10000, 10017, null);
                                }

                                @Override
                                public void onFailed(int i) {
                                    ToastUtil.showToast(getContext(), "设置失败");
                                    // On failure the switch is set back to the opposite of the
                                    // requested state, which undoes the user's toggle.
                                    pushSwitch.setChecked(!checkstate);
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    ToastUtil.showToast(getContext(), "设置失败");
                                    pushSwitch.setChecked(!checkstate);
                                }
                            });
                }

            });
            // The initial state mirrors NotificationConfigHelper.isMultiplyPushOpen and is set
            // after the listener is attached.
            boolean pushOpen = NotificationConfigHelper.isMultiplyPushOpen();
            if (pushOpen) {
                pushSwitch.setChecked(true);
            } else {
                pushSwitch.setChecked(false);
            }
        }
        onlineClient = (OnlineClient) getIntent().getSerializableExtra("EXTRA_DATA");
        if (onlineClient != null) {
            // client types: 4 Windows, 16 Web, 1 Android, 2 iOS
            switch (onlineClient.getClientType()) {
                case 4:
                    descText.setText(R.string.computer_version_show);
                    killPortText.setText(R.string.pc_logout);
                    break;
                case 16:
                    descText.setText(R.string.web_version_show);
                    killPortText.setText(R.string.web_logout);
                    break;
                case 1:
                // Mobile types change only the description, so killPortText keeps its layout text,
                // and case 2 falls through to the default break. Unknown types leave both labels
                // as the layout set them.
                case 2:
                    descText.setText(R.string.mobile_version);
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
