package im.yixin.qiye.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import im.yixin.qiye.common.ui.views.datepicker.ScrollHelper;

public class SScrollerView extends ScrollView {
    private ScrollHelper scroller;

    public SScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new ScrollHelper(context);
    }

    public SScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new ScrollHelper(context);
    }

    /**
     * Follows ScrollHelper's currX horizontally, with y fixed at 0. postInvalidate triggers
     * another computeScroll each frame until computeScrollOffset turns false. super is not
     * called, so ScrollView's own scroll animation is not advanced here.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0);
            postInvalidate();
        }
    }
}
