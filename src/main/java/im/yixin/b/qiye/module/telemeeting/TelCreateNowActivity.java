/*
 * Runs the "call now" flow for a telephone meeting: first a form that creates the meeting, then a
 * wait screen until it actually starts. Which screen shows first depends on whether start was
 * given an existing TelCreateNowResInfo. Remote events drive the rest. The create reply (action
 * 2092) stores the reply and swaps the form for TelNowWaitFragment. The start push (action 7026)
 * opens TelNowActivity and finishes, and action 7025 only finishes. While the form is shown, a
 * global layout listener tells it about layout changes.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.fragment.TelCreateNowFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.TelNowWaitFragment;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.trans.tel.TelCreateNowTrans;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelCreateNowActivity extends TActionBarActivity {

    /**
     * Root view of the shared layout; init sets it dark for the wait screen and white for the
     * form.
     */
    private View tel_root;

    private static final String ARG_CONTACT_LIST = "arg_contact_list";
    private static final String ARG_PHONE_GID = "arg_phone_gid";
    private static final String ARG_PHONE_GNAME = "arg_phone_gname";
    private static final String ARG_PHONE_TIME = "arg_phone_time";
    private static final String ARG_PHONE_CHARGE = "arg_phone_charge";
    private static final String ARG_PHONE_EXTRA = "arg_phone_extra";


    private static final String ARG_PHONE_FROM = "arg_phone_from";

    /**
     * Non-null means the meeting exists, either passed in by start or set from a successful create
     * reply. The start-push handler does nothing while it is null.
     */
    private TelCreateNowResInfo telCreateNowResInfo;
    /**
     * Null whenever the wait screen is shown; the layout listener relies on that to stop calling
     * the form.
     */
    private TelCreateNowFragment telCreateNowFragment;

    private ArrayList<TelContact> telContacts;
    private long gid;
    private String gname;
    private int from ;

    /**
     * A non-null telCreateNowResInfo opens straight onto the wait screen; the contacts are then
     * used only to count members for TelNowActivity.
     */
    public static void start(Context context, ArrayList<TelContact> telContacts, long gid, String gname, TelCreateNowResInfo telCreateNowResInfo,int from) {
        Intent intent = new Intent(context, TelCreateNowActivity.class);
        intent.putExtra(ARG_CONTACT_LIST, telContacts);
        intent.putExtra(ARG_PHONE_GID, gid);
        intent.putExtra(ARG_PHONE_GNAME, gname);
        intent.putExtra(ARG_PHONE_EXTRA, telCreateNowResInfo);
        intent.putExtra(ARG_PHONE_FROM,from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_detail);

        init();

    }

    private void init() {
        getParam();
        initView();
        // Wait mode: dark background, no title and a white close icon; form mode: white background
        // with an up arrow.
        if (telCreateNowResInfo != null) {
            tel_root.setBackgroundResource(R.color.color_2b303c);
            waitActionBar();
            addTelFragment(TelNowWaitFragment.getFragment());
        } else {
            tel_root.setBackgroundResource(R.color.color_white_ffffff);
            createActionBar();
            telCreateNowFragment = TelCreateNowFragment.getFragment(telContacts, gid, gname,from);
            addTelFragment(telCreateNowFragment);
        }
    }

    private void initView() {
        tel_root = findViewById(R.id.tel_root);
        // Fires on every layout pass of the root, including when the soft keyboard opens or
        // closes. Each pass calls onSoftKeyChange(true) while the form is visible.
        tel_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Stops reacting once replaceWait has cleared the fragment, or while the fragment
                // is hidden.
                if (telCreateNowFragment == null || telCreateNowFragment.isHidden()) {
                    return;
                }
                telCreateNowFragment.onSoftKeyChange(true);
            }
        });
    }

    private void createActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_black_111111));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }

    private void waitActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.parseColor("#2b303c"));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.title_closed_normal_white);
        }
    }

    private void replaceWait() {
        // Cleared first so the layout listener stops calling into the form that is being replaced.
        telCreateNowFragment = null;
        waitActionBar();
        replaceFragment(TelNowWaitFragment.getFragment());
    }


    private void getParam() {
        telContacts = (ArrayList<TelContact>) getIntent().getSerializableExtra(ARG_CONTACT_LIST);
        // When extras are absent: gid is 0, from is 0, and the contacts, name and reply are null.
        gid = getIntent().getLongExtra(ARG_PHONE_GID, 0L);
        gname = getIntent().getStringExtra(ARG_PHONE_GNAME);
        from = getIntent().getIntExtra(ARG_PHONE_FROM,0);

        telCreateNowResInfo = (TelCreateNowResInfo) getIntent().getSerializableExtra(ARG_PHONE_EXTRA);
    }

    private void addTelFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets this commit even after onSaveInstanceState. The replace
        // path runs from remote callbacks, where a plain commit could throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // The checks are separate ifs on distinct action values, so one remote triggers at most
        // one handler.
        if (remote.action == 2092) {
            afterCreateNowRes(remote);
        }

        if (remote.action == 7026) {
            afterRealStartPush(remote);
        }
        if(remote.action == 7025){
            if(!isFinishing()){
                finish();
            }

        }
    }

    /**
     * 真正操作开启会议页面
     */
    private void afterRealStartPush(Remote remote) {

        if (!isFinishing()) {
            if (telCreateNowResInfo == null)
                return;
            NowTelStateChangeMsg telStateChangeMsg = (NowTelStateChangeMsg) ((NimTrans) remote.getObject()).getResData();

            int memeberCount;

            // The member count is the number of contacts passed in, or 0 when none were.
            if(telContacts == null){
                memeberCount = 0;
            }else {
                memeberCount = telContacts.size();
            }
            // If the push is for the meeting created here, the stored callId and theme are used. A
            // push for another meeting, e.g. nowId 7 while 5 was created, starts TelNowActivity
            // with the push's own ids and no theme.
            if (telStateChangeMsg.getData().getNowId() == telCreateNowResInfo.getNowId()) {

                TelNowActivity.start(this, telCreateNowResInfo.getNowId(), telCreateNowResInfo.getCallId(),telCreateNowResInfo.getTheme(),memeberCount);
            } else {
                TelNowActivity.start(this, telStateChangeMsg.getData().getNowId(), telStateChangeMsg.getData().getCallId(),null,memeberCount);
            }
            // Finishing after the start means back from the meeting screen does not return to this
            // wait screen.
            finish();
        }

    }

    /**
     * 创建会议结果处理
     */
    private void afterCreateNowRes(Remote remote) {
        TelCreateNowTrans telCreateNowTrans = (TelCreateNowTrans) remote.getObject();
        if (telCreateNowTrans.isSuccess()) {
            // The stored reply is what afterRealStartPush later matches start pushes against.
            telCreateNowResInfo = (TelCreateNowResInfo) telCreateNowTrans.getResData();
            replaceWait();
        } else {
            // On failure, the error dialog needs the remaining-minutes URL from TelConfigManager;
            // without the user's config, nothing is shown.
            if (isFinishing()) {
                return;
            }
            if(TelConfigManager.getInstance().getTelMyResInfo() == null)
                return;
            String url = TelConfigManager.getInstance().getTelMyResInfo().getRemainingMinutesUrl();
            TelNowDialogHelp.createError(this, telCreateNowTrans,url);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
