package im.yixin.b.qiye.module.audiovideo.provider;

public class TeamDataProvider {
}
