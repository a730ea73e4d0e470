package im.yixin.b.qiye.module.teamsns.protocol;

public class TeamsnsProtocol {
}
