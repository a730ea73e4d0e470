package im.yixin.b.qiye.common.ui.views.imageview;

/**
 * What a zoomable image view tells its screen.
 */
public interface ZoomCallback {
    /** The user flung the unzoomed image away to leave. */
    void onExit();

    /** A single tap. */
    void onTap();

    /** A long press, for the image's menu. */
    void onMenu();
}
