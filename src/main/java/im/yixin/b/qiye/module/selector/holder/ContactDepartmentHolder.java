/*
 * Binds a contact row in a selector list: the name, the avatar loaded by user id, and, only while
 * a search query is active, a second line listing the contact's departments. Outside search the
 * name is the display name. During search, TeamNameHelper.bindNameViews spreads the real name and
 * nickname over two views. The department line is built from the contact's DepInfo list checked
 * against DepartmentDataCache, and it is hidden whenever no department qualifies.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;

import java.util.List;

public class ContactDepartmentHolder extends SelectItemViewHolder {

    @Override
    protected void bindContact(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        // Cleared first so the second name view stays empty unless bindNameViews fills it during
        // search.
        nicknameSecond.setText("");
        if(!hasQuery(adapter)) {
            nameText.setText(contact.getDisplayName());
        } else {
            TeamNameHelper.bindNameViews(nameText, nicknameSecond, contact.getRealName(), contact.getNickName(), null, false);
        }

        // The cast assumes every item bound here wraps a ContactsContact; any other IContact
        // throws ClassCastException.
        ContactsContact c = (ContactsContact) contact;
        headImage.loadAvatar(c.getContact().getUserId());
        if(hasQuery(adapter)) {
            List<Contact.DepInfo> depInfos = ((ContactsContact) contact).getContact().getDepInfos();
            if(depInfos != null && depInfos.size() > 0) {
                secondTitle.setVisibility(View.VISIBLE);
                String deps = "";
                for(int i = 0; i < depInfos.size(); i++) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    // A department is listed only when it is in the cache with state 1 and the
                    // contact's own membership entry has state 1 or 5; all others are skipped
                    // silently.
                    if(department!=null  && department.getState() == 1
                            && (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5)) {
                        deps += department.getName() + "、";
                    }
                }
                // Each kept name is followed by the separator, so cutting the last character
                // removes the trailing one: departments A and B give "A、B、" and then "A、B".
                if(!TextUtils.isEmpty(deps)) {
                    secondTitle.setText(deps.substring(0, deps.length() - 1));
                } else {
                    secondTitle.setVisibility(View.GONE);
                }
            } else {
                secondTitle.setVisibility(View.GONE);
            }
        } else {
            secondTitle.setVisibility(View.GONE);
        }
    }
}
