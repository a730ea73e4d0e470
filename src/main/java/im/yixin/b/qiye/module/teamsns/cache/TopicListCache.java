package im.yixin.b.qiye.module.teamsns.cache;

public class TopicListCache {
}
