package im.yixin.b.qiye.module.teamsns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TSGetFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DateUtil;

/**
 * The team feed: newest feeds first (the pinned one on top), with the number of unread messages
 * to the user above them. Pulling down reloads, pulling up loads older feeds; a tap opens the
 * feed. Opening the screen marks the new feeds as seen.
 */
public class TeamSnsTimelineActivity extends TActionBarActivity {

    private static final String EXTRA_MSG_COUNT = "msg_count";
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView listView;
    private TextView msgCountView;
    private final List<TSFeed> feeds = new ArrayList<TSFeed>();
    private FeedAdapter adapter;
    private HttpTrans pending;
    private boolean loadingOlder;

    /**
     * msgCount: how many messages to the user are unread, shown above the feeds when positive.
     */
    public static void launch(Activity activity, int msgCount) {
        Intent intent = new Intent(activity, TeamSnsTimelineActivity.class);
        intent.putExtra(EXTRA_MSG_COUNT, msgCount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        msgCountView = new TextView(this);
        int pad = dp(12);
        msgCountView.setPadding(pad, pad, pad, pad);
        root.addView(msgCountView);
        listView = new PullToRefreshListView(this, PullToRefreshBase.Mode.BOTH);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        int msgCount = getIntent().getIntExtra(EXTRA_MSG_COUNT, 0);
        msgCountView.setText(msgCount + " 条新消息");
        msgCountView.setVisibility(msgCount > 0 ? View.VISIBLE : View.GONE);

        adapter = new FeedAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof TSFeed) {
                    TeamSnsDetailPreHandlerActivity.launch(TeamSnsTimelineActivity.this, (TSFeed) item, false, 0, 0);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(true);
            }
        });

        TeamsnsMsgCountManager.getInstance().setFeedUnreadCount(0);
        load(false);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void load(boolean older) {
        loadingOlder = older;
        Long time = null;
        if (older && !feeds.isEmpty()) {
            time = feeds.get(feeds.size() - 1).getTime();
        }
        pending = FNHttpClient.tsGetFeedList(PAGE_SIZE, time, null, !older);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null || remote.action != 2032 || pending == null || !(remote.getObject() instanceof HttpTrans)) {
            return;
        }
        HttpTrans trans = (HttpTrans) remote.getObject();
        if (!trans.same(pending)) {
            return;
        }
        pending = null;
        listView.onRefreshComplete();
        if (!trans.isSuccess() || !(trans.getResData() instanceof TSGetFeedListResInfo)) {
            return;
        }
        List<TSFeed> page = ((TSGetFeedListResInfo) trans.getResData()).getFeeds();
        if (!loadingOlder) {
            feeds.clear();
        }
        if (page != null) {
            for (TSFeed feed : page) {
                if (loadingOlder && feed.isTop) {
                    continue;
                }
                feeds.add(feed);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class FeedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public TSFeed getItem(int position) {
            return feeds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(TeamSnsTimelineActivity.this);
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = dp(12);
                row.setPadding(pad, pad, pad, pad);
                row.addView(new TextView(TeamSnsTimelineActivity.this));
                row.addView(new TextView(TeamSnsTimelineActivity.this));
                row.addView(new TextView(TeamSnsTimelineActivity.this));
            }
            TSFeed feed = getItem(position);
            TextView author = (TextView) row.getChildAt(0);
            TextView content = (TextView) row.getChildAt(1);
            TextView time = (TextView) row.getChildAt(2);
            author.setText((feed.isTop ? "[置顶] " : "") + TeamsnsUtil.getUserName(String.valueOf(feed.getUid())));
            MoonUtil.identifyFaceExpression(TeamSnsTimelineActivity.this, content, feed.getContent() == null ? "" : feed.getContent(), 0);
            time.setText(DateUtil.formatDateTime(feed.getTime()));
            return row;
        }
    }
}
