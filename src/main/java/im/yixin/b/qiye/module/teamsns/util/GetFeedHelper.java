package im.yixin.b.qiye.module.teamsns.util;

public class GetFeedHelper {
}
