/*
 * Chat screen for a special contact, titled with the contact name looked up from the account.
 * createFragment takes the launch extras, marks the session as P2P, and picks AppAideFragment for
 * the app-aide account or DisallowInputFragment for any other account. It then places the fragment
 * in the message container.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.qiye.module.session.SessionConfig;
import im.yixin.b.qiye.module.session.fragment.AppAideFragment;
import im.yixin.b.qiye.module.session.fragment.DisallowInputFragment;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.R;

/**
 * 特殊联系人消息界面
 */
public class SpecailContactMessageActivity extends BaseMessageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the SpecialContactEnum lookup for the account, so the account must
        // map to a special contact here.
        setTitle(SpecialContactEnum.getSpecialContactByUid(account).getName());
    }

    /**
     * ***************************************** 启动 *********************************
     */

    public static void launch(Context context, String account, SessionConfig config) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("customization", config);
        intent.setClass(context, SpecailContactMessageActivity.class);
        // SINGLE_TOP reuses an instance that is already at the top of the task instead of stacking
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

    @Override
    protected MessageFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The fragment reads the session type from its arguments, so the type is added to the same
        // extras bundle that holds the account and the customization.
        extras.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = (AppAideHelper.isAppAideAccount(account) ? new AppAideFragment() : new DisallowInputFragment());
        fragment.setArguments(extras);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nim_message_activity;
    }
}
