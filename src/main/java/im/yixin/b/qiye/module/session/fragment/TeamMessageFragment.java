/*
 * Runs a team chat screen that refuses to send unless the user belongs to the team, and shows the
 * team's latest announcement in a notice bar. showNotice parses the announcement, compares its id
 * with the stored one and fills in the bar's views. onReceiveRemote takes the updated team from
 * incoming lists and re-runs showNotice, refreshes the creator name, or reloads messages.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.TeamNoticeTableHelper;
import im.yixin.b.qiye.module.session.input.tip.TeamNoticeBar;
import im.yixin.b.qiye.module.team.helper.AnnouncementParser;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamSnapshot;
import im.yixin.qiye.R;

import java.util.List;

public class TeamMessageFragment extends MessageFragment {
    public Team team;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final boolean canSendMessage() {
        // A null team counts as not joined, so sending is refused with a toast until team is set.
        if (team == null || !team.isMyTeam()) {
            ToastUtil.showToast(getActivity(), R.string.team_send_message_not_allow);
            return false;
        }

        return true;
    }

    /**
     * 显示公告（或更新）
     */
    public final void showNotice(Team team) {
        if (null == team) {
            return;
        }
        // This stored value is compared with snapshot.announcementId below. The bar is filled only
        // when the two differ.
        String latestAnnounceId = TeamNoticeTableHelper.findNoticeLastTime(team.getId());

        TeamSnapshot snapshot = AnnouncementParser.getLatestAnnouncement(team.getId(), team.getAnnouncement());
        // Nothing changes when no announcement can be parsed.
        if (snapshot == null) {
            return;
        }

        // 如果公告内容是空，那么关闭通知栏
        if (snapshot != null && TextUtils.isEmpty(StringUtils.removeWhitespace(snapshot.content))) {
            TeamNoticeBar noticeBar = messageView.noticeBar;
            if (noticeBar != null) {
                noticeBar.dismissNotice(snapshot.announcementId);
            }
            return;
        }

        if (!TextUtils.equals(snapshot.announcementId, latestAnnounceId)) {
            TeamNoticeBar noticeBar = messageView.noticeBar;
            if (noticeBar != null && snapshot != null) {
                noticeBar.team = team;
                noticeBar.notice = snapshot;
                // Making the stub visible inflates it on first use. If noticeView is still null
                // afterwards, filling stops here with only team and notice set.
                noticeBar.noticeStub.setVisibility(View.VISIBLE);

                if (null == noticeBar.noticeView) {
                    return;
                }
                noticeBar.nameText.setText(TeamCache.getInstance().getDisplayName(noticeBar.notice.teamId, noticeBar.notice.creatorAccount));
                // time is treated as seconds and turned into milliseconds, for example
                // 1,700,000,000 becomes 1,700,000,000,000.
                noticeBar.timeText.setText(DateUtil.formatDateTime(noticeBar.notice.time * 1000L));

                noticeBar.contentText.setText(LinkSpans.linkifyLinks(noticeBar.parentPanel.activity, noticeBar.notice.content));
                // Links in the content become clickable, and a new layout listener built from the
                // bar is attached each time the bar is filled.
                noticeBar.contentText.getViewTreeObserver().addOnGlobalLayoutListener(new TeamNoticeBar.TwoLineEllipsizer(noticeBar));

                if (noticeBar.noticeView != null) {
                    // The whole bar and the content text both open the notice, each with its own
                    // listener instance.
                    noticeBar.noticeView.setOnClickListener(new TeamNoticeBar.OpenNoticeListener(noticeBar));
                    noticeBar.contentText.setOnClickListener(new TeamNoticeBar.OpenNoticeListener(noticeBar));

                    boolean locked = noticeBar.parentPanel.locked;
                    // In locked mode the bar gets a fixed background color, white text, no
                    // dividers and a white close icon. Nothing here resets these when not locked.
                    if (locked) {
                        noticeBar.noticeView.setBackgroundColor(Color.parseColor("#f2202c35"));
                        noticeBar.contentText.setTextColor(Color.WHITE);
                        noticeBar.topDivider.setVisibility(View.GONE);
                        noticeBar.bottomDivider.setVisibility(View.GONE);
                        noticeBar.closeButton.setImageResource(R.drawable.notice_close_white);
                    }
                }
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        super.onReceiveRemote(remote);
        // Runs after super. The list payload is searched for the team with the same id, which
        // replaces the field, and the notice is shown again. If no id matches, the old team object
        // is used.
        if (remote.what == 10000 && remote.action == 10011 && (remote.getObject() instanceof List)) {
            if (team == null) {
                return;
            }
            List<Team> teams = (List<Team>) remote.getObject();
            for (Team t : teams) {
                if (TextUtils.equals(team.getId(), t.getId())) {
                    this.team = t;
                    break;
                }
            }
            showNotice(team);
        } else if (remote.what == 10000 && remote.action == 10003 && messageView.noticeBar != null && messageView.noticeBar.noticeStub.getVisibility() == View.VISIBLE) {
            // 如果通知栏现在显示，更新通知内容
            TeamNoticeBar noticeBar = messageView.noticeBar;
            if (noticeBar != null && noticeBar.notice != null) {
                noticeBar.nameText.setText(TeamCache.getInstance().getDisplayName(noticeBar.notice.teamId, noticeBar.notice.creatorAccount));
            }
        }


        // Checked separately from the branches above, so it can run in addition to either of them.
        if (remote.action == 2081) {
            messageView.reloadMessages();
        }
    }

    public final void observeMessages(boolean collapsed) {
        // The collapsed flag is passed straight to the layout when it exists.
        if (null != messageLayout) {
            messageLayout.setCollapsed(collapsed);
        }
    }
}
