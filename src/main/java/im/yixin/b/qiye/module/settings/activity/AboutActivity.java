/*
 * About screen showing the app version, tappable licence and privacy links, a version-check button
 * and a hidden info toast on the icon. Its helper listeners share state through package fields:
 * CheckVersionClickListener stores the pending request in upgradeTrans, onReceiveRemote matches
 * the reply against it, and VersionEasterEggListener counts taps in versionClickCount.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * 关于页面，继承Activity基类
 */
public class AboutActivity extends TActionBarActivity {

    /**
     * Launches the screen with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    private Button checkVersionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.settings_about);


        TextView tvVersion = (TextView) findViewById(R.id.about_version);
        String version = getString(R.string.about_version_tip, BuildInfo.getVersionWithBuild());
        tvVersion.setText(version);

        TextView tvProtocol = findViewById(R.id.about_protocol);

        final String serviceProtocolText = "软件许可及服务协议";
        final String privacyPolicyText = "隐私政策";
        final String separator = "   ";
        String text = serviceProtocolText + separator + privacyPolicyText;
        Spannable spn = Spannable.Factory.getInstance().newSpannable(text);
        // serviceProtocolText is 9 characters and the separator is 3, so the first span covers 0–9
        // and the second runs from 12 to 16. The start offset follows the separator length.
        spn.setSpan(new ServiceProtocolSpan(AboutActivity.this), 0, serviceProtocolText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The privacy span starts after the separator and runs to the end of the text, so the
        // spaces between the two links are not clickable.
        spn.setSpan(new PrivacyPolicySpan(AboutActivity.this), serviceProtocolText.length() + separator.length(), spn.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tvProtocol.setText(spn);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        checkVersionButton = (Button) findViewById(R.id.about_btn_check_version);
        checkVersionButton.setOnClickListener(new CheckVersionClickListener(AboutActivity.this));

        findViewById(R.id.about_img_icon).setOnClickListener(new VersionEasterEggListener(AboutActivity.this));
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only the upgrade action is handled; every other action is ignored.
        switch (remote.action) {
            case 2016:
                // 升级检测
                FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
                // Replies to other requests fall through, because only the transaction stored by
                // CheckVersionClickListener matches.
                if (trans.same(upgradeTrans)) {
                    // The progress dialog shown before the request is dismissed whether the
                    // request succeeded or failed.
                    ProgressDialogs.dismiss();
                    if (trans.isSuccess()) {
                        GetUpgradeResInfo obj = (GetUpgradeResInfo) trans.getResData();
                        // An existUpdate of 0 adds a latest-version toast; processUpgrade is still
                        // called on every successful reply, with the whole remote.
                        if (obj.getExistUpdate() == 0) {
                            ToastUtil.showToast(getContext(), R.string.setting_upgrade_last_version);
                        }
                        UpgradeManager upgradeManager = UpgradeManager.getInstance();
                        upgradeManager.processUpgrade(getContext(), remote, true);
                    }

                }
                break;
            default:
                break;
        }
    }

    // upgrade
    HttpTrans upgradeTrans;

    /**
     * Tap counter for the icon, read and reset by VersionEasterEggListener. It starts at 0 with
     * each new activity instance.
     */
    int versionClickCount = 0;
}
