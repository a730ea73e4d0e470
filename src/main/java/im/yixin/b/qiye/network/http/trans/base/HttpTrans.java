/*
 * Base state for one HTTP transaction. Each instance takes two caller-supplied type codes plus a
 * process-wide sequence number, which together form its key. It holds the request payload, the
 * server's result code, message and payload, and a background-retry record. The retry record is
 * created in the constructor and filled later by addBgReq and buildBgReq. Subclasses supply
 * getCmd, encode and decode.
 */
package im.yixin.b.qiye.network.http.trans.base;

import im.yixin.qiye.common.content.RemoteContent;
import im.yixin.b.qiye.network.bgexec.BgRecord;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("serial")
public abstract class HttpTrans extends RemoteContent implements im.yixin.b.qiye.network.http.policy.IHttpPolicy {

    /**
     * Static and shared by every transaction, so sid values are distinct across instances within
     * one process.
     */
    private static final AtomicInteger serial = new AtomicInteger();

	private final int      		what;           // 事务类型
	private final int	   		action;  		// 事务操作码
	private final int 	   		sid;     		// 事务流水号
    private boolean            preDo = true;       // 是否执行do接口

    private Serializable 		reqData;			// 请求回调业务数据

	private Serializable 		resData;        // 返回回调业务数据

    /**
     * Stays -1 until a reply sets it, so isSuccess is false before any response.
     */
    private int         resCode = -1;  // 服务器返回错误码
    private String resMsg = "";             // 错误码对应消息

    private BgRecord bgRecord;

    public BgRecord bgReq() {
        return this.bgRecord;
    }

    public void setBgRecord(BgRecord bgRecord) {
        this.bgRecord = bgRecord;
    }

    private void initBgRecord() {

        bgRecord = new BgRecord();
        bgRecord.resCode = -1;
        bgRecord.resMsg = "-1";
        // This runs inside the constructor and calls the subclass's getCmd before the subclass's
        // own fields are initialised, so getCmd must not depend on them.
        bgRecord.cmd = getCmd();
        bgRecord.addTimes = 0;
        bgRecord.intervalTimes = 1;
        bgRecord.totalTimes = 0;
    }

    public void addBgReq(int intervalTimes, int totalTimes) {
        bgRecord.addTimes = 0;
        bgRecord.intervalTimes = intervalTimes;
        bgRecord.totalTimes = totalTimes;
    }

    public void buildBgReq() {

        // encode must return a String here, or the cast throws ClassCastException.
        bgRecord.body = (String) this.encode();
        bgRecord.createTime = System.currentTimeMillis();
        bgRecord.createTransKey = getKey();
    }

	public HttpTrans(int what, int action) {
		this.what = what;
		this.action = action;
		this.sid = serial.getAndIncrement();
        initBgRecord();
	}

    @Override
    public int getWhat() {
		return what;
	}

    @Override
    public int getAction() {
		return action;
	}

    public int getSid() {
		return sid;
	}

	public Serializable getResData() {
		return resData;
	}

	public void setResData(Serializable body) {
		this.resData = body;
	}

    public static AtomicInteger getSerial() {
        return serial;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public Serializable getReqData() {
        return reqData;
    }

    public void setReqData(Serializable reqData) {
        this.reqData = reqData;
    }

    public boolean same(HttpTrans trans) {
		return trans != null && what == trans.what && action == trans.action && sid == trans.sid;
	}

    public String getKey() {
        // Example: what 3, action 5 and sid 7 give "3_5_7".
        return what + "_" + action + "_" + sid;
    }

    public boolean isSuccess(){
        return resCode == AppHttpResCode.SUCCESS;
    }

    public boolean needPreDo() {
        return preDo;
    }

    public void setPreDo(boolean preDo) {
        this.preDo = preDo;
    }
}
