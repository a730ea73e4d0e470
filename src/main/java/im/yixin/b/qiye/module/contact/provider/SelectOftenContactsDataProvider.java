/*
 * Builds the frequent contacts for a selection screen, optionally filtered by a search classifier.
 * query reads the often list, applies the visibility filter unless CAN_SEARCH is 1, matches
 * against the classifier, removes guid duplicates and caps searches at 50. provider wraps the
 * result and decides whether to add the frequent-contacts label.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.text.TextUtils;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItemFactory;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 常用联系人的构造类
 */
public class SelectOftenContactsDataProvider {

    public static List<BaseContactItem> provider(TextClassifier textClassifier, boolean count) {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>(1 << 5);

        // Nothing is returned until a visibility timetag is stored.
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) == 0) {
            // need update
            return items;
        }
        List<ContactsContact> contactsContacts = query(textClassifier, count);
        for (ContactsContact contact : contactsContacts) {
            items.add(new ContactItem(contact, ItemTypes.CONTACT));
        }
        List<BaseContactItem> specialContacts = SpecialContactHelper.getSpecialOftenContact();
        int size = specialContacts.size();
        // The label is added unless both lists are empty or a non-empty search text is present.
        // For example, with no often contacts, two special ones and no search, the label is still
        // added. Special contacts only feed this check and are not added to items.
        if (!((size == 0 && items.size() == 0)
                || (textClassifier != null && !TextUtils.isEmpty(textClassifier.text)))) {
            items.add(LabelItemFactory.createOftenContact());
        }
        return items;
    }
    // 来自查询
    private static List<ContactsContact> query(TextClassifier textClassifier, boolean count) {
        List<ContactsContact> list = new ArrayList<ContactsContact>();
        List<Contact> contacts = ContactTableHelper.getOftenContacts();

        // CAN_SEARCH reads as 2 when unset; only the value 1 skips the visibility filter.
        boolean isLimit = FNPreferences.CAN_SEARCH.getInt(2) == 1;
        if (!isLimit) {
            boolean isIgnore = ContactTreeCache.getInstance().isIgnoreVisiblePermission();
            if (textClassifier == null) {
                // For browsing, ignoring visibility is switched off so the filter applies. The
                // previous flag is restored right after filtering, so the override lasts only for
                // this call.
                ContactTreeCache.getInstance().ignoreVisiblePermission(false);
                // 不搜索则过滤可见
            }
            contacts = VisiblePermissionHelper.filterVisible(contacts, textClassifier);
            ContactTreeCache.getInstance().ignoreVisiblePermission(isIgnore);
        }
        Set<String> set = new HashSet<String>();

        for (Contact contact : contacts) {
            if (textClassifier == null || ContactSearch.hitContacts(contact, textClassifier)) {
                // The guid set keeps only the first matching contact per guid.
                if (set.add(contact.getGuid())) {
                    list.add(count ? new DepartNumberContactsContact(contact) : new ContactsContact(contact));
                }
            }
            // A search stops once 50 contacts are collected.
            if (textClassifier != null && list.size() >= 50) {
                break;
            }
        }
        return list;
    }
}
