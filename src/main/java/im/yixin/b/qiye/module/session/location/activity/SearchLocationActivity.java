/*
 * Searches POIs by typed keyword within the city code passed in the "cityCode" extra, and returns
 * the tapped one to the calling activity. Each text change posts searchRunnable 50 ms later on the
 * activity handler. A changed keyword first resets the paging state and cancels pending posts.
 * pageIndex and lastPageIndex stop the same first page from being requested twice. onPoiResult
 * replaces the list for page 0 and appends after that, while a pull-up asks the searcher for more.
 * Tapping a row returns its longitude, latitude and the PoiItem under "poiitem" with RESULT_OK.
 */
package im.yixin.b.qiye.module.session.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.module.session.location.adapter.LocationListAdapter;
import im.yixin.b.qiye.module.session.location.LoadMoreFooter;
import im.yixin.b.qiye.module.session.location.map.PoiSearcher;
import im.yixin.b.qiye.module.session.location.adapter2.PoiViewHolder;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends TActionBarActivity implements TextWatcher,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ViewTypeProvider,
        ClearableEditText.OnClearListener, PoiSearcher.PoiResultCallback {
    private ClearableEditText searchInput;
    private ImageView backButton;
    private PullToRefreshListView resultList;
    private LocationListAdapter resultAdapter;
    private List<PoiItem> poiItems;

    /**
     * Counts non-empty result pages received since the last reset. A value of 0 means the next
     * result replaces the list.
     */
    private int pageIndex;
    String keyword = "";
    /**
     * Field initialisers run in order, so this starts at -1 while pageIndex is 0. That lets the
     * first searchRunnable run.
     */
    private int lastPageIndex = pageIndex - 1;
    private String cityCode;
    PoiSearcher poiSearcher;

    private LoadMoreFooter loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        searchInput = (ClearableEditText) findViewById(R.id.et_search_address);
        backButton = (ImageView) findViewById(R.id.iv_back);
        resultList = findViewById(R.id.lv_address);
        resultList.setEmptyView(findViewById(R.id.empty_view));

        loadingView = new LoadMoreFooter(this, findViewById(R.id.load_layout));
        // May be null when the caller put no extra; it is passed to PoiSearcher as it is.
        cityCode = getIntent().getStringExtra("cityCode");
        poiItems = new ArrayList<>();
        poiSearcher = new PoiSearcher(this, cityCode);
        resultAdapter = new LocationListAdapter<PoiItem>(this, poiItems, this);
        resultList.setAdapter(resultAdapter);
        resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        backButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.clearListener = this;
        resultList.setOnTouchListener(this);
        resultList.setOnItemClickListener(this);
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (poiSearcher != null) {
                    // Paging goes to the searcher directly, without the lastPageIndex guard or the
                    // loading footer. onPoiResult appends the result because pageIndex is above 0
                    // by then.
                    poiSearcher.search(keyword, false);
                }
            }
        });
        poiSearcher.callback = this;
    }

    @Override
    protected void onDestroy() {
        if (getHandler() != null) {
            // Removes any searchRunnable still posted, so no search starts after the activity is
            // gone.
            getHandler().removeCallbacksAndMessages(null);
        }
        if (searchRunnable != null) {
            searchRunnable = null;
        }
        super.onDestroy();
    }

    /**
     * 重置搜索
     */
    private void resetSearch() {
        if (loadingView != null) {
            loadingView.reset();
        }
        resultAdapter.clear();
        // Cancels pending debounced searches. pageIndex 0 and lastPageIndex -1 let the next
        // searchRunnable request a fresh first page that replaces the list.
        getHandler().removeCallbacksAndMessages(null);
        pageIndex = 0;
        lastPageIndex = -1;
        keyword = "";
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips a run when this page was already requested. For example, a repeated call with
            // the same text does not reset, so lastPageIndex 0 equals pageIndex 0 until results
            // arrive.
            if (lastPageIndex == pageIndex) {
                return;
            }
            lastPageIndex = pageIndex;
            if (poiSearcher != null) {
                if (loadingView != null) {
                    loadingView.showLoading();
                }
                poiSearcher.search(keyword, true);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        //输入框不为空的时候才需要对搜索结果更新
        if (!TextUtils.isEmpty(s.toString())) {
            // Only a keyword that differs from the last one clears the results. The same text just
            // posts the runnable again, and the page guard then skips it.
            if (!keyword.equals(s.toString())) {
                resetSearch();
            }
            // 对搜索结果进行监听
            keyword = s.toString();
            // A 50 ms delay; resetSearch cancels earlier posts whenever the keyword changes.
            getHandler().postDelayed(searchRunnable, 50);
        } else {
            //输入框为空的时候重置搜索
            resetSearch();
        }
    }

    @Override
    public void onClick(View v) {// 返回
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {// 隐藏键盘
        showKeyboard(false);
        // Returning false still lets the list handle the touch for scrolling and taps.
        return false;
    }

    /**
     * 地址列表被点击的监听器
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int size = poiItems.size();
        // List positions are offset by one, and position 0 is ignored. For example, with 2
        // results, positions 1 and 2 map to indices 0 and 1.
        if (position < 1 || position > size) {
            return;
        }

        PoiItem orientationItem = poiItems.get(position - 1);
        double longitude = orientationItem.getLatLonPoint().getLongitude();
        double latitude = orientationItem.getLatLonPoint().getLatitude();
        Intent intent = new Intent();
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("poiitem", orientationItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClear() {
        resetSearch();
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int i) {
        return PoiViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // nothing
    }

    @Override
    public final void onPoiResult(PoiResult result, int statusCode) {
        resultList.onRefreshComplete();
        if (loadingView != null) {
            loadingView.reset();
        }
        // A failed status leaves the list and pageIndex as they were; only the spinner and footer
        // are reset.
        if (AMapException.CODE_AMAP_SUCCESS == statusCode) {
            showKeyboard(false);
            if (result != null && !ListUtils.isEmpty(result.getPois())) {
                if (pageIndex == 0) {
                    resultAdapter.replace(result.getPois());
                } else {
                    resultAdapter.append(result.getPois());
                }
                // Advances only on a non-empty page. Later results therefore append, and
                // searchRunnable may request again.
                ++pageIndex;
            } else {
                if (loadingView != null) {
                    // 显示无结果提示
                    final String hint = getString(R.string.location_empty_hint);
                    // An empty page sets the footer to state 2 with the no-result hint and leaves
                    // pageIndex unchanged.
                    loadingView.state = 2;
                    if (loadingView.hintView != null) {
                        loadingView.hintView.setText(hint);
                    }
                    loadingView.updateProgress();
                    loadingView.updateHint();
                }
            }
        }
    }
}
