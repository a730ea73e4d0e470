package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.widget.Scroller;

/**
 * Runs a scroll animation; while it runs, computeScrollOffset() advances it and currX holds the
 * position to scroll to.
 */
public class ScrollHelper {

    private final Scroller scroller;

    public int currX;

    public ScrollHelper(Context context) {
        scroller = new Scroller(context);
    }

    /** Advances the animation; false once it has ended. */
    public boolean computeScrollOffset() {
        if (scroller.computeScrollOffset()) {
            currX = scroller.getCurrX();
            return true;
        }
        return false;
    }
}
