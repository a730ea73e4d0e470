package im.yixin.b.qiye.module.teamsns.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCode;
import im.yixin.b.qiye.network.http.res.TSGetFeedResInfo;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.common.content.Remote;

/**
 * Fetches one feed (with its comments) for a screen and tells the screen the outcome: the feed
 * (and whether the user may manage it, i.e. wrote it), that it was deleted (1404), that the user
 * may no longer see it (1403), or that no answer came in time. The screen forwards its remotes to
 * onReceiveRemote.
 */
public abstract class GetFeedHelper {

    private static final long TIMEOUT_MS = 15000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HttpTrans request;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (request != null) {
                request = null;
                processTimeOut();
            }
        }
    };

    public GetFeedHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The user was removed from the team, so the feed can't be fetched; false means the screen
     * has closed.
     */
    protected abstract boolean onHaveBeenKickedOff();

    protected abstract void onFeedHaveBeDeleted();

    /**
     * Runs just before the request goes out.
     */
    public abstract void preProcess();

    protected abstract void postProcess(boolean isAdmin, TSFeed entity);

    protected abstract void processTimeOut();

    public void getFeed(long feedId) {
        preProcess();
        request = FNHttpClient.tsGetFeed(feedId, true);
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void onReceiveRemote(Remote remote) {
        if (remote == null || remote.action != 2033 || request == null || !(remote.getObject() instanceof HttpTrans)) {
            return;
        }
        HttpTrans trans = (HttpTrans) remote.getObject();
        if (!trans.same(request)) {
            return;
        }
        request = null;
        handler.removeCallbacks(timeout);
        if (activity.isFinishing()) {
            return;
        }
        if (trans.isSuccess()) {
            TSFeed feed = null;
            if (trans.getResData() instanceof TSGetFeedResInfo) {
                feed = ((TSGetFeedResInfo) trans.getResData()).getFeed();
            }
            boolean isAdmin = feed != null && TextUtils.equals(String.valueOf(feed.getUid()), UserSession.getAccount());
            postProcess(isAdmin, feed);
        } else if (trans.getResCode() == FNHttpResCode.FN_ERROR_1404) {
            onFeedHaveBeDeleted();
        } else if (trans.getResCode() == FNHttpResCode.FN_ERROR_1403) {
            onHaveBeenKickedOff();
        } else {
            processTimeOut();
        }
    }

    public void destroy() {
        handler.removeCallbacks(timeout);
        request = null;
    }
}
