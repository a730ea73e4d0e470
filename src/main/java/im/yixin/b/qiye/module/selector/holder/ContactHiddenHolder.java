/*
 * Binds a contact row for selection lists that can include contacts hidden from the user: name,
 * avatar, a second line, and a hide label on the right. The second line is first set to the email,
 * then the department block decides its final state. With a query it lists the contact's active
 * departments or is hidden; without a query it is hidden. The hide label appears when CAN_SEARCH
 * reads 2 and VisiblePermissionHelper says the contact is not visible.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.qiye.R;

import java.util.List;

public class ContactHiddenHolder extends SelectItemViewHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position,ContactItem item) {
        ContactsContact c = (ContactsContact) item.getContact();
        // Emptied so that only the search path, through bindNameViews, can put a nickname here.
        nicknameSecond.setText("");
        if(!hasQuery(adapter)) {
            nameText.setText(c.getDisplayName());
            secondTitle.setText(c.getContact().getEmail());
            secondTitle.setVisibility(View.VISIBLE);
        } else {

            secondTitle.setVisibility(View.VISIBLE);
            secondTitle.setText(c.getContact().getEmail());
            TeamNameHelper.bindNameViews(nameText, nicknameSecond, c.getRealName(), c.getNickName(), null, false);
        }

        if(hasQuery(adapter)) {
            // Same contact as c, read again through the item; a null or empty DepInfo list hides
            // the second line.
            List<Contact.DepInfo> depInfos = ((ContactsContact) item.getContact()).getContact().getDepInfos();
            if(depInfos != null && depInfos.size() > 0) {
                secondTitle.setVisibility(View.VISIBLE);
                String deps = "";
                for(int i = 0; i < depInfos.size(); i++) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    // Kept only if the department is cached with state 1 and this membership has
                    // state 1 or 5.
                    if(department!=null  && department.getState() == 1
                            && (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5)) {
                        deps += department.getName() + "、";
                    }
                }
                // Dropping the last character strips the trailing separator: one department named
                // X gives "X、", which is shown as "X". If nothing qualified, the line is hidden.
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


        headImage.loadAvatar(c.getContact().getUserId());
        //显示隐藏
        if (FNPreferences.CAN_SEARCH.getInt(2) == 2 && !VisiblePermissionHelper.visible(c.getContact())) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("已隐藏");
            // The icon is given explicit bounds from its minimum width and height because
            // setCompoundDrawables uses whatever bounds the drawable already has.
            Drawable drawable= context.getResources().getDrawable(R.drawable.often_contact_hide);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightText.setCompoundDrawables(null, null, drawable, null);
            rightText.setCompoundDrawablePadding(ScreenUtil.dpToPx(10.0F));
        } else {
            // Hidden when the contact is visible or the preference does not read 2, so the label
            // shows only for contacts the helper marks as not visible.
            rightText.setVisibility(View.GONE);
        }
    }
}
