package im.yixin.b.qiye.common.media.picker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Draws a text watermark into the lower right corner of an image.
 */
public final class StickerImageUtil {

    private StickerImageUtil() {
    }

    /**
     * A copy of the bitmap with the text drawn in its lower right corner; the bitmap itself when
     * there is no text.
     */
    public static Bitmap addWatermark(Bitmap bitmap, String text) {
        if (bitmap == null || TextUtils.isEmpty(text)) {
            return bitmap;
        }
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setTextSize(Math.max(12f, Math.min(out.getWidth(), out.getHeight()) / 12f));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = paint.getTextSize() / 2f;
        float x = out.getWidth() - paint.measureText(text) - margin;
        float y = out.getHeight() - margin;
        canvas.drawText(text, Math.max(0, x), y, paint);
        return out;
    }
}
