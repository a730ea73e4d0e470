/*
 * Opens a person's profile card and picks the fragment that renders it from the intent extras.
 * Callers pass either a user id with TYPE_PROFILE_CONTACT or, through startFromEmail, an address
 * that falls back to TYPE_EMAIL_CONTACT when no cached contact has it. onCreate fetches
 * visible-permission data if none is known, then chooses, in order: the special-contact card, the
 * signed-in user's own card, the regular card, or the email-only card.
 */
package im.yixin.b.qiye.module.contact.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.me.fragment.MyCardFragment;
import im.yixin.b.qiye.module.me.fragment.SpecialCardFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

/** 查看个人名片 */
public class ProfileCardActivity extends TActionBarActivity {

    public static final int TYPE_PROFILE_CONTACT = 1;
    public static final int TYPE_EMAIL_CONTACT = 3;

    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_ALIAS = "EXTRA_ALIAS";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Tells onCreate whether EXTRA_ID is a user id; the special-contact and own-card checks apply
     * only when it is true.
     */
    public static final String EXTRA_IS_USERID = "EXTRA_IS_USERID";

    public static final String EXTRA_P2P_BACK_HISTORY = "EXTRA_P2P_BACK_HISTORY";

    public static void start(Context context, String userid) {
        start(context, userid, true, false);
    }

    /**
     * A known address is redirected to the user-id path so the full card is shown; otherwise the
     * raw address and display name are passed on for InvalidateCardFragment.
     */
    public static void startFromEmail(Context mContext, String mail, String name) {
        Contact contact = ContactsDataCache.getInstance().getContactByEmail(mail);
        if (contact != null) {
            start(mContext, contact.getUserId());
        } else {
            Intent intent = new Intent(mContext, ProfileCardActivity.class);
            intent.putExtra(EXTRA_TYPE, TYPE_EMAIL_CONTACT);
            intent.putExtra(EXTRA_ID, mail);
            intent.putExtra(EXTRA_ALIAS, name);
            mContext.startActivity(intent);
        }
    }

    public static void start(Context context, String userid, boolean isUserId) {
        start(context, userid, isUserId, false);
    }

    /**
     * Stores all four extras; the back-history flag is not read in this activity.
     */
    public static void start(Context context, String userid, boolean isUserId, boolean isP2pConversationHistory) {
        Intent intent = new Intent(context, ProfileCardActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_PROFILE_CONTACT);
        intent.putExtra(EXTRA_ID, userid);
        intent.putExtra(EXTRA_IS_USERID, isUserId);
        intent.putExtra(EXTRA_P2P_BACK_HISTORY, isP2pConversationHistory);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 可见范围尚未获取时主动拉取
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) == 0L && VisiblePermissionHelper.visibleInfo == null) {
            FNHttpClient.getVisiblePermission();
        }

        setContentView(R.layout.activity_common_fragment_container);
        String contactid = getIntent().getStringExtra(EXTRA_ID);
        boolean isUserId = getIntent().getBooleanExtra(EXTRA_IS_USERID, false);
        // Gives the action bar a fixed background color.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#394052")));
        // A missing type defaults to profile, so any intent without the extra takes the profile
        // branch.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PROFILE_CONTACT);
        ProfileCardFragment profileCardFragment = null;
        // Order matters: a special-contact uid wins over the own-account check, which wins over
        // the type. With isUserId false only the type decides; for example, an id with type 1 gets
        // ProfileCardFragment.
        if (isUserId && SpecialContactEnum.getSpecialContactByUid(contactid) != null) {
            profileCardFragment = new SpecialCardFragment();
        } else if (isUserId && UserSession.getAccount().equals(contactid)) {
            profileCardFragment = new MyCardFragment();
        } else if (type == TYPE_PROFILE_CONTACT) {
            profileCardFragment = new ProfileCardFragment();
        } else if (type == TYPE_EMAIL_CONTACT) {
            profileCardFragment = new InvalidateCardFragment();
        }
        addFragment(profileCardFragment);

    }

}
