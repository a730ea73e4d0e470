/*
 * Shows a team announcement banner from a ViewStub. On inflation it caches the child views and
 * wires the close button to dismissNotice, which hides the banner and records the announcement id
 * as read for the team. OpenNoticeListener opens the announcement screen as the current account's
 * member and then dismisses the banner. TwoLineEllipsizer trims the content to two lines once
 * layout has run.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.model.dao.table.TeamNoticeTableHelper;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.b.qiye.module.team.activity.TeamAnnounceActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamSnapshot;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.List;

public final class TeamNoticeBar {
    /**
     * While this is null, the close button does nothing.
     */
    public TeamSnapshot notice;

    public ViewStub noticeStub;
    public View noticeView;

    public ImageView closeButton;
    public TextView contentText;
    public TextView nameText;
    public TextView timeText;
    public View topDivider;
    public View bottomDivider;

    /**
     * Without a team, dismissNotice hides the banner but records nothing as read.
     */
    public Team team;

    public SessionContext parentPanel;

    public TeamNoticeBar(SessionContext sessionContext, ViewStub noticeStub) {
        this.parentPanel = sessionContext;
        this.noticeStub = noticeStub;
        final TeamNoticeBar bar = this;
        this.noticeStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                bar.noticeView = inflated;
                bar.closeButton = (ImageView) bar.noticeView.findViewById(R.id.team_notice_close_btn);
                bar.contentText = (TextView) bar.noticeView.findViewById(R.id.team_notice_content);
                bar.nameText = (TextView) bar.noticeView.findViewById(R.id.team_notice_name);
                bar.timeText = (TextView) bar.noticeView.findViewById(R.id.team_notice_time);
                bar.topDivider = bar.noticeView.findViewById(R.id.line1);
                bar.bottomDivider = bar.noticeView.findViewById(R.id.line2);
                bar.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bar.notice != null) {
                            bar.dismissNotice(bar.notice.announcementId);
                        }
                    }
                });
            }
        });
    }

    public final void dismissNotice(String noticeId) {
        // After inflation, ViewStub.setVisibility forwards to the inflated view, so this hides the
        // banner either way.
        this.noticeStub.setVisibility(View.GONE);
        if (this.team != null) {
            TeamNoticeTableHelper.addReadNoticeReadId(this.team.getId(), noticeId);
        }

    }

    // 以当前账号的群成员身份打开群公告，并关闭提示条
    static void openNotice(TeamNoticeBar bar, TeamSnapshot notice) {
        // Finds the current account among the members of the notice's team. If it is not found, no
        // screen opens, but the notice is still dismissed.
        List<TeamMember> teamMembers = TeamCache.getInstance().getMembers(notice.teamId);
        TeamMember info = null;
        for (TeamMember member : teamMembers) {
            if (member.getAccount().equals(NimKit.getAccount())) {
                info = member;
                break;
            }
        }

        if (info != null) {
            TeamAnnounceActivity.start(bar.parentPanel.activity, info);
        }
        if (notice != null) {
            bar.dismissNotice(notice.announcementId);
        }
    }

    public static final class TwoLineEllipsizer implements ViewTreeObserver.OnGlobalLayoutListener {
        final TeamNoticeBar bar;

        public TwoLineEllipsizer(TeamNoticeBar bar) {
            this.bar = bar;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first, so the layout pass started by setText below does
            // not run it again.
            bar.contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (bar.contentText.getLineCount() > 2) {
                String text = "";
                try {
                    // getLineEnd(1) is the end offset of the second line. Three characters are cut
                    // to make room for "...": an end of 40 keeps characters 0 to 36 plus "...".
                    // Any exception falls back to the full text.
                    int pos = bar.contentText.getLayout().getLineEnd(1);
                    CharSequence cs = bar.contentText.getText().subSequence(0, pos - 3);
                    text = cs + "...";
                } catch (Exception e) {
                    e.printStackTrace();
                    text = bar.contentText.getText().toString();
                }
                bar.contentText.setText(text);
            }
        }
    }

    public static final class OpenNoticeListener implements View.OnClickListener {
        final TeamNoticeBar bar;

        public OpenNoticeListener(TeamNoticeBar bar) {
            this.bar = bar;
        }

        @Override
        public final void onClick(View v) {
            // Reads bar.notice at click time, so a notice set after the listener is attached is
            // still used.
            TeamNoticeBar.openNotice(bar, bar.notice);
        }
    }
}
