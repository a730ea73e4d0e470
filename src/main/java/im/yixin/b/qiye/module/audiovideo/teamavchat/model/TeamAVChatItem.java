package im.yixin.b.qiye.module.audiovideo.teamavchat.model;

/**
 * One cell of the team call grid: a member's video (type 1) or an empty place (type 2), in a
 * team, with the member's current volume.
 */
public class TeamAVChatItem {

    public int type;
    public String teamId;
    public String account;
    public int volume;
}
