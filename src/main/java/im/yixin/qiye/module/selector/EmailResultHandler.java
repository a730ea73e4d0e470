/*
 * Collects the email of each selected colleague, in selection order, into the "emails" extra of
 * the result Intent.
 */
package im.yixin.qiye.module.selector;

import android.content.Intent;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件选择人员返回结果处理
 */
public final class EmailResultHandler implements ResultHandler {

    @Override
    public void handle(Intent intent, List<IContact> selected) {
        ArrayList<String> emails = new ArrayList<String>();
        for (IContact contact : selected) {
            // Each entry must be a ContactsContact; whatever getEmail returns is added as it is.
            ContactsContact contactsContact = (ContactsContact) contact;
            emails.add(contactsContact.getContact().getEmail());
        }
        intent.putStringArrayListExtra("emails", emails);
    }
}
