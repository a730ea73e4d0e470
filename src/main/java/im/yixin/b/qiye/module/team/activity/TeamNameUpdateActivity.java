/*
 * Edits a team's name, with editing rights set by the isAdmin extra. Admins get a save button in
 * the action bar and the keyboard; other members get a disabled field with the bottom tip, and the
 * clear icon and the counter are hidden. The text watcher caps input at 20 characters and keeps
 * the counter and save button in step. Saving trims the name, rejects an empty one, shows a
 * progress dialog and sends a Name update through TeamService with a TeamFieldUpdateCallback. A
 * remote with what 10000, action 10009 and a true payload closes the page.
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
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamFieldUpdateCallback;
import im.yixin.qiye.R;

/**
 * 群名更新
 */
public class TeamNameUpdateActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {
    private String teamId;
    private boolean isAdmin;

    private Team team;

    private EditText nameEditText;
    private TextView tipText;
    private TextView bottomTipText;
    /**
     * Created only for admins; it stays null for other members, which onTextChanged checks before
     * touching it.
     */
    private TextView saveButton;

    public static void start(Context context, String teamId, boolean isAdmin) {
        Intent intent = new Intent(context, TeamNameUpdateActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_IS_ADMIN", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_name);
        nameEditText = (EditText) findView(R.id.et_name);
        tipText = (TextView) findView(R.id.tv_tip); // 只有管理员看得见
        bottomTipText = (TextView) findView(R.id.tv_bottom_tip); // 其他群成员看得见
        // The watcher is attached before the cached name is set below, so that setText runs
        // onTextChanged once and initializes the counter and, for admins, the save button, which
        // is created before then.
        nameEditText.addTextChangedListener(this);
        isAdmin = getIntent().getBooleanExtra("EXTRA_IS_ADMIN", false);
        teamId = getIntent().getStringExtra("EXTRA_ID");

        if (isAdmin) {
            saveButton = (TextView) ActionBarHelper.addCustomActionBarView(this,
                    R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
            saveButton.setOnClickListener(this);
            saveButton.setText(R.string.team_info_save);
        }

        // The cached team is used without a null check, so teamId must already be in TeamCache
        // when the page opens.
        team = TeamCache.getInstance().getTeam(teamId);
        nameEditText.setText(team.getName());
        nameEditText.setSelection(nameEditText.getText().length());

        if (!isAdmin) {
            nameEditText.setEnabled(false);
            bottomTipText.setVisibility(View.VISIBLE);
            ((ClearableEditText) nameEditText).hideClearIcon();
            tipText.setVisibility(View.GONE);
        } else {
            showKeyboardDelayed(nameEditText);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.what == 10000) {
            if (remote.action == 10009) {
                // The payload is unboxed as a Boolean; false keeps the page open.
                if ((Boolean) remote.getObject()) {
                    finish();
                }
            }
        }
    }

    // 界面销毁时延迟执行：让输入框获取焦点并收起键盘
    Runnable restoreKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            nameEditText.requestFocus();
            showKeyboard(false);
        }
    };

    @Override
    protected void onDestroy() {
        // Posted 100 ms ahead, so the runnable runs after this activity is destroyed and still
        // touches its nameEditText.
        getHandler().postDelayed(restoreKeyboardRunnable, 100);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Trimming means a name made only of spaces counts as empty: it shows the toast and sends
        // nothing.
        String teamName = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(teamName)) {
            ToastUtil.showToast(TeamNameUpdateActivity.this, "群名称不能为空");
            return ;
        }

        ProgressDialogs.show(this, getString(R.string.loading), true);
        TeamFieldUpdateCallback callback = new TeamFieldUpdateCallback(this);
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Name, teamName).setCallback(callback);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Overflow is cut by setText, which runs onTextChanged again with 20 characters, and that
        // second pass updates the counter and button. Pasting 25 characters keeps the first 20 and
        // shows "20/20".
        if (s.length() > 20) {
            nameEditText.setText(s.subSequence(0, 20));
            nameEditText.setSelection(nameEditText.getText().length());
        } else {
            tipText.setText(s.length() + "/20");
            // Emptiness is tested on the untrimmed text, so spaces alone enable the button even
            // though onClick then rejects them.
            boolean isEmpty = TextUtils.isEmpty(nameEditText.getText());
            if (saveButton != null) {
                saveButton.setEnabled(!isEmpty);
                if (!isEmpty) {
                    saveButton.setTextColor(getResources().getColor(R.color.fn_green));
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
