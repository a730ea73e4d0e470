/*
 * Opens the mail composer addressed to the current chat's members, but only when the user's own
 * address is in the bound-mail list kept in preferences. If it is not bound, a dialog offers the
 * bind screen. A successful bind returns through onActivityResult and continues to
 * sendEmailToContacts. That method gathers addresses for the one-to-one contact or the team
 * members, starts the composer, and logs two analytics events.
 */
package im.yixin.b.qiye.module.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.events.AnalyticsEvents.EventName;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送邮件
 */
public final class EmailAction extends InputAction {

    public EmailAction() {
        super(R.drawable.action_input_email, R.string.send_email);
    }

    @Override
    public final void onClick() {
        // The preference holds a JSON array of strings. The "[]" default parses a never-set value
        // to an empty list, which leads to the bind dialog. The user's own address, looked up by
        // account, must match an entry exactly.
        if (JSON.parseArray(FNPreferences.BIND_INLINE_MAIL.getString("[]"), String.class).contains(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()))) {
            sendEmailToContacts();
        } else {
            MessageDialogs.showOkCancelDialog(session.activity, "", session.activity.getString(R.string.inline_email_bo_bind_tip), session.activity.getString(R.string.inline_email_goto_bind),
                    session.activity.getString(R.string.cancel), true, new MessageDialogs.ConfirmCallback() {
                        @Override
                        public void doOkAction() {
                            // makeRequestCode(11) puts this action's index above the low 8 bits;
                            // onActivityResult compares against plain 11.
                            InlineEmailBindActivity.startForResult(session.activity, makeRequestCode(11));
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }).show();
        }


    }

    private void sendEmailToContacts() {
        SessionTypeEnum sessionType = session.sessionType;
        ArrayList<String> emails = new ArrayList<>();
        // Other session types collect nothing and open no composer, but the analytics events below
        // are still logged.
        if (sessionType == SessionTypeEnum.P2P) {
            Contact contact = ContactsDataCache.getInstance().getContact(session.sessionId);
            if (contact != null) {
                // Only contacts in state 1 or 5 receive mail; any other state shows an info
                // dialog. A null contact opens nothing but still reaches the event logging.
                if (contact.getState().intValue() == 1 || contact.getState().intValue() == 5) {
                    emails.add(contact.getEmail());
                    SendInlineEmailActivity.start(session.activity, emails);
                } else {
                    MessageDialogs.showInfoDialog(session.activity, session.activity.getString(R.string.inline_email_cannot_send_email), null);
                }
            }

        } else if (sessionType == SessionTypeEnum.Team) {
            List<TeamMember> members = TeamCache.getInstance().getMembers(session.sessionId);
            // Stops once 500 addresses are collected; e.g. in an 800-member team only the first
            // 500 eligible members, in list order, are addressed.
            for (int i = 0; i < members.size() && emails.size() < 500; i++) {
                Contact contact = ContactsDataCache.getInstance().getContact(members.get(i).getAccount());
                // Uses the same state rule as the one-to-one case, and the current user's own
                // entry is skipped.
                if (contact != null && (contact.getState().intValue() == 1 ||contact.getState().intValue() == 5) && !UserSession.getAccount().equals(contact.getUserId())) {
                    emails.add(contact.getEmail());
                }
            }
            SendInlineEmailActivity.start(session.activity, emails);
        }
        // Precondition: the hosting activity must be a TActionBarActivity, or this cast throws.
        TActionBarActivity activity = (TActionBarActivity) session.activity;
        activity.trackEvent(EventName.IntoWriteMailIM_mobile, null);
        activity.trackEvent(EventName.IntoEnterMailMobile, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bind continues to the composer; cancellation and other codes just fall
        // through.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            sendEmailToContacts();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
