/*
 * Builds the team call screen in code: one centred column with a status line and a hang-up key,
 * both decided once from the SDK's current chat id when the screen is created. A chat id of 0
 * counts as no call, so the status says the call has ended and the key is hidden; any other id
 * shows the key, which hangs up that id and closes the screen.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatManager;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.content.Remote;

/**
 * The team call screen the ongoing team call notification leads back to: it says whether a call
 * is under way and lets the user leave it.
 */
public class TeamAVChatActivity extends TActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        TextView state = new TextView(this);
        // Read once at creation, so the status text and the key keep this value until the screen
        // is created again.
        final long chatId = AVChatManager.getInstance().getCurrentChatId();
        state.setText(chatId != 0 ? "群通话进行中" : "通话已结束");
        column.addView(state);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setVisibility(chatId != 0 ? View.VISIBLE : View.GONE);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hangs up the id captured at creation with no callback, and closes the screen
                // without waiting for the result.
                AVChatManager.getInstance().hangUp2(chatId, null);
                finish();
            }
        });
        column.addView(hangUp);
        setContentView(column);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
