/*
 * Shows a received location on an AMap map and lets the user forward it or navigate to it.
 * onCreate reads coordinates and address text from the launching intent, drops a marker, centres
 * the camera and registers for device fixes. onLocation stores each fix for the my-location
 * button. The toolbar's more button starts a contact picker with request code 400, and
 * onActivityResult turns the same fields into a location message for the picked targets. The
 * navigation button offers one entry per installed map app, and the map view gets the activity's
 * lifecycle calls.
 */
package im.yixin.b.qiye.module.session.location.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.location.map.MapController;
import im.yixin.b.qiye.module.session.location.model.LocationInfo;
import im.yixin.b.qiye.module.session.location.util.ExternalAppUtils;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

public class DisplayLocationActivity extends TActionBarActivity implements View.OnClickListener, MapController.MyLocationListener {

    private MapView mapView;
    private MapController mapHelper;

    private TextView addressView;
    private TextView addressDetailView;
    private  Button myLocationButton;
    private  ImageView navigationButton;

    // data
    double longitude;
    double latitude;
    /**
     * Shown as passed in, then replaced by a placeholder when empty; the possibly replaced value
     * names the forwarded location and the navigation target.
     */
    String address;
    private String addressDetail;

    /**
     * Filled only by onLocation; until a non-null fix arrives both stay 0, so the my-location
     * button centres on 0,0.
     */
    private double myLongitude;
    private double myLatitude;
    // external map apps
    private boolean hasAmap;
    private boolean hasBaiduMap;
    private boolean hasTencentMap;
    /**
     * Set on the first navigation click so the three package lookups run at most once per activity
     * instance; apps installed afterwards are not noticed.
     */
    private boolean mapAppsChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_location);

        mapView = (MapView) findViewById(R.id.mapView);
        // The map view needs the saved state here and the matching onResume, onPause and onDestroy
        // calls below.
        mapView.onCreate(savedInstanceState);
        mapHelper = new MapController(mapView, true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.message_plus_location));
        setSupportActionBar(toolbar);

        ActionBarHelper.addRightTextButton(this, R.string.group_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ListDialog dialog = new ListDialog(DisplayLocationActivity.this);
                dialog.addItem(R.string.location_share, new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        // Request code 400 is what onActivityResult matches to build and forward
                        // the location message.
                        ContactSelectActivity.startForResult(DisplayLocationActivity.this,
                                SelectorConfigs.forwardConfig(""), 400);
                    }
                });
                dialog.addItem(R.string.cancel, new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        addressView = (TextView) findViewById(R.id.tv_address);
        addressDetailView = (TextView) findViewById(R.id.tv_address_detail);
        myLocationButton = (Button) findViewById(R.id.btn_my_location);
        navigationButton = (ImageView) findViewById(R.id.iv_navigation);

        // -181 is outside every valid latitude and longitude, so it marks a missing extra;
        // latitude is tested against -180 below.
        longitude = getIntent().getDoubleExtra("longitude", -181);
        latitude = getIntent().getDoubleExtra("latitude", -181);
        address = getIntent().getStringExtra("addressInfo");
        addressDetail = getIntent().getStringExtra("addressDetailInfo");

        if (mapHelper != null) {
            mapHelper.addMarker(longitude, latitude);
        }
        addressView.setText(address);
        addressDetailView.setText(addressDetail);

        // The placeholder is applied after the text view was set, so the screen shows the empty
        // value while navigation and forwarding use the placeholder.
        if (TextUtils.isEmpty(address)) {
            address = getResources().getString(R.string.location_address_no);
        }

        // fall back to a default position when no coordinates were passed
        LatLng ll = latitude < -180 ? new LatLng(39.90923, 116.397428) : new LatLng(latitude, longitude);
        // Only latitude is tested: the default -181 sends the camera to the fixed point at zoom
        // 17, while any latitude of -180 or more is used with whatever longitude arrived.
        if (mapHelper != null) {
            mapHelper.moveCamera(ll, 17);
        }
        // Routes device fixes into onLocation, which feeds the my-location button.
        mapHelper.setLocationListener(this);
        navigationButton.setOnClickListener(this);
        myLocationButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own onDestroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the picker started with code 400 forwards; a cancelled
        // pick sends nothing.
        if (400 == requestCode && RESULT_OK == resultCode) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.latitude = latitude;
            locationInfo.longitude = longitude;
            // name gets the display address, possibly the placeholder, and address gets the detail
            // line.
            locationInfo.name = address;
            locationInfo.address = addressDetail;
            LocationAttachment attachment = new LocationAttachment();
            attachment.location = locationInfo;

            // The picker's result intent goes to the forwarding helper together with the message.
            IMMessage message = MessageBuilder.createCustomMessage(null, null, attachment);
            MessageForwardHelper.forwardMessages(this, data, message, new TransferProxy());
        }
    }

    @Override
    public void onClick(View v) {
        // Any other click is treated as navigation, since only the my-location and navigation
        // views register this listener.
        if (R.id.btn_my_location == v.getId()) {
            if (mapHelper != null) {
                mapHelper.moveCameraKeepZoom(new LatLng(myLatitude, myLongitude));
            }
        } else {
            if (!mapAppsChecked) {
                hasAmap = ExternalAppUtils.isPackageInstalled(this, "com.autonavi.minimap");
                hasBaiduMap = ExternalAppUtils.isPackageInstalled(this, "com.baidu.BaiduMap");
                hasTencentMap = ExternalAppUtils.isPackageInstalled(this, "com.tencent.map");
                mapAppsChecked = true;
            }
            // Only installed apps are listed, in the fixed order AMap, Baidu, Tencent; with none
            // installed an info dialog is shown instead.
            if (hasAmap || hasBaiduMap || hasTencentMap) {

                final ListDialog dialog = new ListDialog(this);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitleText(getResources().getString(R.string.location_navigation_hint));
                if (hasAmap) {
                    dialog.addItem(R.string.location_map_app_a_map, new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            // Each entry passes the shown location's coordinates and address,
                            // placeholder included, to the matching app.
                            ExternalAppUtils.aMapNavi(DisplayLocationActivity.this,
                                    longitude, latitude, address);
                        }
                    });
                }
                if (hasBaiduMap) {
                    dialog.addItem(R.string.location_map_app_baidu_map, new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            ExternalAppUtils.baiduMapNavi(DisplayLocationActivity.this,
                                    longitude, latitude, address);
                        }
                    });
                }
                if (hasTencentMap) {
                    dialog.addItem(R.string.location_map_app_tencent_map, new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            ExternalAppUtils.tencentMapNavi(DisplayLocationActivity.this,
                                    longitude, latitude, address);
                        }
                    });
                }
                dialog.show();
            } else {
                MessageDialogs.showInfoDialog(this,
                        getResources().getString(R.string.location_map_app_no),
                        getResources().getString(R.string.iknow));
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public final void onLocation(Location location) {
        // A null fix leaves the last stored coordinates unchanged.
        if (location != null) {
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
        }
    }

}
