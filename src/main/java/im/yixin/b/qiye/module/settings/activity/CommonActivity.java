/*
 * General settings screen with two rows. The clear-cache row opens a confirmation dialog through
 * ItemClickListener and CleanConfirmListener. The urgent-message switch reads its state from
 * FNPreferences.URGE, and UrgeChangeListener writes it back. ItemHolder binds the views of one
 * included setting row.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.R;

/**
 * 通用设置
 *
 */

public class CommonActivity extends TActionBarActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        context.startActivity(intent);
    }

    private SwitchButton urgeSwitch;

    ItemHolder cleanItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        setTitle(R.string.settings_common);

        // 清理缓存
        cleanItem = new ItemHolder(findViewById(R.id.item_setting_common_1));
        // The shared row layout has both an arrow and a toggle. This row acts as a link, so the
        // arrow is shown and the toggle hidden.
        cleanItem.arrowView.setVisibility(View.VISIBLE);
        cleanItem.toggleView.setVisibility(View.GONE);
        // ItemClickListener chooses its action by view id, and the root view here is the one found
        // by item_setting_common_1, so the ids match.
        cleanItem.rootView.setOnClickListener(new ItemClickListener(CommonActivity.this));
        cleanItem.titleView.setText(getResources().getString(R.string.settings_common_cleancache));
        cleanItem.rootView.setVisibility(View.VISIBLE);

        // 加急消息开关
        urgeSwitch = (SwitchButton) findView(R.id.urge_setting);
        // The switch is optional in the layout; if it is absent, the preference is neither shown
        // nor changed here.
        if (urgeSwitch != null) {
            // With no stored value, the switch starts on.
            boolean urgeSwitchStatus = FNPreferences.URGE.getBoolean(true);
            urgeSwitch.setChecked(urgeSwitchStatus);
            urgeSwitch.setOnChangedListener(new UrgeChangeListener(CommonActivity.this));
        }
    }

    /**
     * No remote events are handled on this screen.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
    }

    /**
     * Inner class so it can use the activity's resources. The constructor dereferences the
     * item_title view, so every row passed in must contain one.
     */
    public final class ItemHolder {
        public View rootView;
        public TextView titleView;
        public ImageView arrowView;
        public SwitchButton toggleView;

        public ItemHolder(View v) {
            rootView = v;
            titleView = (TextView) rootView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));

            arrowView = (ImageView) rootView.findViewById(R.id.iv_right);

            toggleView = (SwitchButton) rootView.findViewById(R.id.setting_item_toggle);
        }
    }
}
