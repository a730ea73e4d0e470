package im.yixin.b.qiye.module.teamsns.activity;

public class TeamSnsTimelineActivity {
}
