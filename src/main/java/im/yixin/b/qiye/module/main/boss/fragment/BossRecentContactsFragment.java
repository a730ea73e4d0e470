package im.yixin.b.qiye.module.main.boss.fragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.util.ArrayList;
import java.util.List;

import im.yixin.qiye.module.recent.RecentContactsFragment;

/**
 * 老板模式下某一类（单聊或群聊）有未读消息的会话；可一键全部设为免打扰
 */
public class BossRecentContactsFragment extends RecentContactsFragment {

    public SessionTypeEnum sessionType;

    @Override
    protected boolean accept(RecentContact r) {
        return r.getSessionType() == sessionType && r.getUnreadCount() > 0;
    }

    /**
     * 列表里的会话全部免打扰
     */
    public void ignoreAll() {
        List<RecentContact> list = new ArrayList<RecentContact>(getItems());
        for (RecentContact r : list) {
            if (r.getSessionType() == SessionTypeEnum.P2P) {
                NIMClient.getService(FriendService.class).setMessageNotify(r.getContactId(), false);
            } else if (r.getSessionType() == SessionTypeEnum.Team) {
                NIMClient.getService(TeamService.class).muteTeam(r.getContactId(), TeamMessageNotifyTypeEnum.Mute);
            }
        }
        reload();
    }
}
