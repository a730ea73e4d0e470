/*
 * Second step of binding a mail account: shows the mail address passed in and takes a verification
 * code of up to six characters to submit with it. When hosted by BindMailActivity, the activity's
 * right button is wired to FNHttpClient.bindMailAccount and enabled only while the field has text.
 * The resend link asks for confirmation and calls FNHttpClient.sendCode again. Both requests open
 * a progress dialog, and their replies arrive in onReceiveRemote as actions 2005 and 2125, which
 * close the dialog and either report success or put the server's hint on the input as an error.
 */
package im.yixin.b.qiye.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.BindMailAccountTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.qiye.R;

public class InputCodeForBindFragment extends TFragment {
    private TextView title;
    private TextView resend;
    private MyInput input;

    /**
     * Read from the "mail" argument in onActivityCreated and used by both the resend and bind
     * requests.
     */
    private String mail;

    /**
     * Factory; the mail goes into the fragment arguments under "mail", which the framework keeps
     * when the fragment is recreated.
     */
    public static InputCodeForBindFragment newInstance(String mail) {
        Bundle b = new Bundle();
        b.putString("mail", mail);
        InputCodeForBindFragment fragment = new InputCodeForBindFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_code_for_bind, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after the activity is created, rather than in onCreateView.
        title = (TextView) getView().findViewById(R.id.title);
        resend = (TextView) getView().findViewById(R.id.resend);
        input = (MyInput) getView().findViewById(R.id.input_code);

        mail = getArguments().getString("mail");
        // Appends to the layout's title text instead of replacing it.
        title.append(mail);

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialogs.showOkCancelDialog(getActivity(),
                        getString(R.string.login_bind_resend_title),
                        getString(R.string.login_ck_resend_msg),
                        getString(R.string.login_ck_resend_ok),
                        getString(R.string.login_ck_resend_cancel),
                        true,
                        new MessageDialogs.ConfirmCallback() {
                            @Override
                            public void doOkAction() {
                                ProgressDialogs.show(getActivity(), "", true);
                                // The same send-code call the mail step makes, resending a code to
                                // the stored mail; its reply is handled as action 2005.
                                FNHttpClient.sendCode(mail, 2, true);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            }
        });

        input.setMaxLength(6);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous error hint.
                input.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The type check lets the fragment sit in another host without failing; there the
                // button logic is simply skipped.
                if (getActivity() instanceof BindMailActivity) {
                    ((BindMailActivity) getActivity()).setRightButtonEnabled(s.length() > 0);
                }
            }
        });

        if (getActivity() instanceof BindMailActivity) {
            final BindMailActivity activity = ((BindMailActivity) getActivity());
            // The button gets an empty title; its click sends the mail with the typed code and
            // waits for action 2125.
            activity.setRightButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogs.show(getContext(), "", true);
                    FNHttpClient.bindMailAccount(mail, input.getText());
                }
            });
            // Starts disabled because the code field is empty until the user types.
            activity.setRightButtonEnabled(false);
        }

        input.showSoftInput(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // No default branch, so any other action passes through untouched.
        switch (remote.action) {
            case 2005:
                ProgressDialogs.dismiss();
                SendCodeTrans sendCodeTrans = (SendCodeTrans) remote.getObject();
                // On success the fragment only shows a toast and stays on the code step.
                if (sendCodeTrans.isSuccess()) {
                    ToastUtil.showToast(getActivity(), "验证码发送成功");
                } else {
                    // The hint is built from remote.what rather than the action, together with the
                    // server's code and message.
                    String hint = FNHttpResCodeUtil.getHint(remote.what, sendCodeTrans.getResCode(),
                            sendCodeTrans.getResMsg(), "");
                    input.setError(hint);
                }
                break;
            case 2125:
                ProgressDialogs.dismiss();
                BindMailAccountTrans bindTrans = (BindMailAccountTrans) remote.getObject();
                if (bindTrans.isSuccess()) {
                    // Requests fresh user info for the current account, then closes the whole
                    // activity; the reply to getUserInfo is not handled in this fragment.
                    FNHttpClient.getUserInfo(UserSession.getAccount(), null);
                    getActivity().finish();
                } else {
                    String hint = FNHttpResCodeUtil.getHint(remote.what, bindTrans.getResCode(),
                            bindTrans.getResMsg(), "");
                    input.setError(hint);
                }
                break;
        }
    }
}
