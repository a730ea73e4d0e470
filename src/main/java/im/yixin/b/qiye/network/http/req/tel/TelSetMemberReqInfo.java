/*
 * Serializable request that changes one member's switches in a phone meeting: mute, kick, phone
 * call and SMS. Long ids name the meeting and the member. Each switch is an int flag that the
 * field comments define as 0 or 1, and no setter checks it. Because the flags are primitives, any
 * switch left unset is sent as 0. For voice, 0 means off, and for the other switches 0 means no.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

/**
 *  摘要：修改成员开关
 */
public class TelSetMemberReqInfo implements Serializable {

    private static final long serialVersionUID = -4350027603255270731L;

    private long nowId;                        //电话会议id
    private long memberId;                    //成员id
    private int voice;                        //是否静音，0：关，1：开
    private int kick;                        //是否踢出会议，0：否，1：是
    private int call;                        //是否电话，0：否，1：是
    private int sms;                        //是否短信，0：否，1：是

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

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getKick() {
        return kick;
    }

    public void setKick(int kick) {
        this.kick = kick;
    }

    public int getCall() {
        return call;
    }

    public void setCall(int call) {
        this.call = call;
    }

    public int getSms() {
        return sms;
    }

    public void setSms(int sms) {
        this.sms = sms;
    }
}
