package im.yixin.b.qiye.module.audiovideo.teamavchat.model;

/**
 * 多人 音视频通话成员
 */
public final class AvChatMember {
    public String sessionId;
    public String userId;   //登陆的uid
    public int status;  //0 等待中，1 通话中，2 未接听，3 挂断
    public boolean videoOn; //视频开启
    public int volume;  //音量
    public int kind;   //cell的类型
    /**
     * Member cell (kind 1). It starts waiting, with video off and volume zero.
     */
    public AvChatMember(String sessionId,String userId){
        this.kind = 1;
        this.sessionId = sessionId;
        this.userId = userId;
        this.status = 0;//默认值 等待中
        videoOn = false;  //默认 没有视频
        this.volume = 0;//默认音量
    }

    /**
     * Cell of kind 2. userId stays null and status keeps its default of 0.
     */
    public AvChatMember(String sessionId){
        this.kind = 2;
        this.sessionId = sessionId;
    }
}
