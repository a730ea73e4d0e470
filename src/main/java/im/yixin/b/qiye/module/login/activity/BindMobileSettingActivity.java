/*
 * Shows the logged-in user's bound mobile number and offers buttons to change it or remove it.
 * `refresh` reloads the contact from the contacts cache, writes the formatted number into the
 * settings row, and shows the remove button only when both a bound mobile and an email exist.
 * `refresh` runs on create, on remote action 2009 when `GetUserInfoTrans` reports success, on
 * action 2071 when the transaction succeeds, and on an OK result for request code 2. An OK result
 * for request code 1 instead writes the returned "phone" extra directly into the row.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class BindMobileSettingActivity extends TActionBarActivity {
    /**
     * Row whose description shows the formatted number. It is left empty when nothing is bound.
     */
    SettingItem mobileItem; // 手机
    TextView bindButton;
    /**
     * Reassigned on every `refresh`, and may be null when the cache has no record for the account.
     */
    Contact contact;
    private TextView removeButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, BindMobileSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bind_mobile);
        setTitle(R.string.bind_mobile_settings_title);

        mobileItem = new SettingItem(findViewById(R.id.item_update_mobile_show));
        mobileItem.titleView.setText(getResources().getString(R.string.bind_mobile_settings_hint1));
        // The description is forced visible because it is the only place the number appears.
        mobileItem.descView.setVisibility(View.VISIBLE);

        removeButton = (TextView) findViewById(R.id.btn_remove_mobile);
        bindButton = (TextView) findViewById(R.id.btn_bind_update_mobile);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyMobileActivity.start(getContext());
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveMobileActivity.start(getContext());
            }
        });

        refresh();
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        // Any other action is ignored. Both handled actions reload the view only on success.
        switch (remote.action) {
            case 2009: {
                if (GetUserInfoTrans.isGetMyInfoSuccess(remote)) {
                    refresh();
                }
                break;
            }
            case 2071: {
                // The cast assumes action 2071 always carries an `FNHttpsTrans`.
                FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
                if (trans.isSuccess()) {
                    refresh();
                }
            }
        }

    }

    private void refresh() {
        contact = ContactsDataCache.getInstance().getContactFromDB(UserSession.getAccount());
        // False when the contact is missing or its bound mobile is null or empty. Because of the
        // short-circuit, `contact.getEmail()` further down is only reached with a non-null
        // contact.
        boolean hasBindMobile = contact != null && !TextUtils.isEmpty(contact.getBindMobile());
        String phoneStr = "";
        if (contact != null && hasBindMobile) {
            phoneStr = CountryNameFormatter.format(contact.getCountryCode(), contact.getBindMobile(), false);
        }
        // With no bound mobile this writes an empty string, which clears the row.
        mobileItem.setDesc(phoneStr);
        // For example, a bound mobile with an empty email hides the remove button, and so does an
        // email with no bound mobile.
        if (hasBindMobile && !TextUtils.isEmpty(contact.getEmail())) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The "phone" extra is shown as given, without country formatting. The remove button
            // is made visible without reloading the contact.
            if (requestCode == 1 && data != null) {
                String mobile = data.getStringExtra("phone");
                mobileItem.setDesc(mobile);
                removeButton.setVisibility(View.VISIBLE);
            } else if (requestCode == 2) {
                // After the toast, `refresh` reloads the contact so the row clears and the remove
                // button hides.
                ToastUtil.showToast(getContext(), "您已成功解绑手机号");
                refresh();
            }
        }
    }

    /**
     * Inner, non-static class, so it uses the activity's `getResources()`. It looks up the title,
     * arrow and description views inside the given row, colours the title black and hides the
     * arrow.
     */
    public final class SettingItem {
        public View rootView;
        public TextView titleView;
        public ImageView arrowView;
        public TextView descView;

        public SettingItem(View v) {
            this.rootView = v;
            this.titleView = (TextView) rootView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            this.arrowView = (ImageView) rootView.findViewById(R.id.iv_right);
            arrowView.setVisibility(View.GONE);
            this.descView = (TextView) rootView.findViewById(R.id.item_right_desc);
        }

        public final void setDesc(String desc) {
            descView.setText(desc);
        }
    }
}
