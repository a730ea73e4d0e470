/*
 * A GridView that measures itself at the full height of all its rows, not at a height capped by
 * its parent, and writes that height into its layout params.
 */
package im.yixin.b.qiye.common.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(final Context context) {
        super(context);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandableHeightGridView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                    final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) { // 重写高度计算
        // 以最大高度测量，使全部内容展开
        final int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);

        // Needs layout params to be present, so the view must already sit in a parent.
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Saving the measured height into the params makes later layout passes keep the expanded
        // size.
        params.height = getMeasuredHeight();
    }
}
