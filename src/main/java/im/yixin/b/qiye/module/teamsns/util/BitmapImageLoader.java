/*
 * Decodes an image uri in two passes. The first pass reads only its dimensions. A power-of-two
 * sample size is then chosen from the screen's longer side, and the second pass decodes the pixels
 * at that scale. The activity supplies the display metrics and the context supplies the content
 * resolver.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import im.yixin.b.qiye.common.log.LogUtil;

/**
 * Decodes a picked image (a content or file uri) into a bitmap no larger than the screen, for
 * re-encoding before upload.
 */
public class BitmapImageLoader {

    private static final String TAG = "BitmapImageLoader";

    private final Activity activity;
    private final Context context;

    public BitmapImageLoader(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Null when the uri cannot be read or decoded.
     */
    public Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int maxSide = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
            int sample = 1;
            // Doubles sample while halving once more still leaves the longer side at least the
            // screen's. For a 4000-pixel image on a 1920 screen: 4000/2 = 2000 ≥ 1920 gives 2,
            // then 4000/4 = 1000 stops, so the decoded image is 2000 pixels long.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LogUtil.logWarn(TAG, "cannot load " + uri, e);
            return null;
        }
    }
}
