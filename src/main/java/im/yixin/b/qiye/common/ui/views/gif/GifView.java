/*
 * Plays a GIF decoded into an android.graphics.Movie, scaled to fit and centred in the view.
 * setGifResource decodes the resource, and play and stop switch playback on and off. onDraw picks
 * the frame from the time since startTime and posts another frame for as long as playing is set.
 */
package im.yixin.b.qiye.common.ui.views.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from a raw resource, scaled to fit the view.
 */
public class GifView extends View {

    private Movie movie;

    private boolean playing;

    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGifResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException ignored) {
            }
        }
        // Zero marks the start as unset, so the next draw starts again from the first frame.
        startTime = 0;
        invalidate();
    }

    public void play() {
        playing = true;
        startTime = 0;
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The first draw after a reset takes the current time as time zero.
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // While stopped, or for a movie that reports no duration, frame 0 is drawn. Otherwise the
        // time wraps: 2500 ms after the start of a 1000 ms GIF shows time 500.
        int time = duration > 0 && playing ? (int) ((now - startTime) % duration) : 0;
        movie.setTime(time);
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
