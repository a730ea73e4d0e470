/*
 * Holds a push message about the all-mute state of a telephone meeting, wrapping appKey, a String
 * timetag and a nested Data payload. Data names the meeting and call by nowId and callId, and
 * carries the all-mute flag, the members it concerns and the codes ms, action and actionResult,
 * whose meanings are listed beside the fields. The class only stores and returns these values
 * through getter and setter pairs.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.io.Serializable;
import java.util.List;

public class NowTelAllMuteStateMsg implements Serializable {

	private static final long serialVersionUID = -4205335709044358423L;

	private String appKey;
	private String timetag;
	private Data data;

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

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private long nowId;// 会议id
		private long callId;// 呼叫id
		private int action;// 双方通过状态 1:静音通过
		private int actionResult;// 发起需要的动作
		private int allMute;// 0:全体静音取消静音 1:全体静音
		/**
		 * Until set this is null rather than an empty list, so callers must check for null before
		 * iterating.
		 */
		private List<TelContact> members;// 通知成员
		/**
		 * Stays 0 until set, and 0 is not one of the ms codes listed below, which lets a reader
		 * spot a value that was never filled.
		 */
		private int ms;// 1:发起 2：接收 3：拒绝 4：挂断 5：加入 6：离开 7：会议结束
						// 8:被挤出 9:失败 10:加入失败
						// 发起需要的动作 0无,1被叫放弃, 2主叫放弃, 3被叫拒接, 4异常挂断, 5被叫超时
						// ms代表当前的动作，action代表发起邀请的动作，nowid会议id，callid呼叫id，member详细成员信息，如果涉及多成员加入或者逐出需要使用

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

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public int getActionResult() {
			return actionResult;
		}

		public void setActionResult(int actionResult) {
			this.actionResult = actionResult;
		}

		public int getAllMute() {
			return allMute;
		}

		public void setAllMute(int allMute) {
			this.allMute = allMute;
		}

		public List<TelContact> getMembers() {
			return members;
		}

		public void setMembers(List<TelContact> members) {
			this.members = members;
		}

		public int getMs() {
			return ms;
		}

		public void setMs(int ms) {
			this.ms = ms;
		}

	}
}
