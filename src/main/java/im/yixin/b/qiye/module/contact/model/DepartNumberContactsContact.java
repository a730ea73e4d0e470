/*
 * Contact wrapper whose id and phone availability depend on whether the contact has a user id, and
 * on its mobile visibility and country code.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

/**
 * 可按手机号识别的通讯录联系人
 */
public class DepartNumberContactsContact extends ContactsContact {

    public DepartNumberContactsContact(Contact contact) {
        super(contact);
    }

    public boolean isPhoneEnable() {
        if (isActive()) {
            return getContact().getIsMobileVisible() == 2 ? false : isDomesticNumber();
        } else {
            return isDomesticNumber() && !TextUtils.isEmpty(getContact().getBindMobile());
        }
    }

    public boolean isDomesticNumber() {
        return TextUtils.isEmpty(getContact().getCountryCode()) || "86".equals(getContact().getCountryCode());
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(getContact().getUserId());
    }

    @Override
    public String getContactId() {
        if (isActive()) {
            // An active contact with visibility 1 is identified by its bound mobile, while 0 or 2
            // keeps the user id. An inactive contact uses the bound mobile when one is set, and
            // otherwise the contact id.
            return (getContact().getIsMobileVisible() == 2 || getContact().getIsMobileVisible() == 0) ? super.getContactId() : getContact().getBindMobile();
        } else {
            return TextUtils.isEmpty(getContact().getBindMobile()) ? super.getContactId() : getContact().getBindMobile();
        }
    }
}
