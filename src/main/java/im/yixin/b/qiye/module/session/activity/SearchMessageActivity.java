/*
 * Searches one chat session's history for a keyword as the user types and shows matching text
 * messages, fetching 20 per request and more as the list is scrolled to its end. loadSessionInfo
 * takes the session from the intent and resets results and the start anchor, and both onCreate and
 * onNewIntent call it. Typing flows through onQueryChanged into searchMessages, which allows one
 * request at a time: a query typed during a request is held in pendingQuery and run by
 * flushPendingQuery when the callback arrives. Picking a result passes the message to notifyUI and
 * closes the screen, and two buttons open the image and file searches for the same session.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.listview.AutoRefreshListView;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.module.session.imagesearch.MessageSearchAdapter;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageActivity extends TActionBarActivity implements View.OnClickListener {

    private MessageSearchAdapter adapter;
    SearchView searchView;
    List<IMMessage> results = new ArrayList<>();
    AutoRefreshListView resultList;
    private boolean searching;
    private String pendingQuery;
    private List<TeamMember> teamMembers;
    private IMMessage anchorMessage;
    private IMMessage pageAnchor;
    private View emptyView;
    private String sessionId;
    private SessionTypeEnum sessionType;

    /**
     * The session type is stored as a Serializable enum, and loadSessionInfo reads it back with
     * getSerializableExtra.
     */
    public static final void start(Context context, String sessionId, SessionTypeEnum type) {
        Intent intent = new Intent();
        intent.setClass(context, SearchMessageActivity.class);
        intent.putExtra("intent_extra_uid", sessionId);
        intent.putExtra("intent_extra_session_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_search_activity);
        installToolbar();
        findViewById(R.id.btn_search_img).setOnClickListener(this);
        findViewById(R.id.btn_search_file).setOnClickListener(this);
        resultList = (AutoRefreshListView) findViewById(R.id.searchResultList);
        resultList.refreshMode = AutoRefreshListView.RefreshMode.END;

        resultList.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        resultList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int pos, long id) {
                IMMessage message = (IMMessage) resultList.getAdapter().getItem(pos);
                showKeyboard(false);
                // 恢复消息语境
                notifyUI(20000, 20002, message);
                finish();
            }
        });
        resultList.addOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动时收起软键盘
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        resultList.loadMoreListener = new AutoRefreshListView.OnLoadMoreListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // 加载更多结果
                showKeyboard(false);
                // Load more is requested only when a page has been fetched to page from. With none, the
                // search restarts from anchorMessage.
                searchMessages(searchView.getQuery().toString(), pageAnchor != null);
            }
        };
        adapter = new MessageSearchAdapter(this, results);
        resultList.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        // This call has to come after the adapter is created, since resetSearch calls
        // adapter.notifyDataSetChanged.
        loadSessionInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadSessionInfo();
    }

    /**
     * Reading the session again and clearing teamMembers makes a reused activity match the new
     * session's members instead of the previously cached list.
     */
    private void loadSessionInfo() {
        sessionId = getIntent().getStringExtra("intent_extra_uid");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("intent_extra_session_type");
        teamMembers = null;
        resetSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_search_menu, menu);
        MenuItemCompat.OnActionExpandListener listener = new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search box closes the whole screen; returning false refuses the
                // collapse itself.
                SearchMessageActivity.this.finish();

                return false;
            }
        };
        // The expansion is posted to the handler, so it runs after this method returns and the
        // menu has been set up.
        final SupportMenuItem searchItem = (SupportMenuItem) menu.findItem(R.id.action_search);
        // 延后展开搜索框
        getHandler().post(new Runnable() {

            @Override
            public void run() {

                MenuItemCompat.expandActionView(searchItem);
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, listener);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                onQueryChanged(query);
                showKeyboard(false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts or queues a search; submit does the same and also hides
                // the keyboard.
                onQueryChanged(newText);
                return true;
            }
        });
        searchView.setIconified(false);
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setPadding(0, 0, ScreenUtil.dpToPx(12.0F), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setHint(getString(R.string.search_chat_content));
        textView.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.search_close_gray);
        ImageView searchBtn = (ImageView) searchView.findViewById(R.id.search_button);
        searchBtn.setImageResource(R.drawable.title_search_gray);
        searchView.setBackgroundColor(Color.WHITE);
        return true;
    }

    /**
     * 发起搜索
     *
     * @param text     关键字
     * @param loadMore 向后加载分页
     */
    private void searchMessages(final String text, final boolean loadMore) {
        // While a request is running, a new query overwrites any earlier pending one, so only the
        // latest text runs next; a load-more request is dropped instead of queued.
        if (searching) {
            if (!loadMore) {
                pendingQuery = text;
            }
            return;
        }
        searching = true;
        // The lowercased copy is used only to match member names here, and the original text goes
        // to the service. Example: typing "Li" matches a member whose team nick is "Lily", which
        // adds that member's account to fromAccounts.
        final String searchText = text.toLowerCase();
        // The next page is anchored at the last fetched message. The first page starts from
        // anchorMessage.
        IMMessage anchor = loadMore ? pageAnchor : anchorMessage;
        MsgService service = NIMClient.getService(MsgService.class);
        ArrayList<String> fromAccounts = new ArrayList<String>();
        if (sessionType == SessionTypeEnum.Team) {
            if (teamMembers == null) {
                // Members are fetched once per session and reused for later searches.
                teamMembers = TeamCache.getInstance().getMembers(sessionId);
            }
            // A null member list leaves fromAccounts empty, and teamMembers stays null, so the
            // next search asks the cache again.
            if (teamMembers != null) {
                for (TeamMember teamMember : teamMembers) {
                    if (teamMember == null) {
                        continue;
                    }
                    String account = teamMember.getAccount();
                    if (containsIgnoreCase(teamMember.getTeamNick(), searchText)
                            || containsIgnoreCase(DisplayNameHelper.getSessionName(account, SessionTypeEnum.P2P),
                            searchText)
                            || containsIgnoreCase(DisplayNameHelper.getRealName(account), searchText)) {
                        fromAccounts.add(account);
                    }
                }
            }
        } else if (sessionType == SessionTypeEnum.P2P) {
            // In a one-to-one session only the current user and the peer are checked; the peer is
            // added once for each of its names that matches, so it can appear twice.
            if (containsIgnoreCase(DisplayNameHelper.getSessionName(NimKit.getAccount(), SessionTypeEnum.P2P),
                    searchText)) {
                fromAccounts.add(NimKit.getAccount());
            }
            if (containsIgnoreCase(DisplayNameHelper.getSessionName(sessionId, SessionTypeEnum.P2P), searchText)) {
                fromAccounts.add(sessionId);
            }
            if (containsIgnoreCase(DisplayNameHelper.getRealName(sessionId), searchText)) {
                fromAccounts.add(sessionId);
            }
        }
        // Each request asks for at most 20 messages from the chosen anchor.
        service.searchMessageHistory(text, fromAccounts, anchor, 20).setCallback(
                new RequestCallbackWrapper<List<IMMessage>>() {

                    @Override
                    public void onResult(int code, List<IMMessage> data, Throwable exception) {
                        // Cleared first so that flushPendingQuery below starts the queued search
                        // instead of queueing it again.
                        searching = false;
                        // With null data, the results stay as they are.
                        if (data == null) {
                            resultList.finishLoading();
                            flushPendingQuery();
                        } else {
                            // The loaded count is the raw page size, taken before filtering to
                            // text messages.
                            resultList.setLoadedCount(data.size());
                            resultList.finishLoading();
                            // An empty pending query means the box was cleared mid-request, so the
                            // search is reset and this page is discarded. A non-empty pending
                            // query starts a fresh search, and this page is still applied until
                            // that search's first page clears the list.
                            if (flushPendingQuery()) {
                                return;
                            }
                            // A first page replaces earlier results; a load-more page is appended
                            // to them.
                            if (!loadMore) {
                                results.clear();
                                pageAnchor = null;
                            }
                            if (!data.isEmpty()) {
                                // The anchor is the last raw message, even if it is not text, so
                                // the next page continues past everything already fetched.
                                pageAnchor = data.get(data.size() - 1);
                            }
                            for (IMMessage msg : data) {
                                // Only text messages that are not drafts are kept, so a page can
                                // add fewer than 20 rows or none.
                                if (msg.getMsgType() == MsgTypeEnum.text && msg.getStatus() != MsgStatusEnum.draft) {
                                    results.add(msg);
                                }
                            }
                            adapter.keyword = text;
                            adapter.notifyDataSetChanged();
                            resultList.setVisibility(View.VISIBLE);
                            // The empty view follows the filtered list, so it can show even when
                            // the service returned messages.
                            if (results == null || results.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (!loadMore) {
                                // 新的一轮搜索滚动到最顶上
                                ListViewHelper.scrollTo(resultList, 0, 0, null);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_img:
                SearchPicActivity.launch(this, sessionId, sessionType);
                break;
            case R.id.btn_search_file:
                SearchFileActivity.start(this, sessionId, sessionType);
                break;
            default:
                break;
        }

    }

    /**
     * 搜索框文本变更
     */
    private void onQueryChanged(String text) {
        // Clearing the box during a request stores an empty pending query, which makes the late
        // callback reset instead of showing old results.
        if (TextUtils.isEmpty(text)) {
            if (searching) {
                pendingQuery = "";
            }
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            resetSearch();
            return;
        }
        // Whitespace-only text clears and shows the list without querying the service.
        if (TextUtils.isEmpty(text.trim())) {
            results.clear();
            pageAnchor = null;
            adapter.notifyDataSetChanged();
            resultList.setVisibility(View.VISIBLE);
            return;
        }

        searchMessages(text, false);
    }

    /**
     * Returns true only when the pending query was empty and the search was reset. A non-empty one
     * starts a first-page search and returns false. Because searching was cleared before this
     * runs, that search starts at once instead of being stored again.
     */
    private boolean flushPendingQuery() {
        boolean flushed = false;
        if (pendingQuery != null) {
            if (pendingQuery.length() == 0) {
                resetSearch();
                flushed = true;
            } else {
                searchMessages(pendingQuery, false);
            }
            pendingQuery = null;
        }
        return flushed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 确保收起键盘
        showKeyboard(false);
    }

    @Override
    public void finish() {
        super.finish();
        // 确保收起键盘
        showKeyboard(false);
    }

    /**
     * Only the name is lowercased, so callers pass an already lowercased keyword, as
     * searchMessages does with searchText; null or empty names never match.
     */
    private static boolean containsIgnoreCase(String text, String compareTo) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.toLowerCase().contains(compareTo);
    }

    /**
     * anchorMessage is an empty message at time 0 in the current session and is the start point
     * for first-page searches, so sessionId and sessionType have to be set before this runs.
     */
    private void resetSearch() {
        results.clear();
        pageAnchor = null;
        adapter.notifyDataSetChanged();
        anchorMessage = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
