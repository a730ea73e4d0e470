/*
 * Runs the phone-meeting home screen: a two-page ViewPager for immediate and appointment meetings
 * with tab labels and an animated underline, and a floating in-meeting view kept in step with the
 * meeting TelConfigManager reports. onCreate reads the launch extras, builds the pages, shows a
 * progress dialog and asks TelConfigManager for the user's config. The config response dismisses
 * the dialog and, if a meeting is running, shows the float through the inherited mFloatViewService
 * or calls startAndBindFloatService. Pushed state-change and end events update the stored nowId
 * and show or stop the float, and afterServiceConnection shows it once the service is connected.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.contacts.ContactCache;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.ui.views.ScaleLineView;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.viewpager.AlphaPageTransformer;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.fragment.TelAppointmentFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelImmediateFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelListFragment;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStartOrEndMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

public class TelMainActivity extends TelBindServiceActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String FROM = "from";//从哪里过来
    public static final String FROM_NOTIFY = "from_notify";//是不是从通知栏过来
    /**
     * from_work is the default when the intent carries no FROM extra.
     */
    public static final int from_work = 1;
    public static final int from_add = 2;
    public static final int from_boss = 4;//老板

    private ViewPager pager;

    private TelListFragment<TelGetNowItemResInfo> immediateFragment;
    private TelAppointmentFragment appointmentFragment;

    private TextView immediatelyCall;
    private TextView appointmentCall;
    private ScaleLineView line;
    /**
     * Passed unchanged to the immediate-meeting fragment through its arguments bundle.
     */
    private int from;

    /**
     * True between onResume and onStop; afterTelRealStart shows the float only while it is set.
     */
    private boolean inForeground;
    private boolean isFromNotify;//是不是从通知栏过来

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, TelMainActivity.class);
        intent.putExtra(FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_main_act);
        isFromNotify = getIntent().getBooleanExtra(FROM_NOTIFY, false);
        from = getIntent().getIntExtra(FROM, from_work);
        init();
        // ContactCache.getInstance() is called here when checkPermission returns false, and again
        // from onRequestPermissionsResult once the first grant result is granted.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS, 4)) {
            ContactCache.getInstance();
        }

        // The dialog stays up until the config response arrives in onReceiveRemote, which
        // dismisses it before handling the data.
        ProgressDialogs.show(this, "", false);
        TelConfigManager.getInstance().reqMyConfig();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionUtils.handleRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContactCache.getInstance();
        }
    }

    private void init() {
        initView();
        immediateFragment = new TelImmediateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM, from);
        immediateFragment.setArguments(bundle);
        appointmentFragment = new TelAppointmentFragment();
        setupPager();
        // A launch from the notification opens the appointment page. onPageSelected is called
        // directly so the tab colors and the page's onCurrent are applied for the starting page.
        // Page 0 is the pager's default, so selecting it raises no page-change callback.
        if (isFromNotify) {
            pager.setCurrentItem(1);
            onPageSelected(1);
        } else {
            onPageSelected(0);
        }
    }


    @Override
    protected void onResume() {
        inForeground = true;
        super.onResume();
    }

    private void setupPager() {
        // The adapter hands out the two fragments built in init, so the fields refer to the pages
        // the pager shows. getCount is 2, so the null branch is never reached.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return immediateFragment;
                } else if (position == 1) {
                    return appointmentFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        pager.setPageTransformer(true, new AlphaPageTransformer());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
    }

    private void initView() {
        initActionBar();
        pager = (ViewPager) findView(R.id.tab_pager);
        line = (ScaleLineView) findView(R.id.line);
        // The underline is thirty sp long in pixels. Its scaleColor and paint color are both set
        // to the selected-tab color, and each change is followed by an invalidate.
        line.lineLength = ScreenUtil.getThirtySpInPx(this);
        line.invalidate();
        int scaleColor = getResources().getColor(R.color.color_394052);
        line.scaleColor = scaleColor;
        line.paint.setColor(scaleColor);
        line.invalidate();
        immediatelyCall = (TextView) findView(R.id.tel_immediate);
        appointmentCall = (TextView) findView(R.id.tel_appointment);

        immediatelyCall.setOnClickListener(this);
        appointmentCall.setOnClickListener(this);
    }

    /*ActionBar*/
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
        findViewById(R.id.tel_remaining_time).setOnClickListener(this);
        findViewById(R.id.tel_help).setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote r) {
        int event = r.action;
        if (event == 2090) {// my config loaded
            ProgressDialogs.dismiss();
            myConfig(r);
        } else if (event == 7026) {// meeting state changed
            afterTelRealStart(r);
        } else if (event == 7025) {//返回通知,进行中的会议需要结束
            telNowEnd(r);
        } else if (event == 3023) {
            // Marks the meeting as ended in TelConfigManager and drops the service reference, so
            // later events start and bind the float service again instead of reusing it.
            TelConfigManager.getInstance().setTelEnd();
            mFloatViewService = null;
        }
    }


    /**
     * If the config has not loaded yet, it is requested again, and the config response then
     * decides whether to show the float. Otherwise the pushed nowId is copied into the config, and
     * the float is shown or its service started only while the screen is in the foreground.
     */
    private void afterTelRealStart(final Remote remote) {
        if (TelConfigManager.getInstance().getTelMyResInfo() == null) {
            TelConfigManager.getInstance().reqMyConfig();
        } else {
            NowTelStateChangeMsg resData = (NowTelStateChangeMsg) ((NimTrans) remote.getObject()).getResData();
            if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
                TelConfigManager.getInstance().getTelMyResInfo().setNowId(resData.getData().getNowId());
                if (inForeground) {
                    if (mFloatViewService != null) {
                        mFloatViewService.showFloat(resData.getData().getNowId());
                    } else {
                        startAndBindFloatService();
                    }
                }
            }

        }
    }

    /**
     * The meeting is ended only when the pushed nowId matches the stored one. For example, with
     * stored 12, a push for 12 calls setTelEnd and stopFloatService, while a push for 13 is
     * ignored. Without a config, it is requested instead.
     */
    private void telNowEnd(Remote remote) {
        if (TelConfigManager.getInstance().getTelMyResInfo() == null) {
            TelConfigManager.getInstance().reqMyConfig();
        } else {
            NowTelStartOrEndMsg resData = (NowTelStartOrEndMsg) ((NimTrans) remote.getObject()).getResData();
            if (resData.getData().getNowId() == TelConfigManager.getInstance().getTelMyResInfo().getNowId()) {
                TelConfigManager.getInstance().setTelEnd();
                stopFloatService();
            }
        }
    }

    private void myConfig(Remote r) {
        // The response must be stored first so that hasNowRunning and getNowId read the new data.
        TelConfigManager.getInstance().receiveMyConfig(r);
        if (TelConfigManager.getInstance().hasNowRunning()) {
            if (mFloatViewService != null) {
                mFloatViewService.showFloat(TelConfigManager.getInstance().getTelMyResInfo().getNowId());
            } else {
                startAndBindFloatService();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops the saved fragment state, so a recreated activity builds
        // fresh fragments in init that match the fields.
        outState.clear();
    }

    @Override
    protected void onStop() {
        inForeground = false;
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to the fragment of the current page. super is not called.
        if (pager.getCurrentItem() == 0) {
            immediateFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            appointmentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*立即电话会*/
            case R.id.tel_immediate:
                pager.setCurrentItem(0);
                break;
            /*预约电话会*/
            case R.id.tel_appointment:
                pager.setCurrentItem(1);
                break;
            case R.id.tel_remaining_time:
                trackEvent("Telecon_Time_Mobile_aos", null);
                // The tap is always tracked, but a page opens only when TelConfigManager has a
                // charge URL. return and break end the method the same way.
                if (TelConfigManager.getInstance().getChargeUrl() != null) {
                    WebViewActivity.startApp(this, TelConfigManager.getInstance().getChargeUrl());
                    return;
                }
                break;
            case R.id.tel_help:
                trackEvent("Telecon_Help_Mobile_aos", null);
                // The help page opens through startExcept, not startApp, and only when a help URL
                // is set.
                if (TelConfigManager.getInstance().getHelpUrl() != null) {
                    WebViewActivity.startExcept(this, TelConfigManager.getInstance().getHelpUrl());
                    return;
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, the underline follows positionOffset, for example 0.5 halfway between the
        // tabs. At rest on page 1 the offset is 0, so it is forced to 1 to keep the line under the
        // second tab.
        line.fraction = position == 1 && positionOffset == 0 ? 1 : positionOffset;
        line.invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The unselected gray differs between the two labels, 888888 for the first and ff999999
        // for the second.
        immediatelyCall.setTextColor(position == 0 ? getResources().getColor(R.color.color_394052) : getResources().getColor(R.color.color_grey_888888));
        appointmentCall.setTextColor(position == 1 ? getResources().getColor(R.color.color_394052) : getResources().getColor(R.color.color_black_ff999999));
        if (position == 0) {
            immediateFragment.onCurrent();
        } else {
            appointmentFragment.onCurrent();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void afterServiceConnection() {
        // Called once the float service connects. It shows the float for the stored nowId whenever
        // a config exists, without checking hasNowRunning.
        if (mFloatViewService != null && TelConfigManager.getInstance().getTelMyResInfo() != null) {
            mFloatViewService.showFloat(TelConfigManager.getInstance().getTelMyResInfo().getNowId());
        }
    }
}
