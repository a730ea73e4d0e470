/*
 * Fills its bounds with a bitmap repeated in both directions, for use as a view background. The
 * constructor installs a repeating BitmapShader on a shared Paint, setBounds records the
 * rectangle, and draw paints that rectangle through the shader, so setBounds must come before
 * draw. Alpha and colour filter changes go straight to the same Paint.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 重复平铺的Bitmap Drawable
 */
final class RepeatingBitmapDrawable extends Drawable {
    private Paint paint;
    private RectF bounds;

    /**
     * @param bitmap 背景图片Bitmap
     */
    public RepeatingBitmapDrawable(Bitmap bitmap) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // A null bitmap leaves the paint without a shader, so draw fills with the paint's plain
        // colour.
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Kept as a RectF because Canvas.drawRect takes one; draw reads this field.
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the tiled bitmap and the paint alpha may both contain
        // transparency.
        return PixelFormat.TRANSLUCENT;
    }
}
