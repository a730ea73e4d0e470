/*
 * Shows one booked telephone conference and lets the user dial into it. The conference arrives as
 * a Serializable extra under EXTRA_CONFERENCE, either from start or from a notification built with
 * getBundle. TelDetailViewHolder renders it and receives forwarded remote events. joinMeetting
 * checks the CALL_PHONE permission, then dials at once or waits for onRequestPermissionsResult
 * with request code 4. Both paths go through callNumber, which dials only within ten minutes of
 * the start time, using a dial string of the service number, conference id and host password.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.telemeeting.detail.TelDetailViewHolder;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TelDetailActivity extends TActionBarActivity{

    private FrameLayout tel_detail_root;
    private TelBookConferenceResInfo mConference;
    private static final String EXTRA_CONFERENCE = "param1";

    private TelDetailViewHolder mTelDetailViewHolder;
    /**
     * Loaded in init; getFont reloads it only when it is still null.
     */
    private Typeface typeFace;

    public static void start(Context context,TelBookConferenceResInfo conference){
        Intent intent = new Intent(context,TelDetailActivity.class);
        intent.putExtra(EXTRA_CONFERENCE,conference);
        context.startActivity(intent);
    }

    /**
     * Uses the same EXTRA_CONFERENCE key as start, so a notification bundle opens the same
     * conference.
     */
    public static Bundle getBundle(TelBookConferenceResInfo conference){
        Bundle arg = new Bundle();
        arg.putSerializable(EXTRA_CONFERENCE,conference);
        return arg;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_detail);
        mConference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(EXTRA_CONFERENCE); //会议信息
        tel_detail_root = (FrameLayout) findViewById(R.id.tel_detail_root);
        tel_detail_root.setBackgroundColor(getResources().getColor(R.color.color_white_ffffff));
        init();
    }

    private void init(){
        initActionBar();
        // From KitKat on, the status bar is made translucent so the layout can draw beneath it.
        if(VersionUtil.isAtLeast(Build.VERSION_CODES.KITKAT)){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        typeFace = Typeface.createFromAsset(getResources().getAssets(),"font/hyqh.ttf");

        mTelDetailViewHolder = new TelDetailViewHolder(this);
        mTelDetailViewHolder.init(mConference);
    }
    /**
     * 初始化ActionBar
     */
    private void initActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.arrow_white);
        }
    }



    public void joinMeetting(){
        if(isFinishing()){
            return;
        }
        // The check passes at once when the permission is already granted or the device is below
        // Android M; otherwise dialing resumes in onRequestPermissionsResult.
        if (checkOrRequestPermission(4, Manifest.permission.CALL_PHONE)) {
            callNumber();
        }
    }



    public void callPhoneApp(String phoneNum) {
        String dialString;
        try {
            // URLEncoder turns ',' into %2C and '#' into %23, so Uri.parse does not read a '#' in
            // the dial string as the start of a fragment. If UTF-8 is unsupported, only the bare
            // service number is dialed.
            dialString = URLEncoder.encode(phoneNum, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dialString = ServerConfig.getServicePhone();
        }
        Uri uri = Uri.parse("tel:" + dialString);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(uri);
        // ACTION_CALL places the call directly; when no activity can handle it, a toast is shown
        // instead of starting an activity that does not exist.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }else{
            ToastUtil.showToast(this, "拨号失败");
        }
    }



    public boolean checkOrRequestPermission(int requestCode, String permission) {
        // Below Android M, permissions are granted at install time, so true is returned without
        // asking.
        if(VersionUtil.isAtLeast(Build.VERSION_CODES.M)){
            if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                String[] permissions = {permission};
                // The request code comes back in onRequestPermissionsResult, which handles only
                // code 4.
                requestPermissions(permissions, requestCode);
                return false;
            }else {
                return true;
            }
        }else {
            return true;
        }

    }
    private void callNumber(){
        // Milliseconds until the start; the value is negative once the meeting has begun, which
        // also falls inside the window. E.g. a start in 5 minutes gives 300000, below the 600000
        // limit, so the call goes ahead; 15 minutes gives 900000, and only the hold-on message
        // appears.
        long needTime = mConference.getStartTime() - System.currentTimeMillis();
        if(needTime < 10 * 60 * 1000){
            // The hint count defaults to 1, so the first call inside the window shows a confirm
            // dialog. The count is set to 0 before the user chooses, so every later call dials
            // straight away, even after a cancel.
            if(FNPreferences.TEL_HINT_COUNT.getInt(1) > 0){
                FNPreferences.TEL_HINT_COUNT.put(0);
                MessageDialogs.showOkCancelDialog(this,
                        null,
                        getString(R.string.tel_call_dialog_content),
                        getString(R.string.tel_enter),
                        getString(R.string.login_txt_fpw_resend_cancel),
                        false, new MessageDialogs.ConfirmCallback() {
                            @Override
                            public void doOkAction() {
                                // E.g. confid 123 and password 456 give the service number
                                // followed by ",,,123#,,456#", which is passed to the dialer as a
                                // single number.
                                String text = ServerConfig.getServicePhone() + ",,," + mConference.getConfid() + "#,," + mConference.getEmceepwd()+"#";
                                callPhoneApp(text);
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        }).show();

            }else {
                String text = ServerConfig.getServicePhone() + ",,," + mConference.getConfid() + "#,," + mConference.getEmceepwd()+"#";
                callPhoneApp(text);
            }
        }else {
            MessageDialogs.showMessageDialog(this, null, getString(R.string.tel_hold_on), getString(R.string.iknow), false, null);
        }
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        // Relies on mTelDetailViewHolder, which is created in init during onCreate.
        mTelDetailViewHolder.onReceiveRemote(remote);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 4){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant this dials through callNumber, keeping the 10-minute check and the
                // one-time dialog.
                callNumber();
            } else {
                // No rationale after a denial means the system will not ask again, so a dialog
                // about the call permission is shown instead. Empty arrays (an interrupted
                // request) show nothing.
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    MessageDialogs.showDialogFromResIds(this,
                            R.string.permission_dialog_title,
                            R.string.open_call_permission, R.string.login_kickout_ok, true, null);
                }
            }
        }
    }

    public Typeface getFont(){
        if(typeFace == null){
            typeFace = Typeface.createFromAsset(getAssets(), "font/hyqh.ttf");
        }
        return typeFace;
    }
    public void cancel() {
        // Cancels by the conference's getId value, not by its confid.
        FNHttpClient.telCancelConference(mConference.getId());
    }
    public void forwardOther() {
        // Hands the whole conference object to the forwarding screen.
        TelTellOtherActivity.start(this,mConference);
    }

}
