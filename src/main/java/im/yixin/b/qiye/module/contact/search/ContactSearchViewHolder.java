/*
 * Search-result version of the contact row: after the parent refreshes the row, it puts the
 * contact's department name into the desc view or hides that view.
 */
package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;
import android.view.View;

import java.util.List;

import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;

/**
 * 搜索结果里的同事：名字之下显示所在部门
 */
public class ContactSearchViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        super.refresh(adapter, position, item);
        String depName = null;
        // Only a ContactsContact wraps a Contact with DepInfo entries; any other kind of contact
        // leaves depName null and the line hidden.
        if (item.getContact() instanceof ContactsContact) {
            Contact contact = ((ContactsContact) item.getContact()).getContact();
            List<Contact.DepInfo> depInfos = contact.getDepInfos();
            if (depInfos != null && !depInfos.isEmpty()) {
                // Only the first department entry is used, looked up in DepartmentDataCache; a
                // department missing from the cache hides the line.
                Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(0).getDepId());
                if (department != null) {
                    depName = department.getName();
                }
            }
        }
        // Visibility is set in both branches, so the result never depends on what the row showed
        // before.
        if (TextUtils.isEmpty(depName)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setText(depName);
            desc.setVisibility(View.VISIBLE);
        }
    }
}
