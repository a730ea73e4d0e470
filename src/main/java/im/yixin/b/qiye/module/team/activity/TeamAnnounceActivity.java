/*
 * Shows a team's latest announcement and lets managers and owners edit and publish a new one.
 * onCreate takes the TeamMember from the intent and looks up the team in TeamCache. It parses the
 * team's announcement text with AnnouncementParser, then fills the view or shows the empty tip.
 * The editing flag, switched by setEditMode, decides whether the action-bar button publishes
 * through TeamOperations.updateTeamAnnounce or opens the editor. afterTextChanged caps input at
 * 300 characters, and a remote with the checked action and a true payload opens the team's
 * session.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ClipboardHelper;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.TeamSnapshot;
import im.yixin.b.qiye.module.team.helper.AnnouncementParser;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.qiye.R;

public class TeamAnnounceActivity extends TActionBarActivity implements TextWatcher,
		View.OnClickListener {

	/**
	 * The member is passed as a Serializable extra; its tid and type drive every lookup and
	 * permission check on this screen.
	 */
	public static void start(Context context, TeamMember member) {
		Intent intent = new Intent();
		intent.setClass(context, TeamAnnounceActivity.class);
		intent.putExtra("EXTRA_TEAM_MEMBER", member);
		context.startActivity(intent);
	}

	private View announceContainer;

	private TextView timeText;

	private TextView nameText;

	private TextView announceText;

	private EditText contentEdit;

	private boolean editing = false;

	private View editContent;

	private View showContent;

	private TextView publishButton;

	private TeamMember member;

	/**
	 * Holds the parsed announcement; null or empty content means nothing is shown, and a member
	 * who can manage then starts in edit mode.
	 */
	TeamSnapshot announcement;

	private String announcementText;

	private TextView emptyTip;

	private TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_announce);

		member = (TeamMember) getIntent().getSerializableExtra("EXTRA_TEAM_MEMBER");

		announceText = (TextView) findView(R.id.tv_announce);
		timeText = (TextView) findView(R.id.tv_time);
		nameText = (TextView) findView(R.id.tv_name);
		announceContainer = findView(R.id.announce_container);
		emptyTip = (TextView) findView(R.id.none_tip);
		tipText = (TextView) findView(R.id.tv_tip);
		editContent = findView(R.id.edit_content);
		showContent = findView(R.id.show_content);
		contentEdit = (EditText) findView(R.id.et_announce);
		contentEdit.addTextChangedListener(this);
		// The tip is shown only to members whose type is neither Manager nor Owner.
		tipText.setVisibility(canManage() ? View.GONE : View.VISIBLE);
		announceText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardHelper.copyToClipboard(TeamAnnounceActivity.this, announcement.content);
				ToastUtil.showToast(TeamAnnounceActivity.this, getString(R.string.team_announce_copy));
				// Returning false leaves the long click unconsumed after the copy and toast.
				return false;
			}
		});

		Team team = TeamCache.getInstance().getTeam(member.getTid());
		announcementText = team.getAnnouncement();
		// The latest announcement is parsed from the team's current announcement text in the
		// cache.
		announcement = AnnouncementParser.getLatestAnnouncement(member.getTid(), team.getAnnouncement());

		if (announcement != null && !TextUtils.isEmpty(announcement.content)) {
			announceContainer.setVisibility(View.VISIBLE);
			emptyTip.setVisibility(View.GONE);
			announceText.setText(LinkSpans.linkifyLinks(this, announcement.content));
			nameText.setText(TeamCache.getInstance().getDisplayName(member.getTid(), announcement.creatorAccount));
			// time is multiplied by 1000 before formatting, so it is treated as seconds; for
			// example, a time of 60 becomes 60000 ms.
			timeText.setText(DateUtil.formatDateTime(announcement.time * 1000L));
		} else {
			announceContainer.setVisibility(View.GONE);
			emptyTip.setVisibility(View.VISIBLE);
		}

		publishButton = (TextView) ActionBarHelper.addCustomActionBarView(this,
				R.layout
						.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
		publishButton.setOnClickListener(this);
		publishButton.setVisibility(canManage() ? View.VISIBLE : View.GONE);

		// Editing starts on its own only when the member can manage and there is no announcement
		// content; otherwise the current text is shown.
		setEditMode(canManage() && ((announcement == null || TextUtils.isEmpty(announcement.content))));
	}

	private boolean canManage() {
		return (member.getType() == TeamMemberType.Manager) || (member.getType() == TeamMemberType.Owner);
	}

	/**
	 * The flag belongs to this instance of the activity. onClick reads
	 * it to choose between publishing and entering edit mode.
	 */
	private void setEditMode(boolean editing) {
		this.editing = editing;
		editContent.setVisibility(editing ? View.VISIBLE : View.GONE);
		showContent.setVisibility(editing ? View.GONE : View.VISIBLE);
		// The button label switches between publish and edit to match what onClick will do next.
		publishButton.setText(editing ? R.string.team_info_publish : R.string.team_info_edit);

		if (editing) {
			showKeyboardDelayed(contentEdit);
			if (announcement != null) {
				// Prefills the editor with the current announcement and places the cursor after
				// its last character.
				contentEdit.setText(announcement.content);
				contentEdit.setSelection(contentEdit.getText().length());
			}
		} else {
			// The keyboard is hidden after a 100 ms delay through the shared hideKeyboardTask.
			getHandler().postDelayed(hideKeyboardTask, 100);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Pressing the home button queues the keyboard hide before the default handling runs.
			getHandler().post(hideKeyboardTask);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onReceiveRemote(Remote remote) {
		if (remote.action == 10008 && (Boolean) remote.getObject()) {
			SessionLauncher.startTeam(this, member.getTid());
		}
	}

	@Override
	public void onClick(View v) {
		if (editing) {
			String content = contentEdit.getText().toString();
			// Publishing does not leave edit mode here, and the content is sent exactly as typed,
			// including an empty string.
			TeamOperations.updateTeamAnnounce(this, member.getTid(), content);
		} else {
			setEditMode(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Worked case: text that reaches 350 characters keeps its first 300, and the cursor moves
		// to the end. The setText call fires afterTextChanged again, but at 300 characters the
		// check fails, so it does not loop.
		if (!TextUtils.isEmpty(s) && s.length() > 300) {
			contentEdit.setText(s.subSequence(0, 300));
			contentEdit.setSelection(300);
		}

	}

	Runnable hideKeyboardTask = new Runnable() {

		@Override
		public void run() {
			// Focus is moved to the editor before showKeyboard(false) is called.
			contentEdit.requestFocus();
			showKeyboard(false);
		}
	};
}
