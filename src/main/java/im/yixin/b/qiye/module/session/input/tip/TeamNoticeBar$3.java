package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;

public final class TeamNoticeBar$3 implements View.OnClickListener {
    final TeamNoticeBar bar;

    public TeamNoticeBar$3(TeamNoticeBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        // Opens the current notice and dismisses the bar.
        TeamNoticeBar.openNotice(bar, bar.notice);
    }
}
