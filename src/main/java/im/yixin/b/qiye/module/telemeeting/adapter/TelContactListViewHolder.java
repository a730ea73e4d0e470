/*
 * Row holder for the telephone contact list; it shows each TelContact's name and a head image in
 * tel_contact_list_item.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.HolderAdapter;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

public class TelContactListViewHolder extends BaseViewHolder {

    private HeadImageView mHeadView;
    private TextView mName;
    private TelContact telContact;

    @Override
    protected HolderAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected void inflate() {
        mHeadView = (HeadImageView) view.findViewById(R.id.tel_head);
        mName = (TextView) view.findViewById(R.id.tel_name);
    }

    @Override
    protected void refresh(Object t) {
        telContact = (TelContact) t;
        // The bitmap is cleared first, so a reused row does not keep the previous contact's image.
        mHeadView.setImageBitmap(null);
        // A positive uid loads the avatar keyed by the uid as text; zero or a negative uid shows
        // default_card_head instead. The name is set the same way in both branches.
        if (telContact.getUid() > 0) {
            mName.setText(telContact.getName());
            mHeadView.loadAvatar(telContact.getUid()+"", 0);
        } else {
            mName.setText(telContact.getName());
            mHeadView.setImageResource(R.drawable.default_card_head);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.tel_contact_list_item;
    }
}
