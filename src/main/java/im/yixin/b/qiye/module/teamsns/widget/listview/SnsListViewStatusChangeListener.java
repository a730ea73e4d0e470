package im.yixin.b.qiye.module.teamsns.widget.listview;

/**
 * Hears the pull states of a SnsListview, with the side (mode) being pulled.
 */
public interface SnsListViewStatusChangeListener {

    void onPullToRefresh(PullToRefreshBase.Mode mode, int distance, int orientation);

    void onReleaseToRefresh(PullToRefreshBase.Mode mode);

    void onRefreshing(PullToRefreshBase.Mode mode);

    void onReset(PullToRefreshBase.Mode mode);
}
