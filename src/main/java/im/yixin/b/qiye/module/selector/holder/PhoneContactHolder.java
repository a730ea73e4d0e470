/*
 * Binds rows for picking contacts by phone number and chooses the layout by the runtime type of
 * the item's contact. Department-number contacts get names and an avatar with the second line
 * hidden, leaving that line to DepartNumberHolder. Device phone contacts show the nickname, the
 * contact id on the second line and a default head. Team-member contacts get names with the team
 * nickname, an avatar, and a second line that depends on phone status.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.qiye.R;

public class PhoneContactHolder extends SelectItemViewHolder {

    @Override
    protected void bindContact(ContactDataAdapter adapter, int position,ContactItem item) {
        IContact contact = item.getContact();
        // Made visible up front; branches with nothing to show hide it again.
        secondTitle.setVisibility(View.VISIBLE);
        nicknameSecond.setText("");
        if(contact instanceof DepartNumberContactsContact) {
            Contact c = ((DepartNumberContactsContact) contact).getContact();
            if(hasQuery(adapter)) {
                TeamNameHelper.bindNameViews(nameText, nicknameSecond, contact.getRealName(), contact.getNickName(), null, false);
            }else {
                nameText.setText(contact.getDisplayName());
            }
            // Shown because bindNameViews may fill it during search; the phone-contact branch
            // hides it instead.
            nicknameSecond.setVisibility(View.VISIBLE);
            headImage.loadAvatar(c.getUserId());
            secondTitle.setVisibility(View.GONE);
        } else if(contact instanceof PhoneContact) {
            nameText.setText(contact.getNickName());
            secondTitle.setText(contact.getContactId());
            nicknameSecond.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.default_card_head);
        } else if(contact instanceof PhoneTeamMemberContact) {
            PhoneTeamMemberContact memberContact = (PhoneTeamMemberContact) contact;
            if (hasQuery(adapter)) {
                // Unlike the other branches, this passes the team nickname and true to
                // bindNameViews, using the wrapped contact's real name and name.
                TeamNameHelper.bindNameViews(nameText, nicknameSecond, memberContact.getContact().getRealName(), memberContact.getContact().getName(), memberContact.getTeamMember().getTeamNick(), true);
            } else {
                nameText.setText(contact.getDisplayName());
            }

            headImage.loadAvatar(memberContact.getContact().getUserId());
            int visible = memberContact.getContact().getIsMobileVisible();
            // An enabled phone hides the second line. A visibility flag of 2 shows the
            // unbound-mobile message before the domestic-number check is reached.
            if (memberContact.isPhoneEnable()) {
                secondTitle.setVisibility(View.GONE);
            } else if(visible == 2) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("未绑定手机号");
            } else if(memberContact.isDomesticNumber()) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText("国际号码不可选择");
            }
        }
    }
}
