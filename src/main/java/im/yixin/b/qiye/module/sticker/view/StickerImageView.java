package im.yixin.b.qiye.module.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of a sticker. The Loader puts a still image or an animated GIF drawable in it and
 * sets its tag to Boolean.TRUE once the sticker is shown.
 */
public class StickerImageView extends ImageView {

    public StickerImageView(Context context) {
        super(context);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
