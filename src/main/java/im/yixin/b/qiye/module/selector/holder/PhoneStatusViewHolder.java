/*
 * Extends the department contact row with a second line telling why a phone number can't be
 * chosen. The reason depends on whether the contact's phone is enabled, whether the contact is
 * active, the mobile-visibility status, and whether a domestic number is bound.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;

public class PhoneStatusViewHolder extends ContactDepartmentHolder {
    @Override
    protected final void bindContact(final ContactDataAdapter adapter, final int position, ContactItem item) {
        super.bindContact(adapter, position, item);
        final DepartNumberContactsContact contact = (DepartNumberContactsContact) item.getContact();
        // Status 2 is the only value this holder reacts to, and only for active contacts.
        int status =  contact.getContact().getIsMobileVisible();
        // A phone-enabled contact gets nothing beyond what the parent bound.
        if(contact.isPhoneEnable()){
            // 不显示需求
        }else if(contact.isActive()) {
            if (status == 2) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("未绑定手机号");
            }
            else if(!contact.isDomesticNumber()){
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("国际号码不可选择");
            }
        }
        else{
            // Inactive contacts are judged by their bound mobile instead: no number shows the
            // unbound text, and otherwise a non-domestic number shows the international text.
            if(TextUtils.isEmpty(contact.getContact().getBindMobile())){
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("未绑定手机号");
            }
            else if(!contact.isDomesticNumber()){
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("国际号码不可选择");
            }
        }
    }
}
