/*
 * Extends the phone-contact row for department members who can be picked by phone number. The
 * parent binds the name and avatar and hides the second line. This method then lists the contact's
 * active departments during search and may overwrite the second line with a reason the number
 * cannot be chosen. That reason depends on isPhoneEnable, isActive, mobile visibility and whether
 * the number is domestic. Finally it shows a hide label for contacts the user may not see.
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
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.qiye.R;

import java.util.List;

public class DepartNumberHolder extends PhoneContactHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position,ContactItem item) {
        // Must run first: the parent sets the name views and hides secondTitle, and the steps
        // below then overwrite it.
        super.bindContact(adapter, position,item);
        DepartNumberContactsContact c = (DepartNumberContactsContact) item.getContact();
        Contact  contact = c.getContact();
        if(hasQuery(adapter)) {
            List<Contact.DepInfo> depInfos = ((DepartNumberContactsContact) item.getContact()).getContact().getDepInfos();
            if(depInfos != null && depInfos.size() > 0) {
                secondTitle.setVisibility(View.VISIBLE);
                String deps = "";
                for(int i = 0; i < depInfos.size(); i++) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    // A department counts only when it is cached with state 1 and the membership
                    // state is 1 or 5.
                    if(department!=null  && department.getState() == 1
                            && (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5)) {
                        deps += department.getName() + "、";
                    }
                }
                // The trailing separator is removed by cutting one character, e.g. "A、B、" becomes
                // "A、B".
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
        int visible = c.getContact().getIsMobileVisible();
        // A selectable number ends binding here. The department line, or its hidden state, is kept
        // and the hide-label step below is skipped.
        if (c.isPhoneEnable()){
            return;
        }else if(c.isActive()){
            if(visible == 2) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("未绑定手机号");
            } else if(!c.isDomesticNumber()) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("国际号码不可选择");
            }
        }else {
            if(TextUtils.isEmpty(c.getContact().getBindMobile())) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("未绑定手机号");
            } else if(!c.isDomesticNumber()) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("国际号码不可选择");
            }
        }

        //显示隐藏
        if (FNPreferences.CAN_SEARCH.getInt(2) == 2 && !VisiblePermissionHelper.visible(contact)) {
            // Shown when CAN_SEARCH reads 2 and VisiblePermissionHelper reports the contact as not
            // visible; contact is the same object as c.getContact().
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("已隐藏");
            Drawable drawable= context.getResources().getDrawable(R.drawable.often_contact_hide);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightText.setCompoundDrawables(null, null, drawable, null);
            rightText.setCompoundDrawablePadding(ScreenUtil.dpToPx(10.0F));
        } else {
            rightText.setVisibility(View.GONE);
        }
    }
}
