/*
 * Edits the current user's nickname within one team. The extras supply the team id and the current
 * nickname, which prefills the field, and afterTextChanged caps input at 20 characters and updates
 * the counter. Save sends the trimmed text through TeamService.updateMemberNick for
 * NimKit.getAccount() with a SetTeamNickCallback. A remote with what 10000, action 10010 and a
 * true payload closes the page. Unlike the team name page, no empty check is made, so an empty or
 * all-space entry is sent as an empty string.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.team.helper.SetTeamNickCallback;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

/**
 * 群昵称更新
 */
public class TeamNickNameUpdateActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {
    private String teamId;
    private String nickName;

    private EditText nameEditText;
    private TextView inputCountText;
    private TextView saveButton;

    public static void start(Context context, String teamId, String nickName) {
        Intent intent = new Intent(context, TeamNickNameUpdateActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_NAME", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_nick_name);
        teamId = getIntent().getStringExtra("EXTRA_ID");
        nickName = getIntent().getStringExtra("EXTRA_NAME");
        inputCountText = (TextView) findView(R.id.input_count);
        nameEditText = (EditText) findView(R.id.et_name);
        // The listener is attached before setText, so the prefill runs afterTextChanged and writes
        // the initial counter; a missing nickname extra leaves the field empty and the counter at
        // "0/20".
        nameEditText.addTextChangedListener(this);
        nameEditText.setText(nickName);
        if (!TextUtils.isEmpty(nickName)) {
            nameEditText.setSelection(nameEditText.getText().length());
        }

        // The save button is added for every user, with no role check.
        saveButton = (TextView) ActionBarHelper.addCustomActionBarView(this,
                R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveButton.setOnClickListener(this);
        saveButton.setText(R.string.team_info_save);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.what == 10000) {
            if (remote.action == 10010) {
                if ((Boolean) remote.getObject()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The length limit is checked on the untrimmed text, before the trim below.
        if (nameEditText.getText().toString().length() > 20) {
            ToastUtil.showToast(this, "昵称过长");
            return;
        }

        String nickname = nameEditText.getText().toString().trim();

        ProgressDialogs.show(this, getString(R.string.loading), true);
        NIMClient.getService(TeamService.class).updateMemberNick(this.teamId, NimKit.getAccount(), nickname)
                .setCallback(new SetTeamNickCallback(this));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();

        // Overflow is cut to 20 by setText, which re-enters afterTextChanged with 20 characters
        // and writes "20/20". This outer pass then clamps its own stale length to 20 and writes
        // "20/20" again. Entering 23 characters keeps the first 20.
        if (!TextUtils.isEmpty(s) && length > 20) {
            nameEditText.setText(s.subSequence(0, 20));
            nameEditText.setSelection(20);
        }
        if (length > 20) {
            length = 20;
        }

        inputCountText.setText(length + "/20");
    }
}
