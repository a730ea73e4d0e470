/*
 * Drives a list footer from an integer state. The constructor finds the spinner and hint text
 * inside the given footer view. showLoading sets state 1, writes the loading text, then refreshes
 * spinner and footer visibility from that state. reset hides the whole footer. Callers that set
 * state directly must call updateProgress and updateHint for the views to follow.
 */
package im.yixin.b.qiye.module.session.location;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * 加载更多的Footer View管理类
 */
public final class LoadMoreFooter {
    private Context context;
    private View rootView;
    private ProgressBar progressBar;
    public TextView hintView;
    // 0: none, 1: loading, 2: loaded, 3: no network
    public int state = 0;

    public LoadMoreFooter(Context context, View footerView) {
        this.context = context;
        this.rootView = footerView;

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
    }

    public final void updateProgress() {
        if (progressBar != null) {
            // Only state 1 shows the spinner; loaded and no-network hide it.
            progressBar.setVisibility(1 == state ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateHint() {
        if (hintView != null) {
            hintView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
            // The footer's own visibility changes here only when the hint view was found.
            rootView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public final void reset() {
        state = 0;
        rootView.setVisibility(View.GONE);
    }

    public final void showLoading() {
        state = 1;
        if (hintView != null) {
            hintView.setText(context.getString(R.string.more_loading));
        }
        updateProgress();
        updateHint();
    }
}
