/*
 * Lets the user choose, through a single switch row, whether their bound mobile number is marked
 * visible. loadContact seeds the switch from the cached own Contact. Flipping the switch sends
 * isMobileVisible with 1 or 0. The reply on remote action 2072 either writes the requested value
 * into the contact and its table row, or sets the switch back to the stored value. Action 30002
 * reloads the contact and reseeds the switch.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.toast.ToastManager;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.req.IsMobileVisibleReqInfo;
import im.yixin.b.qiye.network.http.trans.IsMobileVisibleTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class SetPrivateActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SetPrivateActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_private);
        setTitle(R.string.settings_private);

        privateItem = new SettingItem(findViewById(R.id.item_update_mobile_visible_1));
        privateItem.title.setText(getResources().getString(R.string.bind_mobile_settings_hint2));
        privateItem.toggle.setVisibility(View.VISIBLE);
        privateItem.bottomLine.setVisibility(View.GONE);

        // Runs after privateItem exists, because loadContact sets its switch.
        loadContact();
    }

    SettingItem privateItem;

    Contact contact;

    FNHttpsTrans request;

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        if (remote.action == 2072) {
            // The loading dialog is dismissed for every 2072 reply, before the null check.
            ProgressDialogs.dismiss();
            IsMobileVisibleTrans trans = (IsMobileVisibleTrans) remote.getObject();
            if (trans == null) {
                return;
            }
            if (trans.isSuccess()) {
                // The value saved comes from the sent request data rather than the response body,
                // so the contact holds exactly the value that was requested.
                IsMobileVisibleReqInfo request = (IsMobileVisibleReqInfo) trans.getReqData();
                contact.setIsMobileVisible(request.getIsVisible());
                ContactTableHelper.updateUserByUserId(contact);
                ToastManager.getInstance().showText("设置成功", Toast.LENGTH_LONG, this);
            } else {
                // On failure, the switch is set back from the contact's stored value, where only 1
                // counts as on.
                privateItem.setChecked(contact.getIsMobileVisible() == 1);
                String errMsg = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg(), "设置失败");
                ToastManager.getInstance().showText(errMsg, Toast.LENGTH_LONG, this);
            }

        } else if (remote.action == 30002) {
            // Reloads the contact from the cache and reseeds the switch.
            loadContact();
        }
    }

    public final class SettingItem {
        public View root;

        public SwitchButton toggle;
        public ImageView arrow;
        public TextView title;
        public TextView rightDesc;
        public View bottomLine;

        public SettingItem(View r) {
            root = r;

            title = (TextView) root.findViewById(R.id.item_title);
            title.setTextColor(getResources().getColor(R.color.color_black_111111));

            arrow = (ImageView) root.findViewById(R.id.iv_right);
            arrow.setVisibility(View.GONE);

            toggle = (SwitchButton) root.findViewById(R.id.setting_item_toggle);
            toggle.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    onToggleChanged(root, checkState);
                }
            });

            rightDesc = (TextView) root.findViewById(R.id.item_right_desc);
            bottomLine = root.findViewById(R.id.bottom_line);
        }

        public final void setChecked(boolean checked) {
            toggle.setChecked(checked);
        }
    }

    public final synchronized void onToggleChanged(View v, boolean checkState) {
        int vId = v.getId();
        // Only the visibility row is handled. With no contact loaded, nothing is sent.
        if (vId == R.id.item_update_mobile_visible_1) {
            if (contact != null) {
                // true maps to 1 and false to 0. The reply arrives as action 2072.
                request = FNHttpClient.isMobileVisible(checkState ? 1 : 0);
            }
        }
    }

    /**
     * 读取个人信息
     */
    private void loadContact() {
        // Looks up the contact for the session account. A null contact, or one with no bound
        // mobile, leaves the switch in its current position, but `contact` is still replaced.
        contact = ContactsDataCache.getInstance().getContactFromDB(UserSession.getAccount());
        if (contact == null || TextUtils.isEmpty(contact.getBindMobile())) {
            return;
        }
        // Only a value of 1 shows the switch on. Any other value shows it off.
        privateItem.setChecked(contact.getIsMobileVisible() == 1);
    }
}
