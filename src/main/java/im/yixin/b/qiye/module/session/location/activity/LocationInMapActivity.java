/*
 * Lets the user pick a location on a map and returns it to the caller. A location fix from
 * LocationHelper arrives in onLocated. The first fix creates the PoiSearcher, and each fix moves
 * the camera and starts a 2000 m POI search around the point. Results come back in onPoiResult,
 * which fills the list. Tapping a row, dragging the map or picking a place in
 * SearchLocationActivity (request code 2) moves the centre and may start a new search. The send
 * button returns the stored centre plus the selected title and snippet with RESULT_OK.
 */
package im.yixin.b.qiye.module.session.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.session.location.LoadMoreFooter;
import im.yixin.b.qiye.module.session.location.adapter.LocationListAdapter;
import im.yixin.b.qiye.module.session.location.map.LocationHelper;
import im.yixin.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.module.session.location.map.MapController;
import im.yixin.b.qiye.module.session.location.map.PoiSearcher;
import im.yixin.b.qiye.module.session.location.model.PoiEntry;
import im.yixin.b.qiye.module.session.location.adapter2.SelectablePoiViewHolder;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选择位置界面
 */
public class LocationInMapActivity extends TActionBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ViewTypeProvider,
        LocationHelper.LocationCallback, MapController.MapListener, PoiSearcher.PoiResultCallback {

    // 目的是保存地图状态，并且初始化地图
    private MapView mapView;
    private PullToRefreshListView addressList;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView sendTextView;
    private Button locationButton;

    // 数据源
    private List<PoiEntry> poiItems;
    private LocationListAdapter addressAdapter;
    /**
     * Zero-based index into poiItems; the list position offset is already removed. onPoiResult
     * resets it to 0 whenever a new search replaces the list.
     */
    private int selectedIndex; // 列表视图选中的index

    private LocationHelper locationHelper; // 定位控制
    /**
     * Stays null until the first successful fix in onLocated. Every use of it is null-guarded, so
     * paging, search and send all fall back while it is unset.
     */
    PoiSearcher poiSearcher;
    private MapController mapController; // 地图管理，包括坐标信息
    /**
     * searchAround sets this to true and a pull-up sets it to false. onPoiResult reads it to
     * choose between replacing and appending the list.
     */
    boolean isNewSearch;      // 新搜索
    private LoadMoreFooter loadingView;
    /**
     * Set from a place picked in SearchLocationActivity and cleared by a user map gesture. A new
     * search passes it to buildResultList.
     */
    private PoiEntry selectedLocation; // 选中的定位
    /**
     * Ensures PoiSearcher is built only once, from the city code of the first fix.
     */
    private boolean firstLocation = true; // 首次定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_in_map);

        // 地图
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs its own onCreate with the saved state; onResume, onPause and onDestroy
        // below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);

        backButton = findViewById(R.id.iv_back);
        searchButton = findViewById(R.id.iv_search);
        sendTextView = findViewById(R.id.tv_send);
        locationButton = (Button) findViewById(R.id.btn_my_location);

        addressList = findViewById(R.id.lv_address);
        loadingView = new LoadMoreFooter(this, findView(R.id.load_layout));
        // Only pulling up at the bottom of the list triggers onRefresh, which is used here to load
        // the next page.
        addressList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mapController = new MapController(mapView, false);
        locationHelper = new LocationHelper(this);

        poiItems = new ArrayList<PoiEntry>();
        addressAdapter = new LocationListAdapter<PoiEntry>(this, poiItems, this);
        addressList.setAdapter(addressAdapter);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        locationHelper.callback = this;
        mapController.listener = this;
        locationButton.setOnClickListener(this);
        addressList.setOnItemClickListener(this);
        addressList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (poiSearcher != null) {
                    // Marks the coming result as a further page, so onPoiResult appends it instead
                    // of replacing the list.
                    isNewSearch = false;
                    // 加载下一页
                    if (poiSearcher.poiSearch != null) {
                        // searchAround resets the page to 1, so the first pull-up after a search
                        // asks for page 2. onPoiResult stops the refresh spinner when that page
                        // arrives.
                        poiSearcher.pageNumber++;
                        poiSearcher.query.setPageNum(poiSearcher.pageNumber);
                        poiSearcher.poiSearch.searchPOIAsyn();
                        return;
                    }
                }
                // no search to page from yet: only the spinner is stopped
                addressList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper is captured in a final local for the anonymous callback. On a grant, location
        // starts again; on a denial, nothing happens.
        final LocationHelper helper = locationHelper;
        PermissionUtils.onRequestPermissionsResult(helper.activity, requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onGranted() {
                helper.startLocation();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mapController == null) {
            return;
        }

        switch (requestCode) {
            // Matches the request code used when the search button starts SearchLocationActivity.
            case 2:
                if (RESULT_OK == resultCode && data != null) {
                    // A longitude extra below -1 ends handling without moving the map. A missing
                    // extra reads as 0 and passes this check.
                    if (data.getDoubleExtra("longitude", 0) < -1) {
                        return;
                    }
                    double longitude = data.getDoubleExtra("longitude", 0);
                    double latitude = data.getDoubleExtra("latitude", 0);
                    // When a place came back, it is kept as the selected entry so the new search
                    // below can put it into the rebuilt list.
                    if (data.getParcelableExtra("poiitem") != null) {
                        PoiItem poiItem = data.getParcelableExtra("poiitem");
                        if (selectedLocation == null) {
                            selectedLocation = new PoiEntry();
                        }
                        selectedLocation.poiItem = poiItem;
                        selectedLocation.hideDetail = false;
                        selectedLocation.selected = true;
                    }
                    // setLatLng takes longitude first, but LatLng takes latitude first.
                    mapController.setLatLng(longitude, latitude);
                    mapController.moveCameraWithoutAnim(new LatLng(mapController.latitude, mapController.longitude), mapController.zoomLevel);
                    // The address is null, so the title already set on the searcher is not
                    // overwritten here.
                    searchAround(longitude, latitude, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置发送按钮的状态
     */
    private void updateSendButton() {
        if (!isFinishing() && poiSearcher != null) {
            if (sendTextView != null) {
                //当地址不为空时,为可点击
                boolean sendEnable = !TextUtils.isEmpty(poiSearcher.selectedTitle);
                sendTextView.setEnabled(sendEnable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationHelper != null) {
            // 停止并释放定位
            if (locationHelper.locationClient != null) {
                // The listener is unregistered before the client is stopped and destroyed. The
                // field is then nulled whether or not a client existed.
                locationHelper.locationClient.unRegisterLocationListener(locationHelper);
                locationHelper.locationClient.stopLocation();
                locationHelper.locationClient.onDestroy();
            }
            locationHelper.locationClient = null;
        }
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // After this, addressAdapter is null, so a search callback that arrives late returns early
        // in onPoiResult.
        addressAdapter.clear();
        addressAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                //点击搜索按钮
                Intent intent = new Intent();
                intent.setClass(LocationInMapActivity.this, SearchLocationActivity.class);

                //把当前城市编码传递给搜索界面
                //搜索指定关键字时需要此参数
                String cityCode = (poiSearcher == null) ? "" : poiSearcher.city;
                intent.putExtra("cityCode", cityCode);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_send:
                // With no map controller the result coordinates stay 0,0. With no searcher, both
                // title and snippet fall back to the no-address string.
                double longitude = 0.0;
                double latitude = 0.0;
                if (mapController != null) {
                    longitude = mapController.longitude;
                    latitude = mapController.latitude;
                }

                String title;
                String snippet;
                if (poiSearcher == null) {
                    title = getString(R.string.location_address_no);
                    snippet = title;
                } else {
                    title = poiSearcher.selectedTitle;
                    snippet = poiSearcher.selectedSnippet;
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("longitude", longitude);
                resultIntent.putExtra("latitude", latitude);
                resultIntent.putExtra("addressInfo", title);
                resultIntent.putExtra("addressDetailInfo", snippet);
                setResult(RESULT_OK, resultIntent);

                finish();
                break;
            case R.id.btn_my_location:
                if (locationHelper != null) {
                    locationHelper.startLocation();
                }
                break;
        }
    }

    @Override  // 定位结果回调
    public final void onLocated(AMapLocation location, int what) {
        if (mapController == null) {
            return;
        }

        switch (what) {
            case 0: // 定位失败
                // A failure only recentres the camera at zoom 17; it does not change the stored
                // centre or start a search. Values of what other than 0, 1 and 2 are ignored.
                mapController.moveCameraWithoutAnim(new LatLng(39.90923, 116.397428), 17.0F); // 默认北京市中心天安门
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.location_error));
                break;
            case 1:
            case 2:
                if (firstLocation) {
                    // 首次定位，初始化 poi 搜索
                    String city = location.getCityCode();
                    poiSearcher = new PoiSearcher(this, city);
                    poiSearcher.callback = this;
                    firstLocation = false;
                }
                mapController.setLatLng(location.getLongitude(), location.getLatitude());

                mapController.moveCameraWithoutAnim(new LatLng(location.getLatitude(), location.getLongitude()), 17.0F);
                mapController.setLatLng(location.getLongitude(), location.getLatitude());
                // This goes back into this activity's onMapClick, which refreshes the send button.
                if (mapController.listener != null) {
                    mapController.listener.onMapClick();
                }

                // Passing the fix's address makes it the selected title unless the address is
                // empty.
                searchAround(location.getLongitude(), location.getLatitude(), location.getAddress());

                break;
        }
    }

    /**
     * 拖动地图查询并展示位置
     */
    private void searchAround(double longitude, double latitude, String address) {
        // Set before the searcher check, so a result that arrives later replaces the list. The
        // loading footer is shown even when no search can start.
        isNewSearch = true;
        if (loadingView != null) {
            loadingView.showLoading();
        }
        if (poiSearcher != null) {
            if (!TextUtils.isEmpty(address)) {
                poiSearcher.selectedTitle = address;
            }
            // 从第一页起搜索周边2000米内的POI
            LatLonPoint point = new LatLonPoint(latitude, longitude);
            // Each drag or new fix starts again from page 1 with a 2000 m circle around the point.
            // LatLonPoint takes latitude first.
            if (poiSearcher.poiSearch != null) {
                poiSearcher.pageNumber = 1;
                poiSearcher.query.setPageNum(poiSearcher.pageNumber);
                PoiSearch.SearchBound bound = new PoiSearch.SearchBound(point, 2000);
                poiSearcher.poiSearch.setBound(bound);
                poiSearcher.poiSearch.searchPOIAsyn();
            }
        }
    }

    /**
     * 地址列表被点击的监听器
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mapController == null) {
            return;
        }
        final int size = poiItems.size();
        // List positions are offset by one, and position 0 is ignored. For example, with 3
        // entries, positions 1 to 3 map to indices 0 to 2.
        if (position < 1 || position > size) {
            return;
        }

        position = position - 1;

        // 需要更新底层数据
        poiItems.get(selectedIndex).selected = false;
        poiItems.get(position).selected = true;
        addressAdapter.notifyDataSetChanged();

        PoiItem orientationItem = poiItems.get(position).poiItem;
        if (orientationItem != null) {
            LatLonPoint point = orientationItem.getLatLonPoint();
            mapController.setLatLng(point.getLongitude(), point.getLatitude());
            // Recentres without changing the zoom, unlike the fixed zoom of 17 used after a
            // location fix.
            mapController.moveCameraKeepZoom(new LatLng(point.getLatitude(), point.getLongitude()));

            if (poiSearcher != null) {
                poiSearcher.selectedTitle = orientationItem.getTitle();
                poiSearcher.selectedSnippet = orientationItem.getSnippet();
            }

            selectedIndex = position;
        }
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        // There is one row type, so every row uses the selectable view holder.
        return SelectablePoiViewHolder.class;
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

    @Override // 地图视角变化后的回调
    public final void onCameraIdle(CameraPosition position) {
        //添加网络判断,当无网络连接时,不刷新位置
        if (!NetworkUtils2.hasConnectedNetwork(this)) {
            // Without a network, the toast is shown and the stored centre is left unchanged.
            ToastUtil.showToast(this, getResources().getString(R.string.net_broken));
            return;
        }

        if (mapController == null || position == null) {
            return;
        }

        // A zoom change only records the new zoom and recentres on the stored centre. A drag with
        // an unchanged zoom stores the new camera target as the centre. Neither path searches;
        // onMapGesture starts the search.
        if (mapController.zoomLevel != position.zoom) {
            // 地图缩放时，重新移动到当前中心点
            mapController.zoomLevel = position.zoom;
            mapController.moveCameraKeepZoom(new LatLng(mapController.latitude, mapController.longitude));
        } else {
            // 拖动地图，地图中心点会变
            if (position.target != null) {
                mapController.setLatLng(position.target.longitude, position.target.latitude);
            }
        }
    }

    @Override
    public final void onMapGesture(boolean userAction) {
        if (userAction) {
            //搜索地址列表
            selectedLocation = null;
            searchAround(mapController.longitude, mapController.latitude, null);
        }
    }

    @Override
    public final void onMapClick() {
        updateSendButton();
    }

    /**
     * POI搜索回调
     */
    @Override
    public final void onPoiResult(PoiResult result, int statusCode) {
        // The refresh spinner and the loading footer are reset before any check, whatever the
        // outcome.
        addressList.onRefreshComplete();
        if (loadingView != null) {
            loadingView.reset();
        }
        if (poiSearcher == null || addressAdapter == null) {
            return;
        }
        // 请求成功
        if (AMapException.CODE_AMAP_SUCCESS == statusCode) {
            if (result != null && !ListUtils.isEmpty(result.getPois())) {
                // A new search resets the selection to the first row and replaces the list. A
                // further page is appended with no selected entry.
                if (isNewSearch) {
                    addressList.scrollBy(0, 0);
                    selectedIndex = 0;

                    List<PoiEntry> poiEntries = poiSearcher.buildResultList(result.getPois(), isNewSearch, selectedLocation);

                    addressAdapter.replace(poiEntries);
                } else {
                    List<PoiEntry> poiEntries = poiSearcher.buildResultList(result.getPois(), false, null);
                    addressAdapter.append(poiEntries);
                }
            } else {
                // 请求结果为空
                poiSearcher.selectedTitle = getResources().getString(R.string.location_address_no);
            }
        }
        // This also runs for a failed status, where the list is left unchanged.
        updateSendButton();
    }
}
