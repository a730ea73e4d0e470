/*
 * Turns the cached phone contacts into PHONE_CONTACT list items: all of them when browsing, or
 * only the matches when searching.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.contacts.ContactCache;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话联系人的构造类
 */

public class PhoneNumberDataProvider {
    public static List<BaseContactItem> provider(TextClassifier textClassifier) {

        // An initial capacity of 1 << 5, that is 32, only sizes the backing array; the list still
        // grows past it.
        List<BaseContactItem> items = new ArrayList<BaseContactItem>(1 << 5);
        List<PhoneContact> contactsContacts = query(textClassifier);
        for (PhoneContact contact : contactsContacts) {
            items.add(createContactItem(contact));
        }
        return items;
    }

    private static BaseContactItem createContactItem(final PhoneContact contact) {
        return new ContactItem(contact, ItemTypes.PHONE_CONTACT);
    }

    /**
     * Each matching TelContact is wrapped in a PhoneContact, in cache order.
     */
    private static List<PhoneContact> query(TextClassifier textClassifier) {
        List<PhoneContact> list = new ArrayList<PhoneContact>();
        List<TelContact> contacts = ContactCache.getInstance().getContacts();
        for (TelContact contact : contacts) {
            // A null classifier accepts every contact.
            if (textClassifier == null || ContactSearch.hitPhoneContact(contact, textClassifier)) {
                list.add(new PhoneContact(contact));
            }
            // Only a search is capped: the loop stops after the 50th match, while without a
            // classifier every cached contact is returned.
            if (textClassifier != null && list.size() >= 50) {
                break;
            }
        }
        return list;
    }
}
