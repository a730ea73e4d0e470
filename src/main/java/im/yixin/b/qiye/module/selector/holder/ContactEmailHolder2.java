/*
 * Binds a contact row with name, email and avatar, and marks contacts the user may not see with a
 * hide label and icon on the right. The search and plain paths both show the email; they differ
 * only in how the name is set. Whether the hide label appears depends on the CAN_SEARCH preference
 * and VisiblePermissionHelper together.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.qiye.R;

public class ContactEmailHolder2 extends SelectItemViewHolder {

    @Override
    protected final void bindContact(ContactDataAdapter adapter, int position,ContactItem item) {
        ContactsContact c = (ContactsContact) item.getContact();
        nicknameSecond.setText("");
        if(hasQuery(adapter)) {
            TeamNameHelper.bindNameViews(nameText, nicknameSecond, c.getRealName(), c.getNickName(), null, false);
            secondTitle.setText(c.getContact().getEmail());
            secondTitle.setVisibility(View.VISIBLE);
        } else {
            nameText.setText(c.getDisplayName());
            secondTitle.setText(c.getContact().getEmail());
            secondTitle.setVisibility(View.VISIBLE);
        }

        headImage.loadAvatar(c.getContact().getUserId());

        //显示隐藏
        if (FNPreferences.CAN_SEARCH.getInt(2) == 2 && !VisiblePermissionHelper.visible(c.getContact())) {
            // Reached only when CAN_SEARCH.getInt(2) returns 2 and VisiblePermissionHelper reports
            // the contact as not visible; in every other case the right text is set to GONE.
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("已隐藏");
            Drawable drawable= context.getResources().getDrawable(R.drawable.often_contact_hide);
            // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
            // are set to its minimum size first; without this the icon has empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightText.setCompoundDrawables(null, null, drawable, null);
            // The 10 dp gap between text and icon is converted to pixels for the current screen
            // density.
            rightText.setCompoundDrawablePadding(ScreenUtil.dpToPx(10.0F));
        } else {
            rightText.setVisibility(View.GONE);
        }
    }
}
