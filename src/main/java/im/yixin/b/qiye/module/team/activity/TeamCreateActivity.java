/*
 * Collects a team name and creates an advanced team with the member ids handed to start(). The
 * name field caps input at 20 characters and enables the enter button only while text is present.
 * A click validates the trimmed name, shows a progress dialog and sends a createTeam request
 * through the NIM TeamService. The result comes back through onReceiveRemote, which closes the
 * dialog, opens the new team's session and finishes this screen.
 */
package im.yixin.b.qiye.module.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.helper.CreateTeamCallback;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建群
 */
public class TeamCreateActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {
    private ClearableEditText nameEdit;
    private View enterButton;

    /**
     * Null when the intent carried no "EXTRA_DATAS" list; passed unchanged to createTeam as the
     * initial members.
     */
    private ArrayList<String> memberIds;

    /**
     * Puts the ids under "EXTRA_DATAS", which onCreate reads back into memberIds. Both keys must
     * match.
     */
    public static void start(Activity context, ArrayList<String> ids) {
        Intent intent = new Intent(context, TeamCreateActivity.class);
        intent.putStringArrayListExtra("EXTRA_DATAS", ids);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_team);

        nameEdit = (ClearableEditText) findView(R.id.et_name);
        nameEdit.addTextChangedListener(this);
        nameEdit.hideClearIcon();
        enterButton = findView(R.id.btn_enter);
        enterButton.setOnClickListener(this);

        final View rootContent = findViewById(R.id.scroll_content);
        // A one-element array so the anonymous listener can update the tallest height seen, since
        // a captured local must stay effectively final.
        final int[] maxContentHeight = new int[1];
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (maxContentHeight[0] < rootContent.getHeight()) {
                    maxContentHeight[0] = rootContent.getHeight();
                }

                // A layout shorter than the tallest one seen brings focus to the name field and
                // asks for the soft keyboard. For example, heights of 1200 and then 800 leave the
                // maximum at 1200, and 800 < 1200 triggers the request.
                if (rootContent.getHeight() < maxContentHeight[0]) {
                    nameEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        memberIds = getIntent().getStringArrayListExtra("EXTRA_DATAS");
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Only action 10012 is handled, and its object is cast to Team. A null team still
        // dismisses the dialog, but the activity stays open.
        if (r.action == 10012) {
            ProgressDialogs.dismiss();
            Team team = (Team) r.getObject();
            if (team != null) {
                SessionLauncher.startTeam(this, team.getId());
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The trim means a name of only spaces is rejected with a toast, and no request is sent.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, "群名称不能为空");
        } else {
            // The progress dialog stays up until onReceiveRemote dismisses it on action 10012.
            ProgressDialogs.show(this, getString(R.string.loading), true);
            String name = nameEdit.getText().toString().trim();
            HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
            // The team needs no join verification, every member may invite, and invitees join
            // without approval.
            fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
            fields.put(TeamFieldEnum.Name, name);
            fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
            fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
            NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", memberIds)
                    .setCallback(new CreateTeamCallback(this));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            enterButton.setEnabled(false);
        } else {
            // Over-long input is cut to the first 20 characters and the cursor is put at the end.
            // setText fires onTextChanged again: pasting 25 characters leads to a second call with
            // length 20, which skips the cut and enables the button.
            if (s.length() > 20) {
                nameEdit.setText(s.subSequence(0, 20));
                nameEdit.setSelection(20);
            }

            enterButton.setEnabled(true);
        }
    }

    /**
     * Both methods are required by TextWatcher; all the work happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
