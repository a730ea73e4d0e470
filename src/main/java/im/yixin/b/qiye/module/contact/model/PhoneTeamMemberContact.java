/*
 * A team member paired with its Contact record, which supplies phone availability and can replace
 * the member's id with a bound mobile. The Contact passed in must be non-null for the phone and id
 * methods.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

/**
 * 附带通讯录信息的群成员
 */
public class PhoneTeamMemberContact extends TeamMemberContact{

    private Contact contact;

    public PhoneTeamMemberContact(TeamMember teamMember, Contact contact) {
        super(teamMember);
        this.contact = contact;
    }

    public boolean isDomesticNumber() {
        return TextUtils.isEmpty(getContact().getCountryCode()) || "86".equals(getContact().getCountryCode());
    }

    public boolean isPhoneEnable(){
        return getContact().getIsMobileVisible() == 2 ? false : isDomesticNumber();
    }

    @Override
    public String getContactId() {
        // Only visibility 1 switches the id to the bound mobile; 0, 2 or any other value keeps the
        // team member's id.
        return (getContact().getIsMobileVisible() == 1) ? getContact().getBindMobile() : super.getContactId();
    }

    public Contact getContact() {
        return contact;
    }
}
