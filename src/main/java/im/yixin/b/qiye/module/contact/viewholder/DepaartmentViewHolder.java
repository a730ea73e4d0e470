/*
 * Renders a department row with a forward arrow and, when SHOW_CONTACTS_NUMBER is 1, member and
 * sub-department counts from ContactTreeCache. Reading counts from the node triggers its lazy init
 * under the current visibility mode. Until all three sync time tags are set, the user count comes
 * from the department record instead of the tree.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.qiye.R;

public class DepaartmentViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, final ContactItem data) {
        // Department rows have no avatar; the arrow goes into the right text view as its left
        // drawable.
        headLayout.setVisibility(View.GONE);
        right.setVisibility(View.VISIBLE);
        Drawable arrow = context.getResources().getDrawable(R.drawable.list_next);
        // A drawable must have bounds before setCompoundDrawables; here they are its minimum size.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        right.setCompoundDrawables(arrow, null, null, null);

        DepartmentContact contact = (DepartmentContact) data.getContact();
        name.setText(contact.getDisplayName());
        if (FNPreferences.SHOW_CONTACTS_NUMBER.getInt(0) == 1) {
            desc.setVisibility(View.VISIBLE);

            Department department = contact.getDepartment();
            Node node = ContactTreeCache.getInstance().getNode(department.getDeptId());
            // With no tree node, the department's own user count is shown.
            if (node == null) {
                desc.setText(context.getString(R.string.department_number_no_dep, department.getUserNum()));
                desc.setVisibility(View.VISIBLE);
                refreshDivider(adapter, position);
                return;
            }
            // Tree counts add registered users and inactive contacts over the whole subtree, so 3
            // users and 2 contacts show 5.
            int users = isInited() ? (node.getChildContactsNum() + node.getChildUsersNum()) : department.getUserNum();
            int deps = node.getChildDepNum();
            // The user's own department shows only the people count; other departments also show
            // the number of direct visible sub-departments when it is above zero.
            if (contact.isMyDep()) {
                desc.setText(context.getString(R.string.department_my_num, users));
            } else if (node.getChildDepNum() > 0 ) {
                desc.setText(context.getString(R.string.department_number, deps, users));
            } else {
                desc.setText(context.getString(R.string.department_number_no_dep, users));
            }
        } else if (contact.isMyDep()) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(context.getString(R.string.department_my));
        } else {
            desc.setVisibility(View.GONE);
        }

        refreshDivider(adapter, position);
    }

    private boolean isInited() {
        // Zero is the default for an unset tag, so this holds only once all three tags have been
        // stored.
        return FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L) != 0
                && FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) != 0
                && FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0L) != 0;
    }

}
