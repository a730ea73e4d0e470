/*
 * Builds a fixed-height row holding a spinner and a label. The pull container drives it through
 * four state methods that switch the label text and the spinner's visibility. The end-side variant
 * swaps in its own pull and refreshing labels, while the release label is shared by both sides.
 */
package im.yixin.b.qiye.module.teamsns.widget.listview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The indicator shown while a list is pulled: a label that follows the state (pull, release,
 * refreshing) and a spinner while refreshing. A null label hides the text for that state.
 */
public class LoadingLayout extends FrameLayout {

    private final TextView label;
    private final ProgressBar progress;
    private final int contentSize;
    private CharSequence pullLabel = "下拉刷新";
    private CharSequence releaseLabel = "释放立即刷新";
    private CharSequence refreshingLabel = "正在刷新...";

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        // Only PULL_FROM_END changes the labels; every other mode keeps the start-side texts.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            pullLabel = "上拉加载更多";
            refreshingLabel = "正在加载...";
        }
        // 56 dp converted to pixels, so 168 at density 3. The row gets exactly this height, and
        // the container uses it both as the release threshold and as the hiding margin.
        contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        // The spinner's side is half the row height, 84 pixels at density 3, and the label is
        // padded by half of that.
        int spinner = contentSize / 2;
        row.addView(progress, new LinearLayout.LayoutParams(spinner, spinner));
        label = new TextView(context);
        label.setPadding(spinner / 2, 0, 0, 0);
        row.addView(label);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize));
        // Starts in the pull state with the spinner hidden.
        reset();
    }

    /**
     * Height the pull must reach before releasing refreshes.
     */
    public int getContentSize() {
        return contentSize;
    }

    /**
     * The setters only store the text; the label shows it at the next state call.
     */
    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }

    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    public void pullToRefresh() {
        progress.setVisibility(GONE);
        show(pullLabel);
    }

    public void releaseToRefresh() {
        progress.setVisibility(GONE);
        show(releaseLabel);
    }

    public void refreshing() {
        progress.setVisibility(VISIBLE);
        show(refreshingLabel);
    }

    public void reset() {
        progress.setVisibility(GONE);
        show(pullLabel);
    }

    private void show(CharSequence text) {
        label.setText(text);
        // A null label is hidden rather than shown empty, and it reappears once a later state has
        // text.
        label.setVisibility(text == null ? GONE : VISIBLE);
    }
}
