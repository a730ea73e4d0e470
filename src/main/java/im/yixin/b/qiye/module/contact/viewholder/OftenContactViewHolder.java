/*
 * Renders a frequent-contact row on top of ContactViewHolder. It replaces the name with the
 * contact's plain name and tags people the user cannot see as hidden.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.qiye.R;

public class OftenContactViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem data) {
        super.refresh(adapter, position, data);
        Contact contact = ((ContactsContact) data.getContact()).getContact();
        // Overrides the two-name binding from super.refresh with a single name.
        name.setText(contact.getName());
        mSecondName.setText("");
        // The user's own account and special accounts never get the tag.
        if (!TextUtils.equals(UserSession.getAccount(), contact.getUserId()) &&
                SpecialContactEnum.getSpecialContactByUid(contact.getUserId()) == null) {
            // A contact without a guid gets no tag.
            if (TextUtils.isEmpty(contact.getGuid())) {
                right.setVisibility(View.GONE);
            } else {
                // The tag shows only when CAN_SEARCH (default 2) equals 2 and the permission
                // helper reports the contact as not visible; its text means hidden, in grey with
                // an icon on its right.
                if (FNPreferences.CAN_SEARCH.getInt(2) == 2
                        && !VisiblePermissionHelper.visible(contact)) {
                    right.setVisibility(View.VISIBLE);
                    right.setText("已隐藏");
                    Drawable image = context.getResources().getDrawable(R.drawable.often_contact_hide);
                    image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                    right.setCompoundDrawables(null, null, image, null);
                    // The padding is converted from 8dp to pixels for the screen density.
                    right.setCompoundDrawablePadding(ScreenUtil.dpToPx(8.0f));
                    right.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    // right is set to GONE explicitly in each branch because a recycled row may
                    // still carry a tag from an earlier item.
                    right.setVisibility(View.GONE);
                }
            }
        } else {
            right.setVisibility(View.GONE);
        }
    }

}
