/*
 * Runs a two-step password change on one screen. The user first enters the current password, which
 * the server checks, and then types a new one, which is submitted together with the checked old
 * password. The field `mode` selects the step. The action-bar button and the keyboard Done key run
 * the same 8–16 character check and send the request for the current step, keeping it in `request`
 * so the loading dialog can cancel it. Replies arrive through onReceiveRemote, which either moves
 * to step two or, on success, stores the new key2 and closes the screen.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.qiye.common.ui.views.widget.materialedittext.EmojiInputGuard;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.UpdatePWResInfo;
import im.yixin.b.qiye.network.http.trans.UpdatePWTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWForSettingTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

public class ModifyPWActivity extends TActionBarActivity {
    EmojiInputGuard inputGuard;

    /**
     * Both input handlers and refreshViews read this value. It only ever changes from 0 to 1,
     * after a successful check reply, and nothing sets it back.
     */
    int mode = 0; // 0 -> 旧密码校验界面 , 1 -> 新密码设定界面

    private TextView actionButton;
    private TextView descText;
    ClearableEditText pwInput;

    /**
     * Copied from the input when the check succeeds, then sent as the old password with updatePW.
     * It stays null while mode is 0.
     */
    String originalPw; // 存在期间在服务端的密码

    /**
     * Replaced on each submit, so the dialog's cancel and the reply match in onReceiveRemote only
     * ever refer to the latest request.
     */
    HttpTrans request; // 当前请求，取消 loading 时一并取消

    public static void start(Context context) {
        Intent starter = new Intent(context, ModifyPWActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button is built before setContentView, and both setActionEnabled and refreshViews
        // rely on it already existing.
        if (actionButton == null) {
            actionButton = (TextView) ActionBarHelper.addCustomActionBarView(this,
                    R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
            actionButton.setId(-1); // use this id by self
            actionButton.setText(R.string.settings_modifypw_actionbtn_next);
            // Starts disabled. The text watcher enables it once the field holds any character.
            setActionEnabled(false);

            // action btn
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        // Length rule: empty text, fewer than 8 or more than 16 characters shows
                        // the format toast and sends nothing. For example, 7 characters fails,
                        // while 8 and 16 both pass.
                        if (!TextUtils.isEmpty(pwInput.getText()) && pwInput.getText().length() >= 8 && pwInput.getText().length() <= 16 ) {
                            showLoading();
                            // Checks the typed text as the current password. The reply comes back
                            // as remote action 2024.
                            request = FNHttpClient.validPWForSetting(UserSession.getAppAccount(), pwInput.getText().toString(), "1");
                        } else {
                            showPwFormatError();
                        }
                    } else {
                        if (!TextUtils.isEmpty(pwInput.getText()) && pwInput.getText().length() >= 8 && pwInput.getText().length() <= 16) {
                            showLoading();
                            // Sends the checked old password along with the new one. The reply
                            // comes back as remote action 2012.
                            request = FNHttpClient.updatePW(UserSession.getAppAccount(), originalPw, pwInput.getText().toString());
                        } else {
                            showPwFormatError();
                        }
                    }
                }
            });
        }

        setContentView(R.layout.activity_setting_common);

        descText = (TextView) findViewById(R.id.set_common_txt_des);
        pwInput = (ClearableEditText) findViewById(R.id.set_common_ed_pw);
        // The guard wraps the same field. The watcher calls it both before and during each change.
        inputGuard = new EmojiInputGuard(pwInput);

        // 监听输入
        pwInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputGuard.onBeforeTextChanged(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the guard returns false, the button state is not updated for this edit.
                if (!inputGuard.onTextChanged(s, count)) {
                    return;
                }
                // Enabling depends only on the text being non-empty. The length limits are checked
                // later, on submit.
                if (s.length() > 0) {
                    setActionEnabled(true);
                } else {
                    setActionEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // edittext 软键盘字符监听
        pwInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done repeats the button's step logic, so both paths validate and submit the same
                // way. Other IME actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mode == 0) {
                        if (!TextUtils.isEmpty(pwInput.getText()) && pwInput.getText().length() >= 8 && pwInput.getText().length() <= 16) {
                            showLoading();
                            request = FNHttpClient.validPWForSetting(UserSession.getAppAccount(), pwInput.getText().toString(), "1");
                        } else {
                            showPwFormatError();
                        }
                    } else {
                        if (!TextUtils.isEmpty(pwInput.getText()) && pwInput.getText().length() >= 8 && pwInput.getText().length() <= 16) {
                            showLoading();
                            request = FNHttpClient.updatePW(UserSession.getAppAccount(), originalPw, pwInput.getText().toString());
                        } else {
                            showPwFormatError();
                        }
                    }
                }
                // Returns false even after a submit, leaving the event to default handling.
                return false;
            }
        });

        refreshViews();
    }

    /**
     * Colour and enabled state always change together, so the greyed look matches a button that
     * ignores clicks.
     */
    private void setActionEnabled(boolean enabled) {
        if (enabled) {
            actionButton.setTextColor(getResources().getColor(R.color.fn_green));
            actionButton.setEnabled(true);
        } else {
            actionButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
            actionButton.setEnabled(false);
        }
    }

    /**
     * 两个mode的页面进行切换
     */
    private void refreshViews() {
        if (mode == 0) {
            setTitle(R.string.settings_change_pw);
            actionButton.setText(R.string.settings_modifypw_actionbtn_next);
            descText.setText(R.string.settings_modifypw_txt_hint);
            pwInput.setHint(R.string.settings_modifypw_hint);
            // Clearing the field goes through the text watcher, so the button is disabled again
            // unless the guard skips that change.
            pwInput.setText("");
        } else {
            setTitle(R.string.settings_modifypw_title);
            actionButton.setText(R.string.settings_modifypw_actionbtn_ok);
            descText.setText(R.string.login_txt_pw_hint1);
            pwInput.setHint(R.string.settings_modifypw_hint1);
            pwInput.setText("");
        }
    }

    final void showLoading() {
        // The dialog can be cancelled, and cancelling it aborts the pending request. Taps outside
        // the dialog are blocked just below.
        Dialog pd = ProgressDialogs.show(this, getString(R.string.doloading), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    FNHttpClient.cancel(request);
                }
            }
        });
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        if (remote.action == 2024) {
            ValidPWForSettingTrans trans = (ValidPWForSettingTrans) remote.getObject();
            // Only a reply for the current request closes the loading dialog, but the result is
            // acted on either way.
            if (trans.same(request)) {
                ProgressDialogs.dismiss();
            }
            if (trans.isSuccess()) {
                mode = 1;
                // Must be read before refreshViews runs, because refreshViews clears the field.
                originalPw = pwInput.getText().toString();
                refreshViews();
            } else {
                showRequestError(trans);
            }
        } else if (remote.action == 2012) {
            UpdatePWTrans trans = (UpdatePWTrans) remote.getObject();
            if (trans.same(request)) {
                ProgressDialogs.dismiss();
            }
            if (trans.isSuccess()) {
                UpdatePWResInfo resp = (UpdatePWResInfo) trans.getResData();
                // Stores the key2 from the response with the HTTPS policy before showing the toast
                // and finishing.
                FNHttpsPolicy.setKey2(resp.getKey2());
                ToastUtil.showToast(this, "新密码设置成功");
                showKeyboard(false);
                finish();
            } else {
                showRequestError(trans);
            }
        }

    }

    private void showRequestError(FNHttpsTrans trans) {
        // The hint is looked up from the action, result code and message. An empty hint falls back
        // to a generic retry text.
        String msg = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
        if (TextUtils.isEmpty(msg)) {
            msg = "提交失败，请重试";
        }
        ToastUtil.showToast(this, msg);
    }

    /**
     * 密码校验错误
     */
    final void showPwFormatError() {
        ToastUtil.showToast(this, getString(R.string.login_error_pw_format));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
