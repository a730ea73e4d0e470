/*
 * Builds the contact and team result lists for the search screen. provide(int, TextClassifier)
 * routes each item type to provideContact or provideTeam. These query the caches, cap the result
 * at the per-type maximum from SearchOption.showMax, and may append a "more" row. Contact results
 * are ordered by most recent chat time before being cut to that maximum. The static provider
 * method is public, so other screens can use the same contact search without the per-type caps.
 */
package im.yixin.b.qiye.module.contact.search;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.team.contactitem.TeamContactItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSearchDataProvider extends DataProvider {
    /**
     * Upper bound on matches that query collects for a non-null keyword. It is applied before any
     * per-type cap.
     */
    public static final int SEARCH_RESULT_MAX_COUNT = 50;
    private SearchOption option;
    public boolean hasMoreItem = false;

    ContactSearchDataProvider(SearchOption option) {
        this.option = option;
        // itemTypes and option.showMax are read in parallel by getMaxByType, so they must be
        // index-aligned.
        this.itemTypes = option.types;
    }

    @Override
    public List<BaseContactItem> provide(TextClassifier searchText, int typeIndex) {
        return super.provide(searchText, typeIndex);
    }

    @Override
    public List<BaseContactItem> provide(int type, TextClassifier searchText) {
        List<BaseContactItem> itemList;
        switch (type) {
            case ItemTypes.CONTACT:
                itemList = provideContact(searchText);
                break;

            case ItemTypes.TEAM:
                itemList = provideTeam(searchText);
                break;
            // The global cloud contact type reuses the local contact search. Unknown types produce
            // an empty list rather than null.
            case ItemTypes.CONTACTS.CONTACT_SPECIAL_GLOBAL_CLOUD:
                itemList = provideContact(searchText);
                break;
            default:
                itemList = new ArrayList<>();
                break;
        }

        return itemList;
    }

    /**
     * 搜索群组
     */
    private List<BaseContactItem> provideTeam(TextClassifier searchText) {
        List<BaseContactItem> list = TeamContactItems.buildTeamItems(searchText);
        int max = getMaxByType(ItemTypes.TEAM);
        // Truncation happens only when the list is strictly larger than the cap, so a list of
        // exactly max items gets no "more" row.
        if (list.size() > max) {
            List<BaseContactItem> sortMaxItem = getSortMaxItem(list, max);
            if (option.isShowMore) {
                sortMaxItem.add(new MoreItem(ItemTypes.SEARCH_TEAM_MORE));
            }
            return sortMaxItem;
        } else {
            return list;
        }
    }

    /**
     * 搜索个人
     */
    private List<BaseContactItem> provideContact(TextClassifier searchText) {
        List<BaseContactItem> list = new ArrayList<>();

        //判断可见性数据是否请求过，没有被更新时不能做搜索
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) == 0L || FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L) == 0L) {
            list.add(new MoreItem(ItemTypes.SEARCH_CLOUD));
            return list;
        }

        List<BaseContactItem> contactItems = provider(searchText);

        int max = getMaxByType(ItemTypes.CONTACT);
        if (contactItems.size() > max) {
            List<BaseContactItem> sortMaxItem = getSortMaxItem(contactItems, max);
            if (option.isShowMore) {
                sortMaxItem.add(new MoreItem(ItemTypes.SEARCH_CONTACT_MORE));
            }
            return sortMaxItem;
        } else {
            return contactItems;
        }
    }

    @NonNull
    private List<BaseContactItem> getSortMaxItem(List<BaseContactItem> list, int max) {
        List<Comparable> t = new ArrayList<>();
        for (BaseContactItem contactItem : list) {
            ContactItem item = (ContactItem) contactItem;
            t.add(item);
        }
        Collections.sort(t);

        List<BaseContactItem> r = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            r.add((BaseContactItem) t.get(i));
        }
        return r;
    }

    /**
     * Looks up the index of type in itemTypes and returns the showMax entry at that index. For
     * example, itemTypes {CONTACT, TEAM} with showMax {3, 5} gives 5 for TEAM. A type not listed
     * gets Integer.MAX_VALUE, which means no cap.
     */
    private int getMaxByType(int type) {
        for (int i = 0; i < itemTypes.length; i++) {
            if (itemTypes[i] == type) {
                return option.showMax[i];
            }
        }
        return Integer.MAX_VALUE;
    }

    public static List<BaseContactItem> provider(TextClassifier searchText) {
        List<BaseContactItem> contactItemList = new ArrayList<>();
        // The cache query and the blocking recent-session query both run before the empty-keyword
        // check below. So an empty search still pays for both and then returns an empty list.
        List<ContactsContact> contactList = query(searchText);

        List<RecentContact> recentContactList =
                NIMClient.getService(MsgService.class).queryRecentContactsBlock();

        // 非搜索状态下不返回联系人
        if (searchText == null || TextUtils.isEmpty(searchText.text)) {
            return contactItemList;
        }

        // 搜索状态下，把会议助手、日历等功能联系人加进来
        SpecialContactHelper.filterSpecialContact(contactList, searchText);

        for (ContactsContact contact : contactList) {
            // Every item shares the same recentContactList, which its compareTo scans on each
            // comparison.
            BaseContactItem item = createContactItem(contact, recentContactList);
            contactItemList.add(item);
        }

        return contactItemList;
    }

    private static BaseContactItem createContactItem(final ContactsContact contact, final List<RecentContact> recentContactList) {
        return new ContactItem(contact, ItemTypes.CONTACT) {
            @Override
            public final String belongsGroup() {
                return "GROUP_CONTACTS";
            }


            @Override
            public final int compareTo(ContactItem another) {
                // Without recent sessions the default ContactItem ordering is used.
                if (recentContactList == null) {
                    return super.compareTo(another);
                }

                // 比较时间戳
                long selfTime = Long.MIN_VALUE;
                long anotherTime = Long.MIN_VALUE;
                for (RecentContact recentContact : recentContactList) {
                    if (recentContact.getContactId().equals(contact.getContactId())) {
                        selfTime = recentContact.getTime();
                    }

                    if (recentContact.getContactId().equals(another.getContact().getContactId())) {
                        anotherTime = recentContact.getTime();
                    }
                }

                // Newer first: a self time of 200 against another's 100 returns -1, placing self
                // earlier. Equal times, including both missing, fall back to the default ordering.
                if (selfTime > anotherTime) {
                    return -1;
                } else if (selfTime < anotherTime) {
                    return 1;
                }

                return super.compareTo(another);
            }
        };
    }

    private static List<ContactsContact> query(TextClassifier searchText) {
        List<ContactsContact> contactList = new ArrayList<>();
        List<Contact> allContacts = ContactsDataCache.getInstance().getAllContacts();
        // Inactive contacts are appended to the active ones so that both are filtered and matched
        // together.
        allContacts.addAll(ContactsDataCache.getInstance().getNotActiveAllContacts());
        //过滤不可见的
        List<Contact> visibleContacts = VisiblePermissionHelper.filterVisible(allContacts, searchText);
        for (Contact contact : visibleContacts) {
            // A null keyword accepts every visible contact, and the 50-item cap below is skipped
            // in that case.
            if (searchText == null || ContactSearch.hitContacts(contact, searchText)) {
                contactList.add(new ContactsContact(contact));
            }
            // The cap is checked after adding, so a keyword search returns at most exactly
            // SEARCH_RESULT_MAX_COUNT contacts. These are the first ones in cache order, not the
            // best matches.
            if (searchText != null && contactList.size() >= SEARCH_RESULT_MAX_COUNT) {
                break;
            }
        }

        return contactList;
    }
}
