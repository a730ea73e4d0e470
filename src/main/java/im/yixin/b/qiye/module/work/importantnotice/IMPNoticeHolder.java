/*
 * Wraps a bar owned by the activity and keeps it in step with the stored top notice. init wires
 * the tap and refreshes once; the owner must forward remotes for later refreshes, each rereading
 * the table and replacing top, which the tap reads.
 */
package im.yixin.b.qiye.module.work.importantnotice;

import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * The important-notice bar above the session list: shown while there are notices, with the
 * latest one's publisher; a tap opens it.
 */
public class IMPNoticeHolder {

    private final TActionBarActivity activity;

    private final View bar;

    /**
     * Null hides the bar and makes taps do nothing.
     */
    private Notice top;

    public IMPNoticeHolder(TActionBarActivity activity, View bar) {
        this.activity = activity;
        this.bar = bar;
    }

    public void init() {
        // A null bar makes init and refresh no-ops, so the holder can be built without one.
        if (bar == null) {
            return;
        }
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notice without a url leaves the tap without effect.
                if (top != null && top.getUrl() != null) {
                    WebViewActivity.startApp(activity, top.getUrl(), true, WorkConfig.BN_APPID);
                }
            }
        });
        refresh();
    }

    /**
     * The notice list changed (fetched 2048, published 7007, withdrawn 7006).
     */
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2048:
            case 7006:
            case 7007:
                refresh();
                break;
            default:
                break;
        }
    }

    private void refresh() {
        if (bar == null) {
            return;
        }
        top = NoticesTableHelper.getTopNotice();
        if (top == null) {
            bar.setVisibility(View.GONE);
            return;
        }
        bar.setVisibility(View.VISIBLE);
        // Only a TextView bar gets the publisher text; any other view just shows or hides.
        if (bar instanceof TextView) {
            ((TextView) bar).setText(activity.getString(R.string.notice_from, top.getCreateName()));
        }
    }
}
