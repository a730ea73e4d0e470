/*
 * Collects the member's name during login and creates the user with it. Submit is enabled only
 * while the name is non-empty. It sends the session key, the name and the account held in
 * LoginState, and the reply is handled under action 2003. The name is prefilled from LoginState's
 * AuthUserModel and can be locked. On success the created user is recorded and login continues
 * through loginNim; result code 421 goes to onUserExisted, and other failures show a toast.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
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

/**
 * 设置成员信息
 */
public class SetCorpUserInfoActivity extends TActionBarActivity {

    /**
     * Starts without a result, so the next step is driven by LoginFlow rather than by the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SetCorpUserInfoActivity.class);
        context.startActivity(intent);
    }

    MyInput nameInput;           // 名字
    Button submitButton;         // 提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_corp_user_info);
        nameInput = (MyInput) findViewById(R.id.name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only while the name field has at least one character.
                submitButton.setEnabled(editable.length() > 0);
            }
        });
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialogs.show(getContext(), "", true);
                // The reply arrives in onReceiveRemote as action 2003, where this dialog is
                // dismissed.
                FNHttpClient.netCreateUser(LoginState.getInstance().sessionKey, nameInput.getText(), LoginState.getInstance().account);
            }
        });
        // Submit starts disabled; only the text watcher turns it on.
        submitButton.setEnabled(false);

        // With no user in LoginState, the field stays empty and its editability is left unchanged.
        AuthUserModel user = LoginState.getInstance().user;
        if (user != null) {
            if(!TextUtils.isEmpty(user.getName())) {
                nameInput.setText(user.getName(),"姓名");
            }
            // The name can be edited only when the server marks the user with getIsEdit() == 1.
            nameInput.setEditable(user.getIsEdit() == 1);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.action == 2003) {
            ProgressDialogs.dismiss();
            CreateUserTrans trans = (CreateUserTrans) remote.getObject();
            if (trans.isSuccess()) {
                CreateUserResInfo data = (CreateUserResInfo) trans.getResData();
                // The created user is recorded before loginNim continues the login flow.
                LoginManager.onUserCreated(data);
                LoginFlow.loginNim(this);
            } else {
                // Code 421 hands control to LoginFlow.onUserExisted and returns before any toast.
                if (trans.getResCode() == 421) {
                    LoginFlow.onUserExisted(this);
                    return;
                }
                // Other failures show a hint resolved from the result code, falling back to
                // "激活失败".
                String text = FNHttpResCodeUtil.getHint(2003, trans.getResCode(), trans.getResMsg(), "激活失败");
                ToastUtil.showToast(this.getContext(), text);
            }
        }
    }

}
