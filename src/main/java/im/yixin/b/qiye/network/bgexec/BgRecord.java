package im.yixin.b.qiye.network.bgexec;

/**
 * One request kept for sending in the background. The first group of fields is stored in the
 * background-record table; resCode and resMsg are kept in memory only.
 */
public class BgRecord {

    /** Row id in the table; negative while the record has not been read from the table. */
    public int id = -1;
    public String address;
    public int cmd;
    public String body;
    /** Polls counted since the last send; wraps to 0 at intervalTimes. */
    public int addTimes;
    /** Number of polls between two sends (set by HttpTrans.addBgReq). */
    public int intervalTimes;
    /**
     * Sends still allowed (set by HttpTrans.addBgReq): 0 means none, a negative value
     * never runs out.
     */
    public int totalTimes;
    public String extraStr;
    public long createTime;
    public String createTransKey;

    public int resCode;
    public String resMsg;
}
