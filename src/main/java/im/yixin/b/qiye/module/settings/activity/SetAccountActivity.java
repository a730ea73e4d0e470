/*
 * Shows the signed-in account and a change-password row. Each row is wrapped in a SettingItem,
 * which finds its title, description and arrow views and forwards clicks to onItemClick.
 * onItemClick acts only on the change-password row: depending on stored preferences, it opens a
 * web password page or the in-app ModifyPWActivity.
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
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.qiye.R;

public class SetAccountActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SetAccountActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_account);
        setTitle(R.string.settings_account);

        accountShowItem = new SettingItem(findView(R.id.item_account_show));
        accountShowItem.setTitleText(this, R.string.settings_account_show);
        // The account row is display only, with no arrow. Its clicks still reach onItemClick but
        // match no handled id.
        accountShowItem.arrow.setVisibility(View.GONE);
        accountShowItem.desc.setText(LoginFlow.getAppAccount());

        updatePwItem = new SettingItem(findView(R.id.item_update_pw));
        updatePwItem.setTitleText(this, R.string.settings_update_pw);
    }

    SettingItem accountShowItem;

    SettingItem updatePwItem; // 修改密码

    public final class SettingItem {
        public View root;

        public ImageView arrow;
        public TextView title;
        public TextView desc;

        public SettingItem(View r) {
            root = r;

            title = (TextView) root.findViewById(R.id.item_title);
            title.setTextColor(getResources().getColor(R.color.color_black_111111));
            desc = (TextView) root.findViewById(R.id.item_desc);
            arrow = (ImageView) root.findViewById(R.id.iv_right);

            // The arrow is shown by default. Rows that should not look clickable hide it after
            // construction.
            arrow.setVisibility(View.VISIBLE);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes root so onItemClick can dispatch on the row's layout id.
                    onItemClick(root);
                }
            });
        }

        public final void setTitleText(Context context, int titleId) {
            title.setText(context.getResources().getString(titleId));
        }
    }

    public final synchronized void onItemClick(View v) {
        if (v.getId() == R.id.item_update_pw) {
            // THIRD_TYPE reads -1 when unset, so only stored values of 2 or 3 take the web path.
            int thirdType = FNPreferences.THIRD_TYPE.getInt(-1);
            if (thirdType == 2 || thirdType == 3 ) {
                String webUserName = null;
                // ACCOUNT_TYPE reads 1 when unset. Only a stored 2 selects SpecialMail as the web
                // user name; otherwise APPACCOUNT is used, and either can be null if nothing is
                // stored.
                if (FNPreferences.ACCOUNT_TYPE.getInt(1) == 2) {
                    webUserName = FNPreferences.SpecialMail.getString(null);
                } else {
                    webUserName = FNPreferences.APPACCOUNT.getString(null);
                }
                WebViewUtil.startChangePW(getContext(), webUserName);
            } else {
                // Every other third-party type, including the unset -1, uses the in-app two-step
                // screen.
                ModifyPWActivity.start(SetAccountActivity.this);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }
}
