package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ContactItem;

/**
 * RecentContact
 */
public final class RecentContactGroupItem extends ContactItem {
    public RecentContactGroupItem(IContact contact) {
        super(contact, 4);
    }

    @Override
    public int compareTo(ContactItem another) {
        // Both items must wrap a RecentContactItem, or the cast throws ClassCastException.
        RecentContact arg0 = (RecentContact) ((RecentContactItem) this.getContact()).recentContact;
        RecentContact arg1 = (RecentContact) ((RecentContactItem) another.getContact()).recentContact;

        long time0 = arg0.getTime();
        long time1 = arg1.getTime();

        // Newest first: the larger time sorts earlier. Explicit comparison avoids the overflow of
        // casting a long difference to int.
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
        return "GROUP_RECENT";
    }
}
