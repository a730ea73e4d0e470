/*
 * Launches a screen for editing one profile field: the field key and current value travel as
 * intent extras, a MyInfoEditFragment is hosted in the shared container layout, and remote events
 * are ignored.
 */
package im.yixin.b.qiye.module.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.me.fragment.MyInfoEditFragment;
import im.yixin.qiye.R;

public class MyInfoEditActivity extends TActionBarActivity {

    public static void start(Context context, String fieldKey, String value) {
        Intent intent = new Intent(context, MyInfoEditActivity.class);
        // The key goes under "EXTRA_ID" and the value under "EXTRA_DATE"; anything reading them
        // must use these exact strings.
        intent.putExtra("EXTRA_ID", fieldKey);
        intent.putExtra("EXTRA_DATE", value);
        context.startActivity(intent);
    }

    public static void startWithSession(Context context, String fieldKey, String value, String sessionId) {
        Intent intent = new Intent(context, MyInfoEditActivity.class);
        intent.putExtra("EXTRA_ID", fieldKey);
        intent.putExtra("EXTRA_DATE", value);
        // Same extras as start plus "session_id"; launches made through start carry no such extra.
        intent.putExtra("session_id", sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);
        addFragment(new MyInfoEditFragment());
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }
}
