package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DateUtil;

/**
 * One team feed: its author, text and time. Opened from a comment, it says which comment led here.
 */
public class TeamSnsFeedDetailActivity extends TActionBarActivity {

    private static final String EXTRA_FEED = "feed";
    private static final String EXTRA_IS_ADMIN = "is_admin";
    private static final String EXTRA_IS_COMMENT = "is_comment";
    private static final String EXTRA_COMMENT_ID = "comment_id";
    private static final String EXTRA_COMMENT_TIME = "comment_time";

    /**
     * Starts for a result, which the pre-handler screen hands on to its own caller.
     */
    public static void launch(Activity activity, boolean isAdmin, TSFeed feed, boolean isComment, long commentId,
                              long commentTime) {
        Intent intent = new Intent(activity, TeamSnsFeedDetailActivity.class);
        intent.putExtra(EXTRA_FEED, feed);
        intent.putExtra(EXTRA_IS_ADMIN, isAdmin);
        intent.putExtra(EXTRA_IS_COMMENT, isComment);
        intent.putExtra(EXTRA_COMMENT_ID, commentId);
        intent.putExtra(EXTRA_COMMENT_TIME, commentTime);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TSFeed feed = (TSFeed) getIntent().getSerializableExtra(EXTRA_FEED);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        TextView author = new TextView(this);
        TextView content = new TextView(this);
        TextView time = new TextView(this);
        column.addView(author);
        column.addView(content);
        column.addView(time);
        if (feed != null) {
            author.setText(TeamsnsUtil.getUserName(String.valueOf(feed.getUid())));
            MoonUtil.identifyFaceExpression(this, content, feed.getContent() == null ? "" : feed.getContent(), 0);
            time.setText(DateUtil.formatDateTime(feed.getTime()));
        }
        if (getIntent().getBooleanExtra(EXTRA_IS_COMMENT, false)) {
            TextView comment = new TextView(this);
            comment.setText("评论 #" + getIntent().getLongExtra(EXTRA_COMMENT_ID, 0));
            column.addView(comment);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
