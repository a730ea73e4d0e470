/*
 * Relays a request to view a team feed: it shows a blank layout, loads the feed, then opens the
 * detail screen. Both launch overloads run only when the network check passes; one passes a feed
 * object with comment details, the other only a feed id. onCreate reads the extras into fields and
 * asks the helper to load feedId, and the helper's overrides below handle each outcome. A loaded
 * feed opens the detail screen with its admin flag, a deleted feed returns RESULT_OK with an empty
 * intent, and a kick-off with no feed shows a toast. Remote events go to the helper, which is
 * destroyed with the activity.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.GetFeedHelper;
import im.yixin.qiye.R;

public class TeamSnsDetailPreHandlerActivity extends TActionBarActivity {

    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String IS_COMMENT = "isComment";
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT_TIME = "comment_time";

    private boolean isCommentClick;
    private TSFeed feed;
    private long feedId;
    private long commentId;
    private long commentTime;

    public static final void launch(Activity activity, TSFeed feed, boolean isComment, long commentId, long commentTime) {
        // The feed overload also needs a positive id, so a feed whose id is 0 or below never
        // starts this screen.
        if (NetworkUtils2.checkNetwork(activity) && feed.getId()>0) {
            Intent intent = new Intent();
            intent.setClass(activity, TeamSnsDetailPreHandlerActivity.class);
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_FEED, feed);
            args.putBoolean(IS_COMMENT, isComment);
            args.putLong(COMMENT_ID, commentId);
            args.putLong(COMMENT_TIME, commentTime);
            intent.putExtras(args);

            activity.startActivity(intent);
        }
    }

    /**
     * Only the id is sent here, so getIntentData leaves feed null and the comment fields at their
     * defaults.
     */
    public static final void launch(Context activity, long feedId) {
        if (NetworkUtils2.checkNetwork(activity)) {
            Intent intent = new Intent();
            intent.setClass(activity, TeamSnsDetailPreHandlerActivity.class);
            intent.putExtra(EXTRA_FEED_ID, feedId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful result with data from the started screen back to this screen's
        // caller; this screen finishes in every case.
        if(resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank);

        // Must run before getFeed, which reads the feedId set here.
        getIntentData();

        // 加载feed
        feedHelper.getFeed(feedId);
    }

    private void getIntentData() {
        feed = (TSFeed) getIntent().getSerializableExtra(EXTRA_FEED);
        if (feed == null) {
            // -1 is the value when no id extra was sent.
            feedId = getIntent().getLongExtra(EXTRA_FEED_ID, -1);
        } else {
            isCommentClick = getIntent().getBooleanExtra(IS_COMMENT, false);
            feedId = feed.getId();
            commentId = getIntent().getLongExtra(COMMENT_ID, 0);
            // With no comment time in the intent, Long.MAX_VALUE is used.
            commentTime = getIntent().getLongExtra(COMMENT_TIME, Long.MAX_VALUE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper together with the activity.
        feedHelper.destroy();
    }

    private void gotoDetailActivity(boolean isAdmin) {
        // With no feed nothing opens, for example after an id-only launch whose load gave a null
        // entity.
        if (feed != null) {
            TeamSnsFeedDetailActivity.launch(this, isAdmin, feed, isCommentClick, commentId, commentTime);
        }
    }

    /**
     * Built as a field initializer, so it exists before onCreate calls getFeed.
     */
    private GetFeedHelper feedHelper = new GetFeedHelper(this) {
        @Override
        protected boolean onHaveBeenKickedOff() {
            // With no passed-in feed there is nothing to show, so the screen closes and false is
            // returned; with a feed, true is returned and the screen stays.
            if (feed == null) {
                ToastUtil.showToast(TeamSnsDetailPreHandlerActivity.this, R.string.teamsns_kick_off_get_feed);
                finish();
                return false;
            }
            return true;
        }

        @Override
        protected void onFeedHaveBeDeleted() {
            Intent data = new Intent();
            // The empty intent with RESULT_OK tells the caller the feed is gone.
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void preProcess() {

        }

        @Override
        protected void postProcess(boolean isAdmin, TSFeed entity) {
            // A null entity keeps the feed that came with the intent.
            if (entity != null) {
                feed = entity;
            }
            gotoDetailActivity(isAdmin);
            finish();
        }

        @Override
        protected void processTimeOut() {
            // On timeout, the detail screen opens with the passed-in feed as non-admin. This
            // screen is finished here only when there is no feed to show.
            gotoDetailActivity(false);
            if (feed == null) {
                finish();
            }
        }
    };

    @Override
    public void onReceiveRemote(Remote remote) {
        // All remote events are forwarded so the helper can react to them.
        feedHelper.onReceiveRemote(remote);
    }
}
