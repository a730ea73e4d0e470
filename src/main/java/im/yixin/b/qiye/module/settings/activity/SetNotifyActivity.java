/*
 * Shows notification settings: a master push switch plus vibrate and ring switches. The initial
 * states come from the stored status-bar notification config and the NOTIFY_TOGGLE preference,
 * which reads true when unset. setNotifyEnabled both sets the master switch and shows or hides the
 * vibrate and ring rows, the divider lines and the hint. Each SettingItem forwards switch changes
 * to onToggleChanged. That method applies ring and vibrate locally, and sends the master switch to
 * the mix-push service, updating prefs and views from the callback.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushService;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

public class SetNotifyActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SetNotifyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_notify);
        setTitle(R.string.settings_notify);

        // The config supplies only the vibrate and ring states. The push switch state comes from
        // NOTIFY_TOGGLE below.
        StatusBarNotificationConfig config = NotificationPrefs.getNotificationConfig();

        pushItem = new SettingItem(findViewById(R.id.item_setting_msg_push));
        pushItem.setTitleText(this, R.string.settings_push_msg);

        vibrateItem = new SettingItem(findViewById(R.id.item_setting_vibrate));
        vibrateItem.setTitleText(this, R.string.settings_vibrate);
        vibrateItem.setChecked(config.vibrate);

        ringItem = new SettingItem(findViewById(R.id.item_setting_ring));
        ringItem.setTitleText(this, R.string.settings_ring);
        ringItem.setChecked(config.ring);

        sublineStart = findView(R.id.subline_start);
        sublineEnd = findView(R.id.subline_end);
        hintView = (TextView) findView(R.id.hint);

        // Must run after the divider and hint views are found, because it changes their
        // visibility.
        setNotifyEnabled(FNPreferences.NOTIFY_TOGGLE.getBoolean(true));
    }

    /**
     * 是否隐藏其他通知设置.
     */
    private void setNotifyEnabled(boolean enable) {
        pushItem.setChecked(enable);
        // When disabled, the vibrate and ring rows are hidden, but their switch states and stored
        // config are left as they are.
        vibrateItem.setItemVisible(enable);
        ringItem.setItemVisible(enable);
        if (enable) {
            sublineEnd.setVisibility(View.VISIBLE);
            sublineStart.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
        } else {
            sublineEnd.setVisibility(View.GONE);
            sublineStart.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }

    SettingItem pushItem; // 推送设置

    SettingItem vibrateItem; // 震动

    SettingItem ringItem; // 响铃

    View sublineStart;
    View sublineEnd;
    TextView hintView;

    public final class SettingItem {
        public View root;

        public SwitchButton toggle;
        public ImageView arrow;
        public TextView title;

        public SettingItem(View r) {
            root = r;

            title = (TextView) root.findViewById(R.id.item_title);
            title.setTextColor(getResources().getColor(R.color.color_black_111111));

            arrow = (ImageView) root.findViewById(R.id.iv_right);
            // These rows are switches only, so the arrow is hidden and the toggle is shown.
            arrow.setVisibility(View.GONE);

            toggle = (SwitchButton) root.findViewById(R.id.setting_item_toggle);
            toggle.setVisibility(View.VISIBLE);
            // 设置toggle
            toggle.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    // Passes root so onToggleChanged can dispatch on the row's layout id.
                    onToggleChanged(root, checkState);
                }
            });
        }

        public final void setTitleText(Context context, int titleId) {
            title.setText(context.getResources().getString(titleId));
        }

        public final void setChecked(boolean checked) {
            toggle.setChecked(checked);
        }

        public final void setItemVisible(boolean visible) {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The push branch returns right after starting the asynchronous request, so the method's lock
     * does not cover the callback that later runs.
     */
    public final synchronized void onToggleChanged(View v, final boolean checkState) {
        switch (v.getId()) {
            case R.id.item_setting_msg_push:
                // 显示loading
                ProgressDialogs.show(getContext(), "", true);

                // 打开或关闭推送
                NIMClient.getService(MixPushService.class).enable(checkState).setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        ProgressDialogs.dismiss();
                        // On success, the preference, the helper's notification config and the
                        // rows all take the new state.
                        NotificationPrefs.setNotifyToggle(checkState);
                        NotificationConfigHelper.toggleNotification(checkState);
                        setNotifyEnabled(checkState);
                    }

                    @Override
                    public void onFailed(int code) {
                        ProgressDialogs.dismiss();
                        // Any failure first puts the master switch and rows back to the previous
                        // state.
                        setNotifyEnabled(!checkState);
                        // Code 2 ends like a success: after the revert, the state is set to
                        // checkState again and saved. Code 416 shows a too-frequent toast, and any
                        // other code shows a generic retry toast.
                        if (code == 2) {
                            NotificationPrefs.setNotifyToggle(checkState);
                            NotificationConfigHelper.toggleNotification(checkState);
                            setNotifyEnabled(checkState);
                        } else if (code == 416) {
                            ToastUtil.showToast(getContext(), "操作太频繁");
                        } else {
                            ToastUtil.showToast(getContext(), "设置失败请重试");
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // An exception closes the dialog, reverts the rows and shows a toast. Prefs and row
                        // visibility stay as they were.
                        ProgressDialogs.dismiss();
                        setNotifyEnabled(!checkState);
                        ToastUtil.showToast(getContext(), "设置失败请重试");
                    }
                });
                break;

            case R.id.item_setting_ring:
                // Ring and vibrate changes go straight to the helper, with no server call and no
                // dialog.
                NotificationConfigHelper.setRing(checkState);
                break;

            case R.id.item_setting_vibrate:
                NotificationConfigHelper.setVibrate(checkState);
                break;

            default:
                break;
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }
}
