/*
 * Turns the selected colleagues into two parallel lists, icons and guids, stored under the "icons"
 * and "guids" extras of the result Intent.
 */
package im.yixin.qiye.module.selector;

import android.content.Intent;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择人员返回结果处理
 */
public final class IconGuidResultHandler implements ResultHandler {
    /**
     * Same value as the anonymous icon and guid handlers built in SelectorConfigs.
     */
    private static final long serialVersionUID = -2688737846171705300L;

    @Override
    public void handle(Intent intent, List<IContact> selected) {
        ArrayList<String> icons = new ArrayList<String>();
        ArrayList<String> guids = new ArrayList<String>();
        for (IContact c : selected) {
            // Every selected entry must be a ContactsContact, or this cast fails.
            ContactsContact contact = (ContactsContact) c;
            icons.add(contact.getContact().getIcon());
            guids.add(contact.getContact().getGuid());
        }
        intent.putStringArrayListExtra("icons", icons);
        intent.putStringArrayListExtra("guids", guids);
    }
}
