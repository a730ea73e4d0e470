package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.b.qiye.module.session.imagesearch.AppAideSearchAdapter;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the app assistant's messages by keyword, as they are kept in the app-aide table. A
 * result opens its app page the way the message itself does.
 */
public class AppAideSearchMessageActivity extends TActionBarActivity {

    private final List<AppAideInfo> results = new ArrayList<>();
    private AppAideSearchAdapter adapter;
    private View emptyView;
    private AppStatusChecker appCheck;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AppAideSearchMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appaide_message_search_activity);
        installToolbar();
        emptyView = findViewById(R.id.empty_list_item);
        ListView resultList = (ListView) findViewById(R.id.searchResultList);
        adapter = new AppAideSearchAdapter(this, results);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showKeyboard(false);
                openApp((AppAideInfo) adapter.getItem(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_search_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search box closes the screen.
                finish();
                return false;
            }
        });
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MenuItemCompat.expandActionView(searchItem);
            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_chat_content));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                showKeyboard(false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });
        return true;
    }

    /**
     * 2025: the app list came back, so a pending check can now tell whether the app exists.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.action == 2025) {
            ProgressDialogs.dismiss();
            if (appCheck != null) {
                appCheck.refreshAppStatus();
            }
        }
    }

    /**
     * An empty keyword clears the list; otherwise the list holds the matching infos and the empty
     * hint shows when there are none.
     */
    private void search(String text) {
        String keyword = text == null ? "" : text.trim();
        results.clear();
        if (!TextUtils.isEmpty(keyword)) {
            results.addAll(AppAideTableHelper.searchInfos(keyword));
        }
        adapter.keyword = keyword;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * As a tap on the message: nothing without a mobile URL; the page opens only while the app
     * still exists, otherwise the user is told why.
     */
    private void openApp(final AppAideInfo info) {
        if (info == null || TextUtils.isEmpty(info.getMobileUrl())) {
            return;
        }
        appCheck = new AppStatusChecker();
        appCheck.checkAppExist(new AppStatusChecker.AppStatusCallback() {
            @Override
            public AppAideHelper.AppStatus appStatus() {
                return AppAideHelper.getAppStatusByAppId(info.getAppId());
            }

            @Override
            public void onAppExist() {
                WebViewActivity.startApp(AppAideSearchMessageActivity.this, info.getMobileUrl(), true, info.getAppId());
            }

            @Override
            public void onAppNotExist(AppAideHelper.AppStatus status) {
                if (status == AppAideHelper.AppStatus.none) {
                    MessageDialogs.showMessageDialog(AppAideSearchMessageActivity.this, null, "应用已下架，无法查看", "确定", true, null);
                } else if (status == AppAideHelper.AppStatus.invisible) {
                    MessageDialogs.showMessageDialog(AppAideSearchMessageActivity.this, null, getString(R.string.open_in_pc), "确定", true, null);
                }
            }
        }, this, 0);
    }
}
