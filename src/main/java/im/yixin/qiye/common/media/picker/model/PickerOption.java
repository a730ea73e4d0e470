/*
 * Serializable picker settings: title, selection mode, minimum and maximum counts, starting
 * directory, original-photo flag and content type, defaulting to SINGLE and Normal.
 */
package im.yixin.qiye.common.media.picker.model;

import java.io.Serializable;

/*
 * 参数
 */
public final class PickerOption implements Serializable {

    public static enum ContentType {
        Normal,
        Sticker
    }

    public static final class SelectMode {

        public static final int SINGLE = 1;
        public static final int MULTIPLE = 2;

        private static final int[] items = {SINGLE, MULTIPLE};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared items array.
            return items.clone();
        }

    }

    /**
     * 标题
     */
    public String title;

    /**
     * 选取mode
     */
    public int selectMode = SelectMode.SINGLE;

    /**
     * 选取图片的最小数量
     */
    public int minCount;

    /**
     * 选取图片的最大数量
     */
    public int maxCount;

    /**
     * 首次进入文件选择器时，所在的目录。非必填
     */
    public String path;

    /**
     * 选取的图片是否是原图
     */
    public boolean original;

    public ContentType contentType = ContentType.Normal;
}
