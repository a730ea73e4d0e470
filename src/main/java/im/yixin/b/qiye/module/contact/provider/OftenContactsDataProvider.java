/*
 * Builds the frequent-contacts list. It takes the contacts from ContactTableHelper's often list,
 * removes guid duplicates, appends the special often contacts and, when anything was added, puts a
 * label item at the end.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItemFactory;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 常用联系人的构造类
 */
public class OftenContactsDataProvider {

    public static List<BaseContactItem> provider() {

        List<BaseContactItem> items = new ArrayList<BaseContactItem>(1 << 5);

        // Before any visibility timetag is stored, an empty list is returned.
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) == 0) {
            // need update
            return items;
        }


        List<ContactsContact> contactsContacts = query();
        for (ContactsContact contact : contactsContacts) {
            items.add(new ContactItem(contact, ItemTypes.CONTACT));
        }

        items.addAll(SpecialContactHelper.getSpecialOftenContact());

        // 常用联系人分组标签
        if (items.size() > 0) {
            // The label is appended last and only when the list is non-empty, so an empty result
            // stays empty.
            items.add(LabelItemFactory.createOftenContact());
        }

        return items;
    }
    // 来自查询
    private static List<ContactsContact> query() {
        List<Contact> contacts = ContactTableHelper.getOftenContacts();
        List<ContactsContact> list = new ArrayList<ContactsContact>(contacts.size());

        Set<String> accounts = new HashSet<String>();

        for (Contact contact : contacts) {
            // Set.add returns false for a guid already seen, so only the first contact per guid is
            // kept: guids a, b, a give two items.
            if (accounts.add(contact.getGuid())) {
                list.add(new ContactsContact(contact));
            }
        }

        return list;
    }
}
