/*
 * Confirmation screen shown after a conference is booked. start() puts the booked
 * TelBookConferenceResInfo into the intent under VALUE, and onCreate reads it back into
 * mConference. The two buttons then pass that same object on, either to the share screen or to the
 * detail screen.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class TelOrderSuccessActivity extends TActionBarActivity implements View.OnClickListener {

    public static final String VALUE = "value";
    private TelBookConferenceResInfo mConference;

    /**
     * Callers must pass a conference that can travel as a Serializable extra, because onCreate
     * reads it back with getSerializableExtra under the same VALUE key.
     */
    public static void start(Context context, TelBookConferenceResInfo conference) {
        Intent i = new Intent(context, TelOrderSuccessActivity.class);
        i.putExtra(VALUE, conference);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tel_order_success);
        // This is null when the activity is launched without the extra, and the null would be
        // passed on to whichever screen a button opens.
        mConference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(VALUE);
        init();
    }

    private void init() {
        initActionBar();
        findViewById(R.id.tel_forward).setOnClickListener(this);
        findViewById(R.id.tel_detail).setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_forward: {
                // Sharing keeps this screen on the back stack, so Back from the share screen
                // returns here.
                TelTellOtherActivity.start(this, mConference);
                break;
            }
            case R.id.tel_detail: {
                // Opening the detail screen finishes this one, so Back from the details skips the
                // confirmation.
                TelDetailActivity.start(this, mConference);
                finish();
                break;
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }
}
