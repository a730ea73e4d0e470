/*
 * One message inside a merged-message bundle, plus a factory for a synthetic time-divider entry.
 * createTimeTipMergeMsg reads the times of the first and last messages in a list and renders a
 * date or a date range into content. content is transient, so Java serialization leaves it out,
 * unlike the other fields.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.util.DateUtil;

import java.io.Serializable;
import java.util.List;

public class MergeMsg implements Serializable {

    public static final int MSG_TYPE_UNKNOW = -1;
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 1;
    public static final int MSG_TYPE_FILE = 6;
    public static final int MSG_TYPE_TIMTIP = 90001;//时间分割线
    public static final int MSG_TYPE_LINK = 102;//链接


    private String uid;

    private String na;
    private int mt;
    private long t;
    private Object c;
    private long fileCreateTime;
    /**
     * Defaults to -1 unless it is set.
     */
    private int fileExpireTime = -1;

    private transient Object content;

    /**
     * Only the first and last entries are read, so the list is expected to be in time order. When
     * ListUtils reports the list empty, the divider is returned with its type set and no content.
     */
    public static MergeMsg createTimeTipMergeMsg(List<MergeMsg> list) {
        MergeMsg mergeMsg = new MergeMsg();

        mergeMsg.setMt(MergeMsg.MSG_TYPE_TIMTIP);
        if (ListUtils.isEmpty(list)) {
            return mergeMsg;
        }

        MergeMsg start = list.get(0);
        MergeMsg end = list.get(list.size() - 1);

        // t is multiplied by 1000 to get the milliseconds that DateUtil receives; for example, t =
        // 1600000000 becomes 1600000000000.
        long left = start.getT() * 1000;
        long right = end.getT() * 1000;

        String contentText = "";
        // When both times fall on the same day the text is one yy/MM/dd date; otherwise it is the
        // two dates joined by "~".
        if (DateUtil.isSameDay(left, right)) {
            contentText = DateUtil.formatTime(left, "yy/MM/dd");

        } else {
            contentText = DateUtil.formatTime(left, "yy/MM/dd") + "~" + DateUtil.formatTime(right, "yy/MM/dd");
        }

        mergeMsg.setContent(contentText);

        return mergeMsg;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }



    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNa() {
        return na;
    }

    public void setNa(String na) {
        this.na = na;
    }

    public int getMt() {
        return mt;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public Object getC() {
        return c;
    }

    public void setC(Object c) {
        this.c = c;
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public int getFileExpireTime() {
        return fileExpireTime;
    }

    public void setFileExpireTime(int fileExpireTime) {
        this.fileExpireTime = fileExpireTime;
    }
}
