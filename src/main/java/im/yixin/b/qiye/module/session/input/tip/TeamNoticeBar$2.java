package im.yixin.b.qiye.module.session.input.tip;

import android.view.ViewTreeObserver;

public final class TeamNoticeBar$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TeamNoticeBar bar;

    public TeamNoticeBar$2(TeamNoticeBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener runs once and is removed first, so the setText below does not trigger it
        // again.
        bar.contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (bar.contentText.getLineCount() > 2) {
            String text = "";
            try {
                // getLineEnd(1) is where the second line ends. Dropping 3 characters makes room
                // for "...", e.g. end 40 keeps 37 characters. On any failure the full text is
                // kept.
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
