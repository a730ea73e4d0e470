package im.yixin.b.qiye.module.work.email.attachment;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import java.io.Serializable;

/**
 * A file shown on the attachment screen: a mail attachment (with its mail id, the mailbox cookie
 * and request headers to fetch it) or a chat, favorite or page file. path is where it is or will
 * be kept on this device; extra carries the favorite it came from.
 */
public class EmailAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mid;
    private String url;
    private String path;
    private long size;
    private String displayName;
    private String extension;
    private String contentType;
    private String cookie;
    private String headers;
    private Serializable extra;

    /**
     * Takes the file of a chat message: its url, size, name, extension and local path.
     */
    public void init(FileAttachment attachment) {
        if (attachment == null) {
            return;
        }
        url = attachment.getUrl();
        size = attachment.getSize();
        displayName = attachment.getDisplayName();
        extension = attachment.getExtension();
        path = attachment.getPath() != null ? attachment.getPath() : attachment.getPathForSave();
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public Serializable getExtra() {
        return extra;
    }

    public void setExtra(Serializable extra) {
        this.extra = extra;
    }
}
