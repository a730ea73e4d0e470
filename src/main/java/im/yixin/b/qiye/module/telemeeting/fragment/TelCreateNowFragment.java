/*
 * Starts an immediate phone conference from a theme typed by the user and a participant list
 * passed in. getFragment stores the contacts, group id, group name and origin in arguments that
 * onCreate reads back. init, called from onActivityCreated, attaches the theme watcher that
 * enables the create button only for non-blank text. On create, the user's own contact is put
 * first in a copy of the participants before FNHttpClient.telCreateNow is called. The button stays
 * disabled and a progress dialog stays up until the action-2092 response re-enables and dismisses
 * them.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.ui.views.widget.materialedittext.MaterialEditText;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 立即召开电话会议页面
 */
public class TelCreateNowFragment extends TFragment implements View.OnClickListener {

    /**
     * The watcher only warns when the theme reaches this length; it does not cut the text itself.
     */
    public static final int MAX_THEME_LENGTH = 20;

    private static final String ARG_PHONE_TIME = "arg_phone_time";
    //传入的联系人列表
    private static final String ARG_CONTACT_LIST = "arg_contact_list";

    private static final String ARG_PHONE_GID = "arg_phone_gid";

    private static final String ARG_PHONE_GNAME = "arg_phone_gname";

    private static final String ARG_PHONE_FROM = "arg_phone_from";

    private ScrollView mScrollView;
    private MaterialEditText etTheme;
    private TextView mCreate;

    /**
     * Set in onAttach and cleared in onDetach; the toasts and the progress dialog use it.
     */
    private Context mContext;

    private long gId;
    private String gName;
    /**
     * Sent to the server with the request; a value of 3 also selects the group-start tracking
     * event.
     */
    private int from;

    private List<TelContact> telContacts;

    /**
     * telContacts must not be null, because doCreateNow copies it with the ArrayList constructor,
     * which throws on null.
     */
    public static TelCreateNowFragment getFragment(ArrayList<TelContact> telContacts, long gid, String gName,int from) {
        TelCreateNowFragment fragment = new TelCreateNowFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT_LIST, telContacts);
        args.putLong(ARG_PHONE_GID, gid);
        args.putString(ARG_PHONE_GNAME, gName);
        args.putInt(ARG_PHONE_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            telContacts = (List<TelContact>) getArguments().getSerializable(ARG_CONTACT_LIST);
            // A missing group id or origin defaults to 0.
            gId = getArguments().getLong(ARG_PHONE_GID, 0);
            gName = getArguments().getString(ARG_PHONE_GNAME);
            from = getArguments().getInt(ARG_PHONE_FROM, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tel_create_now, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mScrollView = (ScrollView) findView(R.id.tel_now_root);
        etTheme = (MaterialEditText) findView(R.id.tel_now_theme);

        setEditWatcher();

        mCreate = (TextView) findView(R.id.tel_create);
        // Disabled until the watcher sees a theme that is not blank.
        mCreate.setEnabled(false);

        mCreate.setOnClickListener(this);
    }


    public void setEditWatcher() {
        // The listener is assigned to a public field of MaterialEditText rather than registered
        // through addTextChangedListener.
        etTheme.textChangedListener = new MaterialEditText.OnTextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires on every change while the length is at least 20, for example on
                // each deletion that still leaves 20 characters.
                if (etTheme.getText().toString().length() >= MAX_THEME_LENGTH) {
                    ToastUtil.showToast(mContext, R.string.tel_theme_limit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a theme of only spaces keeps the button disabled.
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    mCreate.setEnabled(false);
                } else {
                    mCreate.setEnabled(true);
                }
            }

            @Override
            public void cleanContent() {

            }
        };
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.what == 2000) {
            switch (remote.action) {
                case 2092:
                    // The button and dialog are restored whatever the result, without inspecting
                    // the transaction.
                    mCreate.setEnabled(true);
                    ProgressDialogs.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_create:
                // DateUtil.isRapidRepeat drops taps that come too quickly after the previous one,
                // so a double tap sends one request.
                if (DateUtil.isRapidRepeat()) {
                    return;
                }

                doCreateNow();
                break;
            default:
                break;
        }
    }

    /**
     * 开始执行创建会议操作
     */
    private void doCreateNow() {
        // Each check returns before the button is disabled, so a rejected attempt leaves the
        // button usable.
        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.net_broken2);
            return;
        }

        String theme = etTheme.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            ToastUtil.showToast(mContext, R.string.tel_theme_null);
            return;
        }

        // Disabled here and re-enabled only by the action-2092 response in onReceiveRemote.
        mCreate.setEnabled(false);
        ProgressDialogs.show(mContext, "", true);

        TelContact telContact = new TelContact();
        // The caller's own contact is read from the contacts cache using the session account.
        Contact contact = ContactsDataCache.getInstance().getContact(UserSession.getAccount());
        telContact.setPhone(contact.getBindMobile());
        telContact.setUid(Long.valueOf(contact.getUserId()));
        telContact.setName(contact.getName());

        // Copying leaves the argument list unchanged; the user is inserted at index 0, ahead of
        // the other participants.
        List<TelContact> members = new ArrayList<TelContact>(telContacts);
        members.add(0, telContact);

        // from equal to 3 is tracked as a group start; every other value counts as a new start.
        if (from == 3) {
            trackEvent("Telecon_GroupStart_Mobile_aos", null);
        } else {
            trackEvent("Telecon_NewStart_Mobile_aos", null);
        }

        FNHttpClient.telCreateNow(theme, from, gId, gName, members);
    }

    public void onSoftKeyChange(boolean isVisible) {
        // Scrolls to the bottom whether the keyboard is shown or hidden; the isVisible argument is
        // not used.
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

}
