package im.yixin.b.qiye.module.audiovideo.teamavchat.model;

public class TeamAVChatItem {
}
