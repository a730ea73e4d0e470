/*
 * Binds a contact list row from a TeamMember. The name is looked up in TeamCache by the member's
 * team id and account, and the avatar is loaded by account into the contacts_item layout.
 */
package im.yixin.qiye.module.team.member;

import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * 联系人列表Item
 */
public class TeamMemberItemHolder extends ItemViewHolder {

    private HeadImageView headImage;
    private TextView nameView;

    @Override
    protected void inflate() {
        headImage = (HeadImageView)view.findViewById(R.id.contacts_item_head);
        nameView = (TextView) view.findViewById(R.id.contacts_item_name);
    }

    @Override
    protected void refresh(Object item) {
        // The item must be a TeamMember; inflate must already have found both views.
        TeamMember data = (TeamMember)item;
        nameView.setText(TeamCache.getInstance().getDisplayName(data.getTid(), data.getAccount()));
        headImage.loadAvatar(data.getAccount());
    }

    @Override
    protected int getResId() {
        return R.layout.contacts_item;
    }
}
