package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;

/**
 * Description of a sticker to collect, as sent to the server: the image's address, size, md5 and
 * file suffix, and the id of the sticker when it is already known.
 */
public class CollectStickerInfoJsonModel implements Serializable {

    private static final long serialVersionUID = -1838312795025372130L;

    private String id;
    private String name;
    private String category;
    private String url;
    private String md5;
    private String ext;
    private int w;
    private int h;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
