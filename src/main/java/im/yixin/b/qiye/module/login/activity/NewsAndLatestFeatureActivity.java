package im.yixin.b.qiye.module.login.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * 登录页底部链接打开的"新版本与新功能"说明页：显示应用名和当前版本
 */
public class NewsAndLatestFeatureActivity extends TActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新功能");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getString(R.string.app_name) + "\n" + versionName());
        setContentView(textView);
    }

    private String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
