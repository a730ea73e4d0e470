/*
 * Holds a push message announcing that members were added to a telephone meeting: an outer
 * envelope with appKey, a String timetag and a nested Data payload. Data carries the meeting id
 * nowId, the call id callId, the list of added TelContact entries, an int ms and the fromClient
 * string. Every field is read and written only through its getter and setter pair, and nothing is
 * validated or derived, so the object holds exactly what was set on it.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.io.Serializable;
import java.util.List;

public class NowTelAddMembersMsg implements Serializable {

    private static final long serialVersionUID = -4205335709044358423L;

    private String    appKey;
    private String    timetag;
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
        private long             nowId;
        /**
         * The setter keeps the list reference it is given, and the field is null until set, so
         * readers should check for null before iterating.
         */
        private List<TelContact> addMembers;
        private int              ms;
        private long             callId;
        private String           fromClient;

        public long getNowId() {
            return nowId;
        }

        public void setNowId(long nowId) {
            this.nowId = nowId;
        }

        public List<TelContact> getAddMembers() {
            return addMembers;
        }

        public void setAddMembers(List<TelContact> addMembers) {
            this.addMembers = addMembers;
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

        public String getFromClient() {
            return fromClient;
        }

        public void setFromClient(String fromClient) {
            this.fromClient = fromClient;
        }
    }
}
