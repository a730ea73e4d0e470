package im.yixin.b.qiye.module.teamsns.widget.listview;

public class PullToRefreshBase {
}
