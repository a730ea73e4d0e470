package im.yixin.qiye.common.media.picker.model;

import java.io.Serializable;

/**
 * 文件选择器选择的图片对象
 */
public final class MediaItem implements Serializable {
    /**
     * 图片id
     */
    public int id;

    /**
     * 图片名字
     */
    public String name;

    /**
     * 图片路径
     */
    public String path;

    /**
     * The image's URI for the image loader (a URL or a file:// URI), where it is not a local path.
     */
    public String uri;

    /**
     * 图片宽度
     */
    public int width;

    /**
     * 图片高度
     */
    public int height;

    /**
     * Mime Type
     */
    public String mimeType;

    /**
     * This field is serialized with the item like all the others, including checked, so selection
     * state travels with it.
     */
    public long size;

    /**
     * 是否选中
     */
    public boolean checked = false;
}
