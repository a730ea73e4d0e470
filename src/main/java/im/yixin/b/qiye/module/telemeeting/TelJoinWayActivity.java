/*
 * Shows the conference number and host password of a booked phone conference under a toolbar, with
 * a button that closes the screen. start packs the conference into the launch intent, onCreate
 * reads it back and init fills the two text views from it.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class TelJoinWayActivity extends TActionBarActivity {

    private static final String EXTRA_CONFERENCE = "param1";

    private TelBookConferenceResInfo conference;
    /**
     * The conference travels as a Serializable extra under EXTRA_CONFERENCE, so
     * TelBookConferenceResInfo must stay serializable. onCreate reads it back with the same key.
     */
    public static void start(Context context, TelBookConferenceResInfo telBookConferenceResInfo) {
        Intent intent = new Intent(context, TelJoinWayActivity.class);
        intent.putExtra(EXTRA_CONFERENCE,telBookConferenceResInfo);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_join_way);
        // init dereferences conference right away, so this screen must be opened through start
        // with a non-null conference.
        conference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(EXTRA_CONFERENCE);
        init();

    }

    private void init() {
        initActionBar();
        TextView number = (TextView) findViewById(R.id.tel_con_num);
        number.setText(conference.getConfid());
        TextView pwd = (TextView) findViewById(R.id.tel_con_pwd);
        // The second field shows the emcee password, not a participant password.
        pwd.setText(conference.getEmceepwd());
        findViewById(R.id.detail_ikonw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this activity and returns to whatever screen launched it.
                finish();
            }
        });
    }

    /**
     * No remote events are handled here, so every event delivered to this screen is ignored.
     */
    @Override
    public void onReceiveRemote(Remote r) {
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

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so the translucent status bar is applied
        // only on KitKat and newer.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.KITKAT)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

}
