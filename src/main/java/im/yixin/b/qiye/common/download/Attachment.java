package im.yixin.b.qiye.common.download;

/**
 * 附件
 */
public interface Attachment {
    /**
     * Web端附件的路径
     */
    String getRemoteUrl();

    /**
     * 本地附件的路径
     */
    String getLocalUrl();

    /**
     * 附件的大小
     */
    long getSize();


}
