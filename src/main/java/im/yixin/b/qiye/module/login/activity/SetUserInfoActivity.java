/*
 * Collects a display name and password for a new account and submits them to create the user. The
 * submit button stays disabled until both fields hold text. A click shows a progress dialog and
 * calls FNHttpClient.netCreateUser with the session key and password held in LoginState. The reply
 * arrives later in onReceiveRemote under action 2003, which closes the dialog and then records the
 * user and continues to loginNim, hands off to onUserExisted on code 421, or toasts a hint. The
 * name is prefilled from LoginState's user, and the show-phone checkbox appears only when the
 * launching intent asks for it.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginManager;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.b.qiye.module.login.model.AuthUserModel;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.trans.CreateUserTrans;
import im.yixin.qiye.R;

public class SetUserInfoActivity extends TActionBarActivity {
    MyInput nameInput;

    MyInput passwordInput;

    Button submitButton;

    CheckBox showPhoneCheckBox;

    /**
     * Copied from the "extra_phone" intent extra in onCreate; when false the checkbox is hidden
     * and its checked state is ignored on submit.
     */
    boolean showPhoneEnabled;

    /**
     * Launch helper; onCreate reads showPhone back under the same "extra_phone" key, so both
     * places must use the same key string.
     */
    public static void start(Context context, boolean showPhone) {
        Intent intent = new Intent(context, SetUserInfoActivity.class);
        intent.putExtra("extra_phone", showPhone);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Replies to the create-user request come back here; every action other than 2003 is
        // ignored.
        switch (remote.action) {
            case 2003:
                // Dismissed first so the progress dialog opened on submit closes whatever the
                // outcome.
                ProgressDialogs.dismiss();
                CreateUserTrans trans = (CreateUserTrans) remote.getObject();
                if (trans.isSuccess()) {
                    CreateUserResInfo data = (CreateUserResInfo) trans.getResData();
                    // The created user is stored before loginNim so the next login step runs with
                    // it in place.
                    LoginManager.onUserCreated(data);
                    LoginFlow.loginNim(this);
                } else if (trans.getResCode() == 421) {
                    LoginFlow.onUserExisted(this);
                } else {
                    String hint = FNHttpResCodeUtil.getHint(2003,
                            trans.getResCode(), trans.getResMsg(), "");
                    ToastUtil.showToast(getContext(), hint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_userinfo);

        nameInput = (MyInput) findViewById(R.id.name);
        passwordInput = (MyInput) findViewById(R.id.password);
        submitButton = (Button) findViewById(R.id.submit);
        showPhoneCheckBox = (CheckBox) findViewById(R.id.show_phone);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // One watcher serves both fields, so any edit rechecks both; for example, name "a"
                // with an empty password keeps the button disabled.
                submitButton.setEnabled(nameInput.getText().length() > 0 && passwordInput.getText().length() > 0);
            }
        };

        nameInput.addTextChangedListener(watcher);
        nameInput.setMaxLength(20);

        passwordInput.addTextChangedListener(watcher);
        passwordInput.setMaxLength(16);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialogs.show(getContext(), getString(R.string.more_loading), true);
                String name = nameInput.getText().toString().trim();
                // Both values are trimmed, so leading and trailing spaces in the password are
                // dropped before sending.
                String pass = passwordInput.getText().toString().trim();
                // Yields 1 only when the option was offered and the box is ticked; otherwise 0,
                // even if the hidden box is checked.
                int showPhone = showPhoneEnabled ? showPhoneCheckBox.isChecked() ? 1 : 0 : 0;
                // The password already held in LoginState is sent alongside the one typed here.
                FNHttpClient.netCreateUser(
                        LoginState.getInstance().sessionKey,
                        name, pass,
                        LoginState.getInstance().password,
                        showPhone);
            }
        });

        String name = "";
        boolean isEdit = true;
        AuthUserModel authUserModel = LoginState.getInstance().user;
        if (authUserModel != null) {
            if (!TextUtils.isEmpty(authUserModel.getName())) {
                name = authUserModel.getName();
            }
            // Name editing is allowed only when getIsEdit() returns 1; with no user at all the
            // name field stays empty and editable.
            isEdit = authUserModel.getIsEdit() == 1;
        }
        nameInput.setText(name, "");
        nameInput.setEditable(isEdit);
        if (!isEdit) {
            // With the name locked, focus moves straight to the password.
            passwordInput.requestFocus();
        }

        // the "show phone" option is only offered when the caller asks for it
        showPhoneEnabled = getIntent().getBooleanExtra("extra_phone", false);
        if (showPhoneEnabled) {
            // When offered, the option starts ticked.
            showPhoneCheckBox.setChecked(true);
            showPhoneCheckBox.setVisibility(View.VISIBLE);
        } else {
            showPhoneCheckBox.setVisibility(View.GONE);
        }
    }
}
