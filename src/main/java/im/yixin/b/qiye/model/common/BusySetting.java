/*
 * Serializable holder for a busy period: its length in minutes, its start time, a system time and
 * a user id. Values are stored and returned exactly as given through the paired accessors, with no
 * checks, conversions or derived fields.
 */
package im.yixin.b.qiye.model.common;

import java.io.Serializable;

/**
 * 忙碌设置
 *
 */
public class BusySetting implements Serializable {

	private static final long serialVersionUID = 8223492820131174147L;
	/** 静默时间length,minitues */
	int busyInMinutes;
	/** 静默开始时间 */
	long startTime;
	/** 服务器的当前日期 */
	long systemTime;
	/** 用户id */
	long uid;
	public int getBusyInMinutes() {
		return busyInMinutes;
	}
	public void setBusyInMinutes(int busyInMinutes) {
		this.busyInMinutes = busyInMinutes;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getSystemTime() {
		return systemTime;
	}
	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	
	
}
