/*
 * Holds a push message that a telephone meeting started or ended: appKey, a String timetag and a
 * nested payload carrying nowId, callId and a reason code. The payload type is named Date, so
 * inside this class that name means the nested type, and any use of java.util.Date here would need
 * its full name.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

public class NowTelStartOrEndMsg implements Serializable {

	private static final long serialVersionUID = -4205335709044358423L;

	private String appKey;
	private String timetag;
	private Date data;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getTimetag() {
		return timetag;
	}

	public void setTimetag(String timetag) {
		this.timetag = timetag;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public static class Date implements Serializable {

		private static final long serialVersionUID = 8648746052815630228L;
		private long nowId;// 会议id
		private long callId;// 呼叫id
		private int reason;// 1:会议为达成对方状态无效 2:整个会议处于超时状态，无用户参与

		public long getNowId() {
			return nowId;
		}

		public void setNowId(long nowId) {
			this.nowId = nowId;
		}

		public long getCallId() {
			return callId;
		}

		public void setCallId(long callId) {
			this.callId = callId;
		}

		public int getReason() {
			return reason;
		}

		public void setReason(int reason) {
			this.reason = reason;
		}

	}
}
