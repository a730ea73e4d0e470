/*
 * Builds the contact items for one department of the contact tree, or for a search across all
 * contacts. provider first checks that the visibility data, contact cache and tree cache are
 * ready. It then calls query to collect contacts and wraps each one in a ContactItem whose group
 * and sort order depend on whether the contact is pinned in department id. When the data is not
 * ready, browsing gets placeholder items and a search gets nothing.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.text.TextUtils;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人树的构造类
 */
public class ContactsDataProvider {

    /**
     * Returns the items for department id. A null textClassifier means browsing that department
     * and a non-null one means searching; count wraps each contact as a
     * DepartNumberContactsContact.
     */
    public static List<BaseContactItem> provider(final String id, TextClassifier textClassifier, boolean count) {
        List<BaseContactItem> items = new ArrayList<BaseContactItem>(1 << 5);
        long updateVisibleTimetag = FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L);
        // Data counts as not ready when the visibility timetag was never stored (it reads as 0),
        // the contact cache is not initialised, or the tree cache reports null.
        boolean isNeedUpdate = updateVisibleTimetag == 0 || !ContactsDataCache.getInstance().isInit() || ContactTreeCache.getInstance().isNull();
        if (!isNeedUpdate) {
            List<ContactsContact> contactsContacts = query(id, textClassifier, count);
            for (ContactsContact contact : contactsContacts) {
                String group = null;
                List<Contact.DepInfo> depInfos = contact.getContact().getDepInfos();
                if (depInfos != null) {
                    for (int i = 0; i < depInfos.size(); i++) {
                        // A contact whose DepInfo for this department has top equal to 2 goes to
                        // the pinned group. Other contacts keep a null group, so their item falls
                        // back to its default grouping.
                        if (TextUtils.equals(id, depInfos.get(i).getDepId()) && depInfos.get(i).getTop() == 2) {
                            group = "GROUP_CONTACTS_TOP";
                            break;
                        }
                    }
                }
                items.add(createContactItem(id, contact, group));
            }
            Node node = ContactTreeCache.getInstance().getNode(id);
            // A separator follows the contacts only when there is at least one contact and the
            // department node has child departments.
            if (items.size() != 0 && node != null && node.getChildDepNum() > 0) {
                items.add(new SeperateItem(ItemTypes.SEPERATE, "GROUP_SEPERATE_CON_DEP"));
            }

        } else if (textClassifier == null) {

            // While data is not ready and nothing is being searched, five NullContactItem
            // placeholders are returned; a search in that state returns an empty list.
            for (int i = 0; i < 5; i++) {
                items.add(new NullContactItem());
            }
        }
        return items;
    }

    private static BaseContactItem createContactItem(final String id,
                                                     ContactsContact contact, final String group) {
        return new ContactItem(contact, ItemTypes.CONTACT) {
            @Override
            public final String belongsGroup() {
                if (TextUtils.isEmpty(group)) {
                    return super.belongsGroup();
                } else {
                    return group;
                }
            }

            @Override
            public final int compareTo(ContactItem o) {
                Contact contact = ((ContactsContact) getContact()).getContact();
                Contact otherContact = ((ContactsContact) o.getContact()).getContact();
                long fromTime = 0, toTime = 0;
                List<Contact.DepInfo> depInfos = contact.getDepInfos();
                for (Contact.DepInfo dep : depInfos) {
                    if (TextUtils.equals(id, dep.getDepId())) {
                        if (dep.getTop() == 2) {
                            fromTime = dep.getTopTime();
                        }
                        break;
                    }
                }
                List<Contact.DepInfo> otherDepInfos = otherContact.getDepInfos();
                for (Contact.DepInfo dep : otherDepInfos) {
                    if (TextUtils.equals(id, dep.getDepId())) {
                        if (dep.getTop() == 2) {
                            toTime = dep.getTopTime();
                        }
                        break;
                    }
                }
                if (fromTime > toTime) {
                    return -1;
                } else if (fromTime < toTime) {
                    return 1;
                } else {
                    return super.compareTo(o);
                }
            }
        };
    }

    /**
     * Without a classifier, walks the direct children of node id; with one, scans every active and
     * not-active contact that the visibility rules allow.
     */
    private static List<ContactsContact> query(final String id, TextClassifier textClassifier, boolean count) {
        List<ContactsContact> list = new ArrayList<ContactsContact>();
        List<Contact> contacts = new ArrayList<>();
        if (textClassifier == null) {
            Node node = ContactTreeCache.getInstance().getNode(id);
            if (node == null) {
                return list;
            }
            List<Node> nodes = node.getChildNodes();
            if (nodes == null) {
                return list;
            }
            for (Node n : nodes) {
                // Department nodes are skipped here; DepartmentDataProvider lists them.
                if (n.getType() == Node.TYPE_DEP) {
                    continue;
                }
                // A member is shown when either the parent node is visible or the member node's
                // current flag is non-zero.
                boolean currentVisible = node.getVisible() != 0 || n.getCurrentVisible() != 0;
                if (currentVisible) {
                    Contact c;
                    if (n.getType() == Node.TYPE_USER) {
                        c = ContactsDataCache.getInstance().getContact(n.getId());
                    } else {
                        c = ContactsDataCache.getInstance().getNotActiveContact(n.getId());
                        if (c == null) {
                            c = ContactsDataCache.getInstance().getContact(n.getId());
                        }
                    }
                    if (c != null) {
                        contacts.add(c);
                    }
                }
            }
        } else {
            contacts = ContactsDataCache.getInstance().getAllContacts();
            contacts.addAll(ContactsDataCache.getInstance().getNotActiveAllContacts());
            // The search pool combines active and not-active contacts, then keeps only those
            // visible for this search.
            contacts = VisiblePermissionHelper.filterVisible(contacts, textClassifier);
        }
        for (Contact contact : contacts) {
            List<Contact.DepInfo> depInfo = contact.getDepInfos();
            // Contacts without DepInfos are dropped in both modes, and the comparator in
            // createContactItem relies on this.
            if (depInfo == null) {
                continue;
            }
            if (textClassifier == null || ContactSearch.hitContacts(contact, textClassifier)) {
                list.add(count ? new DepartNumberContactsContact(contact) : new ContactsContact(contact));
            }
            // Only a search is capped, at 50 matches; browsing returns every visible member.
            if (textClassifier != null && list.size() >= 50) {
                break;
            }
        }
        return list;
    }
}
