/*
 * Wraps a contact together with an item type. Items sort first by that type and then by display
 * name through ContactSortUtils, and each is placed in a section named by the first letter of its
 * display name.
 */
package im.yixin.b.qiye.module.contact.item;

import android.text.TextUtils;

import im.yixin.b.qiye.common.pinyin.ContactSortUtils;
import im.yixin.b.qiye.module.contact.IContact;

/**
 * 联系人数据
 */
public class ContactItem extends BaseContactItem implements Comparable<ContactItem> {

    private final IContact contact;
    private final int dataItemType;

    public ContactItem(IContact contact, int type) {
        this.contact = contact;
        this.dataItemType = type;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return dataItemType;
    }

    @Override
    public int compareTo(ContactItem another) {
        int c = compareType(another);
        if (c != 0) {
            return c;
        }
        return ContactSortUtils.compareDisplayNames(getCompare(), another.getCompare());
    }

    @Override
    public String belongsGroup() {
        // A missing contact goes to the "?" section, and a name whose first letter comes back
        // empty goes to "#".
        if (getContact() == null) {
            return "?";
        }
        String first = ContactSortUtils.getFirstLetter(getCompare());
        return !TextUtils.isEmpty(first) ? first : "#";
    }

    /**
     * Null when there is no contact; compareTo passes that null on to
     * ContactSortUtils.compareDisplayNames.
     */
    private String getCompare() {
        IContact contact = getContact();
        return contact != null ? contact.getDisplayName() : null;
    }
}
