/*
 * Feedback entry screen with a button that opens CreateFeedbackActivity and a my-feedback row
 * whose red dot follows the enabled flag in SettingsState. Tapping the row clears that flag, hides
 * the dot, sends a remote with action 2060 and opens the feedback web page, while receiving that
 * action re-reads the flag, so the dot also refreshes when the remote comes from elsewhere.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.module.settings.config.SettingsState;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.qiye.R;

public class FeedbackActivity extends TActionBarActivity {

    public static void start(Context context){
        Intent intent = new Intent(context,FeedbackActivity.class);
        context.startActivity(intent);
    }

    FeedbackItemHolder itemHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback_title);
        itemHolder = new FeedbackItemHolder(findViewById(R.id.item_my_feedback));
        itemHolder.titleView.setText(getResources().getString(R.string.my_feedback));
        findViewById(R.id.txt_create_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateFeedbackActivity.start(FeedbackActivity.this);
            }
        });
        // Sets the dot from the current flag on open, before any remote has arrived.
        refreshRedDot();
    }

    @Override
    public void onReceiveRemote(Remote rmt) {
        if (rmt == null) {
            return;
        }
        switch (rmt.action) {
            case 2060: {
                refreshRedDot();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The flag is cleared before the remote is sent, so listeners that refresh on action 2060
     * already read it as false.
     */
    public final synchronized void onItemClick(View v) {
        switch (v.getId()){
            case R.id.item_my_feedback:
                SettingsState.getInstance().enabled = false;
                itemHolder.redDotView.setVisibility(View.GONE);
                RemoteSender.sendRemote(3000,
                        2060,null);
                WebViewUtil.startForMyFeedback(FeedbackActivity.this);
                break;
            default:
        }
    }
    private void refreshRedDot() {
        boolean redDot = SettingsState.getInstance().enabled;
        itemHolder.redDotView.setVisibility(redDot ? View.VISIBLE : View.GONE);
    }


    /**
     * Binds the row's views once, makes the arrow visible and routes taps on the whole row to
     * onItemClick.
     */
    public final class FeedbackItemHolder {
        public View itemView;
        public TextView titleView;
        public ImageView arrowView;
        public ImageView redDotView;

        public FeedbackItemHolder(View view) {
            itemView = view;
            titleView = ((TextView) itemView.findViewById(R.id.item_title));
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right);
            arrowView.setVisibility(View.VISIBLE);
            redDotView = ((ImageView) itemView.findViewById(R.id.img_red));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(itemView);
                }
            });

        }
    }
}
