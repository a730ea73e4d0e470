/*
 * Company configuration response parsed by fastjson. It also extends Observable, so listeners can
 * learn when the file expiry value changes. Only setFileExpire marks the object as changed and
 * notifies observers. The other setters only store their values, so changes to watermark, search,
 * number display, fields or task limit raise no notification.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.b.qiye.module.contact.model.FieldItem;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

/**
 *   摘要：获取公司配置
 */
public class GetCompanyConfigResInfo extends Observable implements Serializable {

    private int isDisplayNum;//是否显示手机号，1：是，0：否
    private int canSearch;//是否开启全文检索，1：是，0：否
    private int fileExpire;//文件及语音过期时间，单位：天，1：1天，2：7天，3：一个月，4：六个月，5：一年
    int waterMark;

    /**
     * The JSON key agendaUserCount fills taskReceiverLimit, so renaming the field does not change
     * the name it is read under.
     */
    @JSONField(name = "agendaUserCount")
    int taskReceiverLimit;

    public int getTaskReceiverLimit() {
        return taskReceiverLimit;
    }

    public void setTaskReceiverLimit(int taskReceiverLimit) {
        this.taskReceiverLimit = taskReceiverLimit;
    }

    private List<FieldItem> fields;

    public int getIsDisplayNum() {
        return isDisplayNum;
    }

    public void setIsDisplayNum(int isDisplayNum) {
        this.isDisplayNum = isDisplayNum;
    }

    public int getCanSearch() {
        return canSearch;
    }

    public void setCanSearch(int canSearch) {
        this.canSearch = canSearch;
    }

    public List<FieldItem> getFields() {
        return fields;
    }

    public void setFields(List<FieldItem> fields) {
        this.fields = fields;
    }

    public int getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(int waterMark) {
        this.waterMark = waterMark;
    }

    public int getFileExpire() {
        return fileExpire;
    }

    //文件及语音过期时间，单位：天，1：1天，2：7天，3：一个月，4：六个月，5：一年
    public void setFileExpire(int fileExpire) {
        this.fileExpire = fileExpire;
        // setChanged must run first because Observable notifies observers only while the changed
        // flag is set. The no-argument notifyObservers passes null as the argument and then clears
        // the flag.
        setChanged();
        notifyObservers();
    }
}
