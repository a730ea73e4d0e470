/*
 * Converts the selected phone-team members into TelContact records, in selection order, and puts
 * the list under the "TelContacts" extra.
 */
package im.yixin.qiye.module.selector;

import android.content.Intent;
import android.text.TextUtils;

import im.yixin.b.qiye.common.util.NumberParser;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话号码选择人员返回结果处理
 */
public final class PhoneMemberTelHandler implements ResultHandler {
    @Override
    public void handle(Intent intent, List<IContact> selected) {
        ArrayList<TelContact> telContacts = new ArrayList<TelContact>();
        for (IContact contact : selected) {
            TelContact telContact = new TelContact();
            PhoneTeamMemberContact phoneTeamMemberContact = ((PhoneTeamMemberContact) contact);
            Contact memberContact = phoneTeamMemberContact.getContact();
            // The user id and guid arrive as strings and are parsed to long through NumberParser.
            telContact.setUid(NumberParser.parseLong(memberContact.getUserId()));
            telContact.setGuid(NumberParser.parseLong(memberContact.getGuid()));
            String name = phoneTeamMemberContact.getDisplayName();
            // The display name wins; the contact's own name is the fallback when the display name
            // is null or empty.
            if (TextUtils.isEmpty(name)) {
                name = memberContact.getName();
            }
            telContact.setName(name);
            // With no bound mobile, the phone stays unset and privacy flag 1 is set. Otherwise the
            // bound number is copied and the flag is left alone.
            if (TextUtils.isEmpty(memberContact.getBindMobile())) {
                telContact.setPrivacyFlag(1);
            } else {
                telContact.setPhone(memberContact.getBindMobile());
            }
            telContacts.add(telContact);
        }
        intent.putExtra("TelContacts", telContacts);
    }
}
