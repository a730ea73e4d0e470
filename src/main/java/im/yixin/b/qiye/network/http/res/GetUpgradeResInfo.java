/*
 * Holds two int flags, existUpdate and enforce, a version String and versionCode, a title and
 * content, the package url packUrl, a long size and an md5 String. Every field is a plain bean
 * property, with no checks or derived values.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetUpgradeResInfo implements Serializable {

    /**
     * existUpdate and enforce are ints, not booleans; this class gives no meaning to their values,
     * and both read 0 when absent.
     */
    private int existUpdate;
    private int enforce;
    private String version;
    /**
     * versionCode is a String here, so any numeric comparison has to parse it first.
     */
    private String versionCode;
    private String title;
    private String content;
    private String packUrl;
    /**
     * size is a long, so it holds values beyond the int range; it reads 0 when absent.
     */
    private long size;
    private String md5;

    public int getExistUpdate() {
        return existUpdate;
    }

    public void setExistUpdate(int existUpdate) {
        this.existUpdate = existUpdate;
    }

    public int getEnforce() {
        return enforce;
    }

    public void setEnforce(int enforce) {
        this.enforce = enforce;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
