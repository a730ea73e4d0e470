/*
 * Shows the user's teams in a searchable list and opens a team's chat when a row is tapped. A
 * ContactDataAdapter loads only TEAM items and groups them under one label through
 * TeamGroupStrategy. It also adds function entries on top whenever no query is typed, and after
 * each load it shows or hides the empty view and rewrites the footer text. The search view,
 * created in onCreateOptionsMenu, feeds query text to the adapter, while remote events reload the
 * list or reapply the background watermark. The footer, the function entries and the team rows
 * lead to the contact selector or a team session.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.team.member.TeamCountViewHolder;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TeamListActivity extends TActionBarActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    /**
     * Starts the list with an intent that carries no extras.
     */
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TeamListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Places every TEAM item in the one group registered by the constructor; items of other types
     * get whatever group the base strategy assigns.
     */
    private static final class TeamGroupStrategy extends ContactGroupStrategy {
        private static final String GROUP_TEAM = "GROUP_TEAM";
        TeamGroupStrategy() {
            add(GROUP_TEAM, 0, "所有的群组");
        }

        @Override
        public final String belongs(BaseContactItem item) {
            String group;
            switch (item.getItemType()) {
                case ItemTypes.TEAM:
                    group = GROUP_TEAM;
                    break;
                default:
                    group = super.belongs(item);
            }

            return group;
        }
    }

    /**
     * Built in onCreate after the adapter is created, and written by the adapter's onPostLoad only
     * through a posted Runnable.
     */
    TextView footerView;

    private View emptyView;

    private ListView listView;
    ContactDataAdapter adapter;

    private SearchView searchView;

    private View listBgView;

    /**
     * Transaction returned by the first watermark application; onReceiveRemote compares the 2009
     * callback's transaction against it, so only this request's result reapplies the watermark.
     */
    private HttpTrans httpTrans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_team_list);
        emptyView = findViewById(R.id.empty_view);
        listBgView = findViewById(R.id.listview_bg);
        listBgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 保证只绘制一次水印
                listBgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This first call passes true as the second argument and keeps the returned
                // transaction; the later calls in onReceiveRemote pass false and discard it.
                httpTrans = WatermarkHelper.applyWatermark(listBgView, true, false);
            }
        });

        listView = (ListView) findViewById(R.id.group_list);
        // The DataProvider is given only ItemTypes.TEAM, so the adapter loads team items alone;
        // labels and function entries come from the strategy and onNonDataItems.
        adapter = new ContactDataAdapter(this, new TeamGroupStrategy(),
                new DataProvider(new int[]{ItemTypes.TEAM})) {
            @Override
            protected List<BaseContactItem> onNonDataItems() {
                // Function entries are shown before the menu has created the search view and
                // whenever its query is empty; while a query is typed an empty list is returned,
                // so only matching teams remain.
                if (searchView == null || TextUtils.isEmpty(searchView.getQuery())) {
                    return FuncItem.provideTeamListTeamFunc();
                }
                return new ArrayList<BaseContactItem>();
            }

            @Override
            protected void onPreReady() {
            }

            @Override
            protected void onPostLoad(final boolean isSearchMode, final String queryString, boolean empty, int unfilteredItemCount) {
                final boolean hasQuery = !TextUtils.isEmpty(queryString);
                // The empty view is reset to hidden on every load and shown only in search mode
                // with a non-empty query, regardless of the empty flag and item count passed in.
                emptyView.setVisibility(View.GONE);
                if (hasQuery && isSearchMode) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The footer update is posted to the handler, so it runs after this callback
                // returns and reads adapter.getCount() at that later moment. The footer is hidden
                // while a query is present. A count of exactly 1 selects the empty-team text; any
                // other count, 0 included, selects the all-teams text.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        footerView.setVisibility(hasQuery ? View.GONE : View.VISIBLE);
                        if (adapter.getCount() == 1) {
                            footerView.setText(getString(R.string.contact_empty_team));
                        } else {
                            footerView.setText(getString(R.string.contact_team_all));
                        }
                    }
                });
            }
        };
        // View holders are keyed by item type: labels, team rows, function entries.
        adapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        adapter.addViewHolder(ItemTypes.TEAM, TeamCountViewHolder.class);
        adapter.addViewHolder(ItemTypes.FUNC, FuncItem.FuncViewHolder.class);
        // The footer is a TextView built in code: centered, 20dp padding above and below, 13sp
        // grey text, full list width.
        footerView = new TextView(this);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setPadding(0, ScreenUtil.dpToPx(20), 0, ScreenUtil.dpToPx(20));
        footerView.setTextColor(getResources().getColor(R.color.color_b8b8b8));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same count rule as the footer text: with a count of 1 (the empty-team
                // text) a tap does nothing; above 1 it opens the contact selector with the
                // recent-contacts config and request code 0.
                if (adapter.getCount() > 1) {
                    ContactSelectActivity.startForResult(TeamListActivity.this, SelectorConfigs.recentContactsConfig(), 0);
                }
            }
        });
        // The footer is added before setAdapter, the order ListView required on Android releases
        // before 4.4 for footers to appear.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change of scroll state, including a stop, hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        adapter.load(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only remotes whose what is 10000 are handled; all others return here.
        if (remote.what != 10000) {
            return ;
        }
        switch (remote.action) {
            case 10002:
            case 10005:
            case 10011:
                // Actions 10002, 10005 and 10011 reload the list only when the adapter holds no
                // query, so typed search results are not replaced by the full list.
                if (adapter.getQuery() == null) {
                    adapter.load(true);
                }
                break;
            case 3037:
            case 3039:
                // Actions 3037 and 3039 reapply the watermark unconditionally, passing false and
                // ignoring the returned transaction.
                WatermarkHelper.applyWatermark(listBgView, false, false);
                break;
            case 2009:
                // 只处理自己主动发起的资料获取请求的回调
                GetUserInfoTrans trans = (GetUserInfoTrans) remote.getObject();
                if (trans.same(httpTrans)) {
                    WatermarkHelper.applyWatermark(listBgView, false, false);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views, so their count is subtracted to index the
        // adapter; a null item ends the click with no action.
        int adapterPosition = position - listView.getHeaderViewsCount();
        BaseContactItem item = (BaseContactItem) adapter.getItem(adapterPosition);
        if (item == null) {
            return ;
        }

        // This is not an else-if: the TEAM type check below still runs on the same item.
        if (item instanceof FuncItem) {
            ContactSelectActivity.startForResult(TeamListActivity.this, SelectorConfigs.recentContactsConfig(), 0);
        }

        if (item.getItemType() == ItemTypes.TEAM) {
            // TEAM items are cast to ContactItem; the cast depends on that pairing.
            String contactId = ((ContactItem) item).getContact().getContactId();
            SessionLauncher.startTeam(this, contactId);
            // The list closes right after the team session is launched.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_search_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // Expanding is allowed. Collapsing returns false, which blocks the collapse, and calls
        // finish on getContext(), so closing the search action leaves the page.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                getContext().finish();
                return false;
            }
        });

        SearchView searchView = (SearchView) item.getActionView();
        // The search view's inner text field, plate and icons are looked up by the AppCompat ids
        // search_src_text, search_plate, search_close_btn and search_button, then restyled; each
        // lookup is cast and used without a null check.
        SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setPadding(0, 0, ScreenUtil.dpToPx(12), 0);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));
        editText.setHint(getString(R.string.search_team));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ImageView iconView = (ImageView) searchView.findViewById(R.id.search_close_btn);
        iconView.setImageResource(R.drawable.search_close_gray);
        iconView = (ImageView) searchView.findViewById(R.id.search_button);
        iconView.setImageResource(R.drawable.title_search_gray);

        searchView.setOnQueryTextListener(this);
        // Kept in the field so onNonDataItems, onKeyDown and onOptionsItemSelected can read it;
        // those paths check for null because the field stays unset until the menu is created.
        this.searchView = searchView;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on an expanded search view clears the query without submitting it, iconifies the
        // view and consumes the key; otherwise default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (searchView != null && !searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Unlike back, the home button iconifies an expanded search view without clearing its
            // query first.
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves submission to the SearchView's default handling; filtering is
        // driven by onQueryTextChange alone.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change either reloads the whole list (empty text) or hands the text to
        // adapter.query; returning true marks the change as handled.
        if (TextUtils.isEmpty(newText)) {
            // 回到所有群的页面
            adapter.load(true);
        } else {
            adapter.query(newText);
        }
        return true;
    }
}
