/*
 * Draws a team row in search results: the base refresh runs first, then the name is replaced with
 * the display name and member count followed by 人. The second name line is hidden and no watermark
 * is used.
 */
package im.yixin.b.qiye.module.contact.search;

import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;
import im.yixin.b.qiye.module.team.contact.TeamContact;

public class TeamSearchViewHolder extends ContactViewHolder {
    
    @Override
    public void refresh(ContactDataAdapter contactDataAdapter, int position, ContactItem item) {
        super.refresh(contactDataAdapter, position, item);
        // The item's contact must be a TeamContact. GlobalSearchActivity registers this holder for
        // ItemTypes.TEAM.
        TeamContact contact = (TeamContact) item.getContact();
        name.setText(contact.getDisplayName() + "(" + contact.getMemberCount() + "人)");
        mSecondName.setVisibility(View.GONE);
    }

    @Override
    protected boolean useWaterMark() {
        return false;
    }

    
}
