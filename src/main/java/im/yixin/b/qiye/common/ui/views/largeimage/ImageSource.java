package im.yixin.b.qiye.common.ui.views.largeimage;

/**
 * The image a SubsamplingScaleImageView shows: a file on disk.
 */
public final class ImageSource {

    final String path;

    private ImageSource(String path) {
        this.path = path;
    }

    /** The image file at the given path. */
    public static ImageSource file(String path) {
        return new ImageSource(path);
    }
}
