/*
 * Shows a confirmation screen for signing in another client, and sends the user's confirm or
 * cancel answer. The fromType extra picks the prompt text, the icon and the login type string sent
 * with both requests. A 60-second timer on the main looper switches to a relogin state if nothing
 * happens first. The server's answer comes back through onReceiveRemote under action 2028. Code
 * 200 closes the screen, and any other code shows the relogin state with an error hint.
 */
package im.yixin.b.qiye.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.DeviceUtils;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.WebConfirmLoginTrans;
import im.yixin.qiye.R;

public class WebLoginActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Stores fromType under the "fromtype" extra that onCreate reads back. 3, 0 and 4 select the
     * m, PC and Mac variants, and any other value selects the web variant.
     */
    public static void start(Context context, int fromType) {
        Intent intent = new Intent(context, WebLoginActivity.class);
        intent.putExtra("fromtype", fromType);
        context.startActivity(intent);
    }

    private View cancelButton;

    private View loginButton;

    private TextView errorText;
    private ViewGroup loginPanel;
    private View reloginButton;

    /**
     * Bound to the main looper so the timeout task changes views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs after 60000 ms unless confirm, cancel, a non-transaction 2028 remote or onDestroy
     * removes it first. It only swaps panels and sends no request.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public final void run() {
            showReloginState();
        }
    };

    private TextView descText;

    private ImageView clientIcon;

    /**
     * Defaults to 1, which falls to the web branch both in the prompt selection and in loginType.
     */
    private int fromType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("fromtype")) {
            fromType = intent.getIntExtra("fromtype", 1);
        }

        installToolbar(R.drawable.title_closed_normal);

        cancelButton = findViewById(R.id.cancel_web_login);
        cancelButton.setOnClickListener(this);

        loginButton = findView(R.id.login_btn);
        loginButton.setOnClickListener(this);

        loginPanel = (ViewGroup) findViewById(R.id.login_panel);

        reloginButton = findViewById(R.id.relogin_btn);
        reloginButton.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.confirm_login_error_text);
        descText = (TextView) findViewById(R.id.multiport_desc_text);
        clientIcon = (ImageView) findViewById(R.id.img_client_icon);

        // Only the Mac branch replaces the client icon; the other branches keep the layout's
        // image.
        if (fromType == 3) {
            descText.setText(R.string.m_login_confirm);

        } else if (fromType == 0) {
            descText.setText(R.string.pc_login_confirm);

        } else if (fromType == 4) {
            descText.setText(R.string.mac_login_confirm);
            clientIcon.setImageResource(R.drawable.mac);
        } else {
            descText.setText(R.string.web_login_confirm);
        }

        mainHandler.postDelayed(timeoutTask, 60000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_btn:
            // The timer is removed before sending, so a slow reply is not overtaken by the relogin
            // state. The screen stays open until onReceiveRemote sees the result.
            mainHandler.removeCallbacks(timeoutTask);

            FNHttpClient.webLogin(DeviceUtils.getDeviceSerial(), loginType());
            break;
        case R.id.relogin_btn:
            // Closing here means a new scan starts a fresh confirmation screen with its own timer.
            CaptureQRCodeActivity.start(this);
            finish();
            break;
        case R.id.cancel_web_login:
            mainHandler.removeCallbacks(timeoutTask);
            // Sends the same login type string that confirm would use, then closes without waiting
            // for a reply.
            FNHttpClient.cancalWebLogin(loginType());
            finish();
            break;
        }

    }

    /**
     * Must match the prompt branches in onCreate. For example, fromType 4 gives "maclogin", and 1
     * or 2 give "login".
     */
    private String loginType() {
        return (fromType == 3) ? "mlogin"
                : (fromType == 0) ? "pclogin"
                        : (fromType == 4) ? "maclogin" : "login";
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only action 2028 is handled; other actions are ignored.
        switch (remote.action) {
        case 2028:

            if (remote.getObject() instanceof WebConfirmLoginTrans) {
                WebConfirmLoginTrans trans = (WebConfirmLoginTrans) remote.getObject();
                if (trans.getResCode() == 200) {
                    finish();
                } else {
                    showReloginState();
                    // getHint builds a message from the action, code and server message, falling
                    // back to the web_login_error string.
                    String errorMessage = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(),
                            trans.getResMsg(), getString(R.string.web_login_error));

                    errorText.setText(errorMessage);
                }
            } else {
                // A 2028 remote that carries no transaction only stops the timer and leaves the
                // panel as it is.
                mainHandler.removeCallbacks(timeoutTask);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reached from the timeout or from a failed reply. After a timeout, the error text keeps
     * whatever content it already had.
     */
    private void showReloginState() {
        loginPanel.setVisibility(View.GONE);
        reloginButton.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timeout from touching the views of a destroyed activity.
        mainHandler.removeCallbacks(timeoutTask);
    }

}
