// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif). Maven Central serves the
// library, but it decodes through a native library built for Android devices only, which cannot
// load on the JVM under Robolectric. So only the members the app calls are written here: the
// drawable shows the GIF's first frame, decoded by the platform's BitmapFactory; it does not
// animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), decode(file));
    }

    private static Bitmap decode(File file) throws IOException {
        Bitmap frame = BitmapFactory.decodeFile(file.getPath());
        if (frame == null) {
            throw new IOException("not a picture: " + file);
        }
        return frame;
    }

    /** A copy of the frame on show. */
    public Bitmap getCurrentFrame() {
        return getBitmap().copy(getBitmap().getConfig(), getBitmap().isMutable());
    }

    /** Frees the decoded frame; the drawable shows nothing after. */
    public void recycle() {
        getBitmap().recycle();
    }

    /** A still frame: there is no animation to stop. */
    public void stop() {
    }
}
