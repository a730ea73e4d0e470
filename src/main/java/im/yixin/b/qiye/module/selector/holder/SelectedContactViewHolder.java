/*
 * Binds a row in a list of already chosen contacts, with a 22dp delete icon that reports the row's
 * position to the adapter's listener. The avatar depends on the contact's type: a fixed card
 * image, an account avatar, or none for a department. Department rows also get a second line whose
 * text depends on a show-count preference, the adapter's department mode, whether the department
 * is the user's own, and how its member count is worked out.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.selector.adapter.SelectableContactAdapter;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.qiye.R;

/**
 * 已选择联系人
 */
public class SelectedContactViewHolder extends SelectItemViewHolder {

    @Override
    protected void bindContact(final ContactDataAdapter adapter, final int position, ContactItem item) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setBackgroundResource(R.drawable.ic_delete);
        ViewGroup.LayoutParams layoutParams = rightText.getLayoutParams();
        layoutParams.width = ScreenUtil.dpToPx(22.0F);
        layoutParams.height = ScreenUtil.dpToPx(22.0F);
        rightText.setLayoutParams(layoutParams);
        // The listener captures the position at bind time; a rebind after the list changes
        // installs a new one.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SelectableContactAdapter) adapter).listener.onPositionClick(position);
            }
        });

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLine.getLayoutParams();
        // A zero right margin lets the short divider run to the row's right edge here.
        params.rightMargin = 0;
        bottomLine.setLayoutParams(params);
        IContact contact = item.getContact();
        nameText.setText(contact.getDisplayName());
        // The second line is hidden and the avatar shown first, because a recycled row may still
        // hold a department's layout.
        secondTitle.setVisibility(View.GONE);
        headImage.setVisibility(View.VISIBLE);
        if (contact instanceof PhoneContact) {
            headImage.setImageResource(R.drawable.default_card_head);
        } else if (contact instanceof ContactsContact) {
            ContactsContact contactsContact = (ContactsContact) contact;
            headImage.setAccount(contactsContact.getContact().getUserId());
        } else if (contact instanceof TeamMemberContact) {
            TeamMemberContact memberContact = (TeamMemberContact) contact;
            headImage.setAccount(memberContact.getTeamMember().getAccount());
        } else if (contact instanceof DepartmentContact) {
            DepartmentContact departmentContact = (DepartmentContact) item.getContact();
            // The node is looked up from the contact tree by department id; the counts below read
            // from it.
            final Node node = ContactTreeCache.getInstance().getNode(departmentContact.getDepartment().getDeptId());
            headImage.setVisibility(View.GONE);
            final int isShowNumber = FNPreferences.SHOW_CONTACTS_NUMBER.getInt(0);
            if (isShowNumber == 1) {
                secondTitle.setVisibility(View.VISIBLE);
                // The tree counts are used only when all three sync time tags are non-zero;
                // otherwise the department's own stored user count is used.
                final boolean isLatest = FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0) != 0 &&
                        FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0) != 0 && FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0) != 0;

                final int memberCount;
                if (isLatest) {
                    // Example: a node with 3 child contacts and 7 child users gives a count of 10.
                    memberCount = node.getChildContactsNum() + node.getChildUsersNum();
                } else {
                    memberCount = departmentContact.getDepartment().getUserNum();
                }
                final int depChildNumber = node.getChildDepNum();
                // In department mode the line describes child departments only; otherwise it
                // includes the member count.
                if (((SelectableContactAdapter) adapter).departmentMode) {
                    if (departmentContact.isMyDep()) {
                        secondTitle.setText(context.getString(R.string.department_my));
                    } else {
                        if (node.getChildDepNum() > 0) {
                            secondTitle.setText(context.getString(R.string.child_department_number, depChildNumber));
                        } else {
                            secondTitle.setText(context.getString(R.string.no_child_department));
                        }
                    }
                } else {
                    if (departmentContact.isMyDep()) {
                        secondTitle.setText(context.getString(R.string.department_my_num, memberCount));
                    } else {
                        if (node.getChildDepNum() > 0) {
                            secondTitle.setText(context.getString(R.string.department_number, depChildNumber, memberCount));
                        } else {
                            secondTitle.setText(context.getString(R.string.department_number_no_dep, memberCount));
                        }
                    }

                }
            } else {
                // With counts turned off, only the user's own department gets a second line.
                if (departmentContact.isMyDep()) {
                    secondTitle.setVisibility(View.VISIBLE);
                    secondTitle.setText(context.getString(R.string.department_my));
                } else {
                    secondTitle.setVisibility(View.GONE);
                }
            }
        }

    }
}
