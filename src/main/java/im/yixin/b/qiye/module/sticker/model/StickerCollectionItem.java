package im.yixin.b.qiye.module.sticker.model;

/**
 * A sticker of the user's collection, as stored in StickersCollectionTable. The id is the
 * server's id as a decimal string; an item without id is the "add" tile of the pickers.
 */
public class StickerCollectionItem extends StickerItem {

    private static final long serialVersionUID = -5719035460223345018L;

    private String id;
    private String url;
    private String md5;
    private String suffix;
    private int width;
    private int height;
    private long createTime;
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
