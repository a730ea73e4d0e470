/*
 * Holds a push message that one member's state changed in a telephone meeting, with appKey, a
 * String timetag and a nested NowTelState payload. NowTelState identifies the member by memberId,
 * the meeting by nowId and the call by callId, and carries the new state, an ms code and the
 * previous mute state. The getters and setters only store and return values.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

public class NowTelStateChangeMsg implements Serializable {

		private static final long serialVersionUID = -4205335709044358423L;

		private String appKey;
		private String timetag;
		private NowTelState data;
		
		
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

		public NowTelState getData() {
			return data;
		}

		public void setData(NowTelState data) {
			this.data = data;
		}

		public static class NowTelState implements Serializable{
		
		
			private static final long serialVersionUID = 5134547275825068681L;
			private long memberId;
			private int state;
			private int ms;
			private long callId;
			private long nowId;// 会议主id
			/**
			 * Pairs with state: the receiver compares the two, and nothing in this class computes
			 * the change or checks that the two values differ.
			 */
			private int oldState;// 老的静音状态，前端需要根据这个状态判断是解除静音还是开启静音

			public int getOldState() {
				return oldState;
			}
			public void setOldState(int oldState) {
				this.oldState = oldState;
			}
			
			public long getNowId() {
				return nowId;
			}
			public void setNowId(long nowId) {
				this.nowId = nowId;
			}
			public long getMemberId() {
				return memberId;
			}
			public void setMemberId(long memberId) {
				this.memberId = memberId;
			}
			public int getState() {
				return state;
			}
			public void setState(int state) {
				this.state = state;
			}
			public int getMs() {
				return ms;
			}
			public void setMs(int ms) {
				this.ms = ms;
			}
			public long getCallId() {
				return callId;
			}
			public void setCallId(long callId) {
				this.callId = callId;
			}


	}
}
