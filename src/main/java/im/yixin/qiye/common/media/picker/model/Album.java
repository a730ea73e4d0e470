/*
 * Serializable data holder for one photo album: its bucket id, cover path, name, picture count and
 * MediaItem list.
 */
package im.yixin.qiye.common.media.picker.model;

import java.io.Serializable;
import java.util.List;

public final class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 相册ID
     */
    public String bucketId;

    /**
     * 封面图片路径
     */
    public String coverPath;

    /**
     * 相册名称
     */
    public String name;

    /**
     * 相册中的图片数量
     */
    public int count;

    /**
     * 相册中的图片列表
     */
    public List<MediaItem> images;
}
