/*
 * "More" page of another person's card, letting the user edit a remark name and toggle the
 * frequent-contact flag. Data comes from a special-contact enum matched by guid or, when none
 * matches, from the contact database. fillViews renders whichever source is present and runs on
 * create and on every resume. Toggling the switch shows a progress dialog and sends a request; the
 * reply arrives as action 2075, which dismisses the dialog, reloads the contact on success and
 * refreshes the views.
 */
package im.yixin.b.qiye.module.contact.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.search.SpecialContactHelper;
import im.yixin.b.qiye.module.me.ProfileFieldType;
import im.yixin.b.qiye.module.me.activity.MyInfoEditActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.qiye.R;

/** 另外一个人名片-更多 */
public class CardMoreActivity extends TActionBarActivity implements View.OnClickListener, SwitchButton.OnChangedListener {

    /**
     * Intent key holding the contact id.
     */
    private static final String EXTRA_ID = "EXTRA_ID";

    private String contactid; // 联系人ID

    private Contact contact; // 联系人实体

    private View remarkNameContent;

    private TextView tvRemarkName; // 备注姓名

    private SwitchButton switchButton; // 常用联系人开关

    /**
     * Non-null when the id belongs to a special contact; such contacts are not read from the
     * database and get no remark row.
     */
    private SpecialContactEnum specialContactEnum; // 特殊联系人类型

    public static void start(Context context, String contactId) {
        Intent intent = new Intent(context, CardMoreActivity.class);
        intent.putExtra(EXTRA_ID, contactId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_more);
        initDatas();
        initViews();
        fillViews();
    }

    /** 初始化数据 */
    private void initDatas() {
        contactid = getIntent().getStringExtra(EXTRA_ID);
        // Special contacts are matched first; only ids that match none are read from the database,
        // passing false.
        specialContactEnum = SpecialContactEnum.getSpecialContactByGuid(contactid);
        if (specialContactEnum == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(contactid, false);
        }
    }

    /** 初始化控件 */
    private void initViews() {
        remarkNameContent = findViewById(R.id.remark_content);
        remarkNameContent.setOnClickListener(this);
        tvRemarkName = (TextView) findViewById(R.id.nick_name_text);
        switchButton = (SwitchButton) findViewById(R.id.item_switch);
        switchButton.setOnChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders from the contact already held; the contact object itself is reloaded only in
        // onReceiveRemote.
        fillViews();
    }

    /** 填充Views */
    private void fillViews() {
        if (specialContactEnum == null) {
            // An ordinary id with no database record leaves the views untouched.
            if (contact == null) {
                return;
            }

            // A frequent flag of 1 turns the switch on; any other value shows it off.
            switchButton.setChecked(contact.getIsFrequentUser() == 1);
            tvRemarkName.setText(contact.getRemarkName());
            remarkNameContent.setVisibility(View.VISIBLE);
        } else {
            // Special contacts take their state from SpecialContactHelper and hide the remark-name
            // row.
            switchButton.setChecked(SpecialContactHelper.isOften(specialContactEnum));
            remarkNameContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            // Action 2073 reloads an ordinary contact from the database and re-renders it.
            case 2073:
                if (specialContactEnum == null) {
                    contact = ContactsDataCache.getInstance().getContactFromDB(contactid, false);
                }
                fillViews();
                break;
            case 2075:
                SetFrequentUserTrans frequentTrans = ((SetFrequentUserTrans) remote.getObject());
                // Result code 405 shows the server message in an info dialog; other codes go
                // through the generic hint helper.
                if (frequentTrans.getResCode() == 405) {
                    MessageDialogs.showInfoDialog(this, frequentTrans.getResMsg(), null);
                } else {
                    HttpResHintUtils.showHint(this, frequentTrans);
                }
                // Closes the progress dialog opened in OnChanged.
                ProgressDialogs.dismiss();
                // Only a successful reply reloads the contact; on failure fillViews re-applies the
                // unchanged flag, which puts the switch back to where it was before the user's
                // toggle.
                if (frequentTrans.isSuccess() && specialContactEnum == null) {
                    contact = ContactsDataCache.getInstance().getContactFromDB(contactid, false);
                }

                fillViews();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Registered only on the remark row, which fillViews hides for special contacts; it opens
        // the nickname editor with the current remark name and this contact's id.
        MyInfoEditActivity.startWithSession(this, ProfileFieldType.NICK_NAME.key, contact.getRemarkName(), contactid);
    }

    @Override
    public void OnChanged(View v, boolean checkState) {
        // An ordinary id with no loaded contact has nothing to send.
        if (specialContactEnum == null && contact == null) {
            return;
        }
        ProgressDialogs.show(this, "", true);
        if (specialContactEnum == null) {
            // Sends 1 to mark the contact as frequent and 2 to unmark it; for example, switching
            // on (checkState true) sends 1.
            FNHttpClient.setFrequentContact(contact.getGuid(), !checkState ? 2 : 1);
        } else {
            FNHttpClient.setFrequentContact(specialContactEnum.getGuid(), !checkState ? 2 : 1);
        }

    }
}
