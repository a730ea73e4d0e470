/*
 * Titled bundle of merged messages with a preview builder. genMsgsThumb turns at most the first
 * four messages into "name : preview" lines and adds an ellipsis when there are more.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.qiye.module.session.helper.MergeMsgUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 消息
 */
public class MergeMsgsInfo implements Serializable {

    public static final long MAX_SIZE = 5000L;

    private String title;

    private List<MergeMsg> data;

    /**
     * Left out of fastjson serialization, so it never appears in the JSON output, but it can still
     * be set and read in memory.
     */
    @JSONField(serialize = false)
    private String msgIdForFavor;

    /**
     * 合并消息标题
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MergeMsg> getData() {
        return data;
    }

    public void setData(List<MergeMsg> data) {
        this.data = data;
    }

    /**
     * Null data gives an empty string, and an empty list gives one too because the loop never
     * runs. With six messages, the first four lines are joined by newlines, the last has none, and
     * "..." follows directly after it.
     */
    public String genMsgsThumb() {
        if (data == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int length = Math.min(4, data.size());

        for (int i = 0; i < length; i++) {
            MergeMsg item = data.get(i);
            sb.append(item.getNa());
            sb.append(" : ");
            sb.append(MergeMsgUtils.toPreviewText(item));
            if (i != (length - 1)) { //最后一条消息不换行
                sb.append("\n");
            }
        }

        if (data.size() > 4) {
            sb.append("...");
        }

        return sb.toString();
    }

    public String getMsgIdForFavor() {
        return msgIdForFavor;
    }

    public void setMsgIdForFavor(String msgIdForFavor) {
        this.msgIdForFavor = msgIdForFavor;
    }
}
