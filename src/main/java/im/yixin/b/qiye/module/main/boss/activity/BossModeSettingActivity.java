/*
 * Shows a single switch button whose label, text colour, background and tip text are each picked
 * once in onCreate from the stored IS_BOSS_MODE flag. A click either shows a notice dialog, when
 * PrivacyFlags disallows boss mode, or posts a notification carrying the inverted flag. When a
 * remote with action 3008 arrives, the activity starts MainActivity.
 */
package im.yixin.b.qiye.module.main.boss.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.me.PrivacyFlags;
import im.yixin.qiye.R;

/**
 * 老板模式设置
 */
public class BossModeSettingActivity extends TActionBarActivity implements View.OnClickListener{
    public static void start(Context context) {
        context.startActivity(new Intent(context, BossModeSettingActivity.class));
    }


    private TextView switchButton, tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_mode_setting);
        switchButton = (TextView) findView(R.id.btn_switch_boss_mode);
        tipView = (TextView) findView(R.id.tv_tip);
        switchButton.setOnClickListener(this);
        // Each of the four reads defaults to false, so a missing preference renders the "open boss
        // mode" state.
        switchButton.setText(getString(FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.string.close_boss_mode : R.string.open_boss_mode));
        switchButton.setTextColor(FNPreferences.IS_BOSS_MODE.getBoolean(false) ? getResources().getColor(R.color.txt_green) : Color.WHITE);
        switchButton.setBackgroundResource(FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.drawable.bg_boss_mode_close :R.drawable.main_green_btn_bg);
        tipView.setText(getString(FNPreferences.IS_BOSS_MODE.getBoolean(false) ? R.string.boss_switch_close_tip : R.string.boss_switch_open_tip));
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        int action = remote.action;
        // Only action 3008 is handled; every other remote is ignored.
        if (action == 3008) {
            MainActivity.start(this);
        }
    }

    @Override
    public void onClick(View v) {
        // When boss mode is not allowed, the dialog has an empty title and a no-op button, and the
        // early return keeps the flag from being toggled.
        if (!PrivacyFlags.isBossModeAllowed()) {
            MessageDialogs.showMessageDialog(this, "", getString(R.string.boss_finish_tip), getString(R.string.iknow), false,
                    v1 -> {
                    }).show();
            return;
        }
        // Sends the negation of the stored flag; nothing in this activity writes the preference
        // itself.
        notifyUI(3000, 3008, !FNPreferences.IS_BOSS_MODE.getBoolean(false));

    }
}
