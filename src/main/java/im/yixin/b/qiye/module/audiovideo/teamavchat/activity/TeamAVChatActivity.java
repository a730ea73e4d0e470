package im.yixin.b.qiye.module.audiovideo.teamavchat.activity;

public class TeamAVChatActivity {
}
