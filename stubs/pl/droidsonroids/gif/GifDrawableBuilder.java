// Stand-in for android-gif-drawable's GifDrawableBuilder (see GifDrawable here): builds a
// GifDrawable from a file. Not the library.
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

public class GifDrawableBuilder {
    private File file;

    public GifDrawableBuilder from(File file) {
        this.file = file;
        return this;
    }

    public GifDrawableBuilder from(String path) {
        return from(new File(path));
    }

    /** The drawable to reuse: a still frame holds nothing worth reusing, so a new one is built. */
    public GifDrawableBuilder with(GifDrawable drawable) {
        return this;
    }

    public GifDrawable build() throws IOException {
        return new GifDrawable(file);
    }
}
