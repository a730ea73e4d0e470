/*
 * Shows the outcome of a sign-in scan and reports back to the activity that launched it under
 * request code 112. The RESULT extra chooses the success or failure icon, text and button label,
 * and the caller learns whether to close from a "close" extra sent with RESULT_OK.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

public class ElearningSignResultActivity extends TActionBarActivity {

    public static void start(Activity activity, boolean signResult) {
        Intent intent = new Intent(activity, ElearningSignResultActivity.class);
        intent.putExtra("RESULT", signResult);
        // startActivityForResult with 112 ties this screen's result to the caller's
        // onActivityResult.
        activity.startActivityForResult(intent, 112);
    }

    private ImageView statusIcon;
    private TextView statusText;
    private TextView actionButton;
    boolean signSuccess;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("close", true);
        this.setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elearning_result);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.title_closed_normal);
        statusIcon = (ImageView) findViewById(R.id.ic_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        actionButton = (TextView) findViewById(R.id.tv_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On failure no result is set, so the caller receives Android's default
                // RESULT_CANCELED with no data, while the button reads as a rescan.
                if (signSuccess) {
                    Intent intent = new Intent();
                    intent.putExtra("close", true);
                    ElearningSignResultActivity.this.setResult(RESULT_OK, intent);
                }

                ElearningSignResultActivity.this.finish();
            }
        });

        // A missing extra counts as failure; the flag is set before any click can reach the
        // listener above.
        signSuccess = getIntent().getBooleanExtra("RESULT", false);
        if (signSuccess) {
            statusIcon.setImageResource(R.drawable.ic_sign_successful);
            // Success shows a signed-in message with an acknowledge button; failure shows a
            // failure message with a rescan button.
            statusText.setText("签到成功!");
            actionButton.setText("知道了");
        } else {
            statusIcon.setImageResource(R.drawable.ic_sign_failure);
            statusText.setText("签到失败");
            actionButton.setText("重新扫描");
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

}
