/*
 * Binds one team member row in a contact list. inflate first builds the layout named by
 * getLayoutId through super.inflate, then finds the owner icon and name views in it, which refresh
 * relies on. refresh shows the owner icon by member type and puts "我" in the right text for the
 * signed-in account. Without a search query only the display name is shown. During a search, the
 * real and remark names from the contact cache and the team nickname are handed to TeamNameHelper
 * to fill both name views.
 */
package im.yixin.qiye.module.team.member;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.qiye.R;

public class TeamMemberContactHolder extends ContactViewHolder{

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        super.refresh(contactAdapter, position, item);
        TeamMemberContact contact = ((TeamMemberContact) item.getContact());
        // Only the Owner type shows the icon; every other type hides it, so a reused row never
        // keeps an earlier icon.
        if (contact.getTeamMember().getType() == TeamMemberType.Owner) {
            ownerIcon.setVisibility(View.VISIBLE);
        } else {
            ownerIcon.setVisibility(View.GONE);
        }

        // The signed-in user's avatar is loaded again here by account id.
        if (im.yixin.b.qiye.model.core.UserSession.getAccount().equals(contact.getContactId())) {
            head.loadAvatar(contact.getContactId());
        }

        //团队中为自己显示“我”
        if (im.yixin.b.qiye.model.core.UserSession.getAccount().equals(contact.getContactId())) {
            right.setText("我");
        }else {
            right.setText("");
        }

        // A null query means the list is not being searched.
        if (contactAdapter.getQuery() == null) {
            // secondNameView may be null if the layout lacks that view; clearing it drops text
            // left from an earlier search binding.
            if(secondNameView != null) {
                secondNameView.setText("");
            }
            name.setText(contact.getDisplayName());
            if (im.yixin.b.qiye.model.core.UserSession.getAccount().equals(contact.getContactId())) {
                right.setText("我");
            }else {
                right.setText("");
            }
        } else {

            // Names for the search case come from the shared contact cache, looked up by the
            // member's contact id.
            Contact c = ContactsDataCache.getInstance().getContact(contact.getContactId());
            String realName = c.getRealName();
            String remarkName = c.getRemarkName();
            String teamNick = contact.getTeamMember().getTeamNick();

            TeamNameHelper.bindNameViews(name, secondNameView, realName, remarkName, teamNick, true);
        }
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View root = super.inflate(inflater);
        // These lookups run on the root from super.inflate, so they depend on the layout returned
        // by getLayoutId.
        ownerIcon = root.findViewById(R.id.team_owner);
        descView = (TextView)root.findViewById(R.id.contacts_item_desc);
        secondNameView = (TextView) root.findViewById(R.id.contacts_item_name_second);
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.team_member_item;
    }

    private View ownerIcon;
    private TextView descView;
    private TextView secondNameView;

    @Override
    protected boolean useWaterMark() {
        return false;
    }
}
