/*
 * Wraps a recent-contact entry as a contact list item in the selector's recent group, ordered so
 * the most recently active conversation comes first.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.qiye.module.selector.SelectorGroupStrategy;

/**
 * RecentContact
 */
public final class RecentContactGroupItem extends ContactItem {
    public RecentContactGroupItem(IContact contact) {
        super(contact, 4);
    }

    @Override
    public int compareTo(ContactItem another) {
        // Both items must wrap a RecentContactItem or the casts throw ClassCastException; order is
        // by descending time, e.g. mine at 200 and other at 100 returns -1, so mine sorts first.
        RecentContact mine = ((RecentContactItem) this.getContact()).recentContact;
        RecentContact other = ((RecentContactItem) another.getContact()).recentContact;

        long time0 = mine.getTime();
        long time1 = other.getTime();

        if (time0 > time1) {
            return -1;
        } else if (time0 < time1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String belongsGroup() {
        return SelectorGroupStrategy.GROUP_RECENT;
    }
}
