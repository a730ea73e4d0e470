/*
 * Row for a recent contact in the boss list. It shows the display name and, when the unread count
 * is above zero, a badge. The badge is grey for a muted P2P friend or a team with the Mute notify
 * type, and red otherwise. Other session types always use the red badge.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

public class BossMsgItem extends ItemViewHolder {

    private TextView nameView;
    private TextView unreadView;


    @Override
    protected void inflate() {
        nameView = (TextView) findView(R.id.tv_name);
        unreadView = (TextView) findView(R.id.tv_unread);
    }

    @Override
    protected void refresh(Object item) {
        RecentContact recent = (RecentContact) item;
        nameView.setText(DisplayNameHelper.getDisplayName(recent.getContactId(), recent.getSessionType()));
        // With no unread messages the badge is GONE, so it takes up no layout space.
        if (recent.getUnreadCount() > 0) {
            boolean isSilent;
            // The P2P check asks FriendService whether notifications are needed, while the team
            // check reads the cached Team's notify type.
            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                isSilent = !NIMClient.getService(FriendService.class).isNeedMessageNotify(recent.getContactId());
            } else if (recent.getSessionType() == SessionTypeEnum.Team) {
                Team team = TeamCache.getInstance().getTeam(recent.getContactId());
                isSilent = team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute;
            }else {
                isSilent = false;
            }
            if (isSilent) {
                unreadView.setBackgroundResource(R.drawable.gray_circle);
            } else {
                unreadView.setBackgroundResource(R.drawable.bg_redpoint);
            }
            unreadView.setVisibility(View.VISIBLE);
            // The count is capped at 99, so 150 unread shows as "99".
            unreadView.setText(Math.min(recent.getUnreadCount(), 99) + "");
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.boss_msg_viewholder;
    }
}
