/*
 * Overrides onScrollChanged to pass each new scroll position to onScrollListener after the base
 * class has handled it.
 */
package im.yixin.b.qiye.common.ui.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener where it has scrolled to.
 */
public class ScrollListenHorizontalScrollView extends HorizontalScrollView {

    /** If null, no one is notified. */
    public OnScrollListener onScrollListener;

    public ScrollListenHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new offsets go on: l is horizontal and t vertical. A listener that needs
            // the change must keep the previous l itself.
            onScrollListener.onScrollChanged(l, t);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t);
    }
}
