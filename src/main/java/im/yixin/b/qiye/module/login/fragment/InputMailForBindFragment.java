/*
 * First step of binding a mail account: the user enters an address, prefilled from the "mail"
 * argument, and the host BindMailActivity's right button asks for a verification code for it. The
 * button is enabled only while the field has text, and each edit clears the last error. When the
 * send-code reply (action 2005) succeeds, the fragment replaces itself with
 * InputCodeForBindFragment for the same address and records that address on the activity. A
 * failure shows the server's hint on the input instead.
 */
package im.yixin.b.qiye.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.qiye.R;

public class InputMailForBindFragment extends TFragment {
    private MyInput mailInput;

    /**
     * The mail may be null or empty; the field then starts blank and the next button starts
     * disabled.
     */
    public static InputMailForBindFragment newInstance(String mail) {
        Bundle b = new Bundle();
        b.putString("mail", mail);
        InputMailForBindFragment fragment = new InputMailForBindFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_mail_for_bind, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mailInput = (MyInput) getView().findViewById(R.id.input_mail);

        if (getActivity() instanceof BindMailActivity) {
            ((BindMailActivity) getActivity()).setRightButton(
                    getString(R.string.login_btn_next), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProgressDialogs.show(getContext(), "", true);
                            // Sends the field's text as typed; the reply comes back in
                            // onReceiveRemote as action 2005.
                            FNHttpClient.sendCode(mailInput.getText(), 2, true);
                        }
                    });
        }

        // Addresses are capped at 140 characters.
        mailInput.setMaxLength(140);
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mailInput.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() instanceof BindMailActivity) {
                    ((BindMailActivity) getActivity()).setRightButtonEnabled(s.length() > 0);
                }
            }
        });
        String mail = getArguments().getString("mail");
        mailInput.setText(mail, "");
        // Sets the initial button state straight from the argument; for example, an empty argument
        // leaves it disabled until the user types.
        if (getActivity() instanceof BindMailActivity) {
            ((BindMailActivity) getActivity()).setRightButtonEnabled(!TextUtils.isEmpty(mail));
        }
        mailInput.showSoftInput(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2005:
                ProgressDialogs.dismiss();
                SendCodeTrans sendCodeTrans = (SendCodeTrans) remote.getObject();
                if (sendCodeTrans.isSuccess()) {
                    // The step switch needs BindMailActivity; in any other host a successful send
                    // changes nothing on screen.
                    if (getActivity() instanceof BindMailActivity) {
                        // move on to the code input step for this mail
                        BindMailActivity activity = (BindMailActivity) getActivity();
                        // The address is read from the field when the reply arrives, then passed
                        // to the code step and stored as activity.email.
                        String mail = mailInput.getText();
                        activity.showingInput = false;
                        InputCodeForBindFragment fragment = InputCodeForBindFragment.newInstance(mail);
                        fragment.setContainerId(R.id.container);
                        activity.switchContent(fragment);
                        activity.email = mail;
                        // Hides the keyboard opened in onActivityCreated, since the code step
                        // opens its own.
                        mailInput.showSoftInput(false);
                    }
                } else {
                    String hint = FNHttpResCodeUtil.getHint(remote.what, sendCodeTrans.getResCode(),
                            sendCodeTrans.getResMsg(), "");
                    mailInput.setError(hint);
                }
                break;
        }
    }
}
