/*
 * Forces a LinearLayout to be as tall as it is wide by overriding the measured height after normal
 * measurement.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EqualsWHLinearLayout extends LinearLayout {
    public EqualsWHLinearLayout(Context context) {
        super(context);
    }

    public EqualsWHLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualsWHLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are still measured by super against the original height spec; only this
        // layout's own height becomes its width, so a 200-pixel-wide layout reports 200x200.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
