/*
 * Draws an image thumbnail masked by a bubble drawable. The image is drawn into an offscreen
 * layer, then the bubble is drawn over it with DST_IN, so only the pixels under opaque parts of
 * the bubble remain. With no bubble, or before layout, it draws as a plain ImageView.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The thumbnail of an image or video message, cut to the shape of the message bubble.
 */
public class MsgThumbImageView extends ImageView {

    /**
     * Load options shared by all thumbnails; RGB_565 uses half the memory per decoded pixel of
     * ARGB_8888.
     */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private Drawable bubble;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MsgThumbImageView(Context context) {
        super(context);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // DST_IN keeps the destination (the image) only where the source (the bubble) has alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The bubble drawable whose shape the image takes; 0 for none. */
    public void setBubbleResource(int resId) {
        bubble = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bubble == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The outer layer isolates the masking, so DST_IN cuts only the image and not whatever
        // lies behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // This layer's paint applies DST_IN when the layer is composited back on restore, masking
        // what the outer layer holds.
        int maskLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        bubble.setBounds(0, 0, getWidth(), getHeight());
        bubble.draw(canvas);
        canvas.restoreToCount(maskLayer);
        canvas.restoreToCount(layer);
    }
}
