package im.yixin.b.qiye.module.teamsns.model;

public class TSMessage {
}
