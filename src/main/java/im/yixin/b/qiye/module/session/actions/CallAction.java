/*
 * Offers a phone call to the other person in a one-to-one chat. onClick checks the call-state
 * guard and that a detailed contact is cached. showCallDialog then formats the contact's country
 * code and bound mobile into phoneNumber and shows a confirm dialog whose OK calls dial. dial
 * requests CALL_PHONE when it is denied, and otherwise fires a system call intent.
 * onUserInfoLoaded refreshes phoneNumber after the contact's data arrives.
 */
package im.yixin.b.qiye.module.session.actions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.qiye.R;

public final class CallAction extends InputAction {

    /**
     * Shared by showCallDialog, the dialog's OK callback and onUserInfoLoaded; whichever wrote
     * last decides the number dialed.
     */
    public String phoneNumber;

    public CallAction(SessionContext ctx) {
        super(R.drawable.message_action_call_selector, R.string.input_call_number);
        // The session comes in through the constructor, so its fields are usable from the first
        // click.
        this.session = ctx;
    }

    @Override
    public final void onClick() {
        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        // With no detailed contact cached, the click does nothing visible.
        if (ContactsDataCache.getInstance().getContactInDetail(session.sessionId, true) != null) {
            showCallDialog();
        }

    }

    public final void dial(final String number) {
        if (ActivityCompat.checkSelfPermission(session.activity, android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_DENIED) {
            // The CALL_PHONE request uses code 4, and this call returns without dialing.
            ActivityCompat.requestPermissions(session.activity, new String[]{android.Manifest.permission.CALL_PHONE}, 4);
            //用户需要授权
            return;
        }
        // ACTION_CALL places the call directly rather than opening the dialer, which is why
        // CALL_PHONE is required.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        try {
            session.activity.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            // no app on this device places calls; nothing to open
        }
    }

    public final void showCallDialog() {
        Contact c = ContactsDataCache.getInstance().getContact(session.sessionId);
        // Country code and bound mobile are combined into one string that is both shown and
        // dialed; an empty result leads to the tips dialog instead.
        phoneNumber = CountryNameFormatter.format(c.getCountryCode(), c.getBindMobile(), true);
        if (TextUtils.isEmpty(phoneNumber)) {
            showTipsDialog();
            return;
        }


        MessageDialogs.showOkCancelDialog(session.activity, DisplayNameHelper.getDisplayName(session.sessionId, SessionTypeEnum.P2P) + "电话", phoneNumber, "呼叫", null, true, new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {
                // Reads the field when OK is pressed, so an onUserInfoLoaded update while the
                // dialog is open changes the number dialed.
                dial(phoneNumber);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();

    }

    private void showTipsDialog() {
        MessageDialogs.showMessageDialog(session.activity, null, DisplayNameHelper.getDisplayName(session.sessionId, SessionTypeEnum.P2P) + "还没有在个人名片中填写电话号码", "知道了", true, null);
    }


    /**
     * 对方资料拉到后更新要拨打的号码
     */
    public final void onUserInfoLoaded() {
        Contact c = ContactsDataCache.getInstance().getContact(session.sessionId);
        // A missing contact leaves the previously formatted number in place.
        if (c != null) {
            phoneNumber = CountryNameFormatter.format(c.getCountryCode(), c.getBindMobile(), true);
        }
    }
}
