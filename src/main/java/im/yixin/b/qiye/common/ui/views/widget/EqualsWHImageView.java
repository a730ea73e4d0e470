/*
 * Makes the image view's height follow the same measure spec as its width.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide.
 */
public class EqualsWHImageView extends ImageView {

    public EqualsWHImageView(Context context) {
        super(context);
    }

    public EqualsWHImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualsWHImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height gets the same mode and size
        // limit the parent set for the width; an exact 120px width, for example, also yields an
        // exact 120px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
