/*
 * Lets the user pass on a booked conference's details. init builds one invitation text from the
 * conference fields and the current user's contact name, then shows it in mContent. All three
 * share paths read that displayed text back, so mContent is the single source of the message. Copy
 * puts it on the clipboard, and the SMS path opens a composer with it as the body. The contact
 * path starts a picker whose result arrives in onActivityResult, where the text becomes an IM text
 * message and is forwarded with a tip.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.WebViewHelper;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;

public class TelTellOtherActivity extends TActionBarActivity implements View.OnClickListener {

    private static final String EXTRA_CONFERENCE = "param1";
    /**
     * Request code that ties the contact picker's result back to onActivityResult; results with
     * any other code are ignored there.
     */
    private static final int REQ_CODE_TRANSMIT = 10001;
    private TelBookConferenceResInfo conference;
    private TextView mContent;
    private View mContact;
    private View mShortMessage;
    private View mCopy;
    private View mRoot;

    /**
     * The key EXTRA_CONFERENCE must match the read in onCreate, and the argument is stored as a
     * Serializable extra.
     */
    public static void start(Context context, TelBookConferenceResInfo conference) {
        Intent i = new Intent(context, TelTellOtherActivity.class);
        i.putExtra(EXTRA_CONFERENCE, conference);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_message_other);
        // getSerializableExtra returns null when the extra is missing, and init dereferences
        // conference right away, so start() is the expected way in.
        conference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(EXTRA_CONFERENCE);
        init();
    }

    private void init() {
        initActionBar();
        mRoot = findViewById(R.id.tel_orther_root);
        mContact = findViewById(R.id.tel_orther_contact);
        mContact.setOnClickListener(this);
        mShortMessage = findViewById(R.id.tel_orther_shortmsg);
        mShortMessage.setOnClickListener(this);
        mCopy = findViewById(R.id.tel_orther_copy);
        mCopy.setOnClickListener(this);
        mContent = (TextView) findViewById(R.id.tel_orther_content);
        // new Date takes getStartTime as epoch milliseconds; the pattern gives month, day, the
        // locale's weekday name in parentheses and 24-hour time, e.g. 03月05日 (E) 14:05 with E
        // filled in.
        String start = DateUtil.formatDate(new Date(conference.getStartTime()), "MM月dd日 (E) HH:mm");
        // The arguments fill tel_other_msg in this order: sender name, start text, theme,
        // conference id, host password; the resource's placeholders must follow the same order.
        String txt = getResources().getString(R.string.tel_other_msg,
                ContactsDataCache.getInstance().getContactName(UserSession.getAccount()),
                start, conference.getTheme(), conference.getConfid(), conference.getEmceepwd());
        mContent.setText(txt);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions keep the normal
        // status bar.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.KITKAT)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_orther_contact: {
                share2Contact();
                break;
            }
            case R.id.tel_orther_copy: {
                copy();
                break;
            }
            case R.id.tel_orther_shortmsg: {
                sendMessage();
                break;
            }
        }
    }

    private void share2Contact() {
        // The chosen targets come back to onActivityResult under REQ_CODE_TRANSMIT.
        ContactSelectActivity.start(this, SelectorConfigs
                .forwardConfig(""), REQ_CODE_TRANSMIT);
    }

    private void copy() {
        String txt = mContent.getText().toString();
        // The displayed text is copied and the toast is shown unconditionally; no result from the
        // clipboard call is checked.
        WebViewHelper.clipboardCopyText(this, txt);
        ToastUtil.showToast(this, R.string.copy_done);
    }

    private void sendMessage() {
        String txt = mContent.getText().toString();
        // The smsto: URI carries no number, so the user picks the recipient in the composer, and
        // sms_body pre-fills the invitation text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", txt);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // no app on this device handles SMS; nothing to open
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes return early, so nothing is forwarded unless the
        // picker ended with RESULT_OK.
        if (requestCode != REQ_CODE_TRANSMIT || resultCode != RESULT_OK) {
            return;
        }

        // No session id or type is set on the message; the destinations travel in data, which goes
        // to forwardMessagesWithTip together with the tel_transmit tip.
        IMMessage message = MessageBuilder.createTextMessage(null, null, mContent.getText().toString());
        String tip = getString(R.string.tel_transmit);
        MessageForwardHelper.forwardMessagesWithTip(this, data, message, new TransferProxy(), tip);
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }
}
