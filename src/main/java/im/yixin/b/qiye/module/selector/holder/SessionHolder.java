/*
 * Binds a recent-session row: the display name plus a head image chosen by session type and
 * account. Team sessions get the group icon, a session whose contact id equals the logged-in
 * account gets the file-assistant head, and every other session loads the avatar by contact id.
 */
package im.yixin.b.qiye.module.selector.holder;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.qiye.module.recent.RecentContactItem;
import im.yixin.qiye.R;

public class SessionHolder extends SelectItemViewHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        nameText.setText(contact.getDisplayName());
        // The cast requires the item's contact to be a RecentContactItem; the team check comes
        // before the account check.
        if(((RecentContactItem)item.getContact()).recentContact.getSessionType() == SessionTypeEnum.Team){
            headImage.setImageResource(R.drawable.icon_group);
        }else if(UserSession.getAccount().equals(contact.getContactId())){
           headImage.setImageResource(R.drawable.file_assist_head);
        }else {
            headImage.loadAvatar(contact.getContactId());
        }
    }
}
