/*
 * Opens a screen that holds a MyCardInfoFragment in the shared fragment-container layout; start
 * launches it from any Context, and remote events are ignored.
 */
package im.yixin.b.qiye.module.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.me.fragment.MyCardInfoFragment;
import im.yixin.qiye.R;

public class MyCardInfoActivity extends TActionBarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCardInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);
        MyCardInfoFragment fragment = new MyCardInfoFragment();
        // The fragment is built with no arguments, so nothing from the launching intent is handed
        // to it here.
        addFragment(fragment);
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }
}
