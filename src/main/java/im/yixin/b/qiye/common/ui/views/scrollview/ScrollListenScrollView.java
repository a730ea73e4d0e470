/*
 * Extends ScrollView so that one listener can hear each scroll change, which it receives as the
 * new vertical offset only.
 */
package im.yixin.b.qiye.common.ui.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 监听滚动的滚动条
 */
public class ScrollListenScrollView extends ScrollView {
    /**
     * This field is optional and public. When it is null, scrolling goes on without notice, and
     * assigning it replaces any earlier listener.
     */
    public OnScrollListener scrollListener;

    public ScrollListenScrollView(Context context) {
        super(context);
    }

    public ScrollListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenScrollView(Context context,
                                  AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new top offset t is passed on. The horizontal and old positions are
            // dropped.
            scrollListener.onScrolled(t);
        }
    }

    public interface OnScrollListener {
        void onScrolled(int y);
    }
}
