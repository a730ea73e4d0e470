/*
 * Renders a person row in the contact list on top of the base row. In search mode it shows real
 * and nick names plus the departments the person actively belongs to; otherwise it shows the
 * display name alone. The data item must wrap a ContactsContact, as the casts assume.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.qiye.R;

import java.util.List;

public class ContactListViewHolder extends ContactViewHolder {

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_list_item;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem data) {
        super.refresh(adapter, position, data);
        ContactsContact contact = (ContactsContact) data.getContact();
        // The avatar is keyed by the user id, as the base class also does for ContactsContact
        // rows.
        head.setAccount(contact.getContact().getUserId());
        if (isSearchState(adapter)) {
            TeamNameHelper.bindNameViews(name, mSecondName, data.getContact().getRealName(), data.getContact().getNickName(), null, false);

            List<Contact.DepInfo> depInfos = contact.getContact().getDepInfos();
            if (depInfos != null && depInfos.size() > 0) {
                desc.setVisibility(View.VISIBLE);
                String deps = "";
                for (int i = 0; i < depInfos.size(); i++) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    // Same filter as the contact tree: the department must be cached with state 1
                    // and the membership must have state 1 or 5.
                    if (department != null
                            && department.getState() == 1
                            && (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5)) {
                        deps += department.getName() + "、";
                    }
                }
                if (!TextUtils.isEmpty(deps)) {
                    // Drops the trailing separator, so "A、B、" becomes "A、B"; if no department
                    // passes the filter, the line is hidden.
                    desc.setText(deps.substring(0, deps.length() - 1));
                } else {
                    desc.setVisibility(View.GONE);
                }
            } else {
                desc.setVisibility(View.GONE);
            }
        } else {
            // Outside search, the two-name binding from the base is overwritten with the display
            // name and an empty second line.
            name.setText(contact.getDisplayName());
            mSecondName.setText("");
            desc.setVisibility(View.GONE);
        }
        right.setVisibility(View.GONE);
    }

}
