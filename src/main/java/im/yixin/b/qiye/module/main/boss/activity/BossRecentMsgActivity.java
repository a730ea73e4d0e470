/*
 * Presents a bottom-sheet style list of recent contacts for one session type, passed through the
 * intent as a SessionTypeEnum. A BossRecentContactsFragment fills the list, and a listener opens a
 * P2P or team session when an entry is picked. animateContent slides the content panel between a
 * top margin at the screen bottom and one 54dp from the top while fading the background. The back
 * key, the cancel button and touches on the backdrop all run the collapse animation, and it calls
 * finish() once the value reaches 1.
 */
package im.yixin.b.qiye.module.main.boss.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.main.boss.fragment.BossRecentContactsFragment;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.module.recent.RecentListener;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.R;

public class BossRecentMsgActivity extends TActionBarActivity implements View.OnClickListener {
    private BossRecentContactsFragment contactsFragment;

    private SessionTypeEnum sessionType;

    /**
     * Callers must pass an Activity rather than a Context, because the window transition is
     * overridden on the caller right after starting.
     */
    public static void start(Activity activity, SessionTypeEnum type) {
        Intent intent = new Intent(activity, BossRecentMsgActivity.class);
        intent.putExtra("EXTRA_SESSION_TYPE", type);
        activity.startActivity(intent);
        // 进入和退出动画都设为none
        activity.overridePendingTransition(0, 0);
    }

    /**
     * background fades with the animation, touchView catches taps outside the panel, and
     * contentView is the panel whose top margin is animated.
     */
    private View background, touchView, contentView;
    private ViewGroup.MarginLayoutParams contentLayoutParams;
    /**
     * hiddenTopMargin places the panel just below the visible area; shownTopMargin is its resting
     * position.
     */
    private int hiddenTopMargin, shownTopMargin;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_boss_recent_msg);

        background = findView(R.id.background);
        contentView = findView(R.id.content);
        contentLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        titleView = (TextView) findView(R.id.boss_msg_title);
        findView(R.id.btn_boss_cancel).setOnClickListener(this);
        findView(R.id.btn_ignore_all).setOnClickListener(this);

        touchView = findView(R.id.bg_touch_finish);
        // Returning false leaves the event unconsumed, and the animating check keeps repeated
        // touch events from stacking collapse animations.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!animating) {
                    animateContent(false);
                }
                return false;
            }
        });
        // A missing or non-P2P extra falls through to the team title.
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("EXTRA_SESSION_TYPE");
        //根据 sessionType 的 P2P / Team 进行不同的标题展示
        titleView.setText(getString(sessionType == SessionTypeEnum.P2P ? R.string.boss_title_p2p : R.string.boss_title_team));
        // Subtracting the status bar height gives the distance to the bottom of the content area,
        // so at this margin the panel starts fully off screen.
        hiddenTopMargin = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight(this);
        shownTopMargin = ScreenUtil.dpToPx(54.0F);
        contactsFragment = new BossRecentContactsFragment();
        contactsFragment.sessionType = sessionType;
        contactsFragment.setContainerId(R.id.recent_msg_container);
        // Only onRecentUpdated does work here: it routes the contact into a P2P session or a team
        // session, based on its session type.
        contactsFragment.listener = new RecentListener() {

            @Override
            public void onRecentUpdated(RecentContact recent) {
                if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    SessionLauncher.start(BossRecentMsgActivity.this, recent.getContactId(), false);
                } else {
                    SessionLauncher.startTeam(BossRecentMsgActivity.this, recent.getContactId());
                }
            }

            @Override
            public String getRecentTitle(RecentContact recent) {
                // Returning null here and in getAttachmentSummary provides no override of the
                // title or the attachment text.
                return null;
            }

            @Override
            public void onDataChanged() {
            }

            @Override
            public String getAttachmentSummary(MsgAttachment attachment) {
                return null;
            }

            @Override
            public void onUnreadCountChanged(int unreadCount) {
            }

        };
        addFragment(contactsFragment);
        // Started right after adding the fragment, so the panel slides in from hiddenTopMargin
        // when the screen opens.
        animateContent(true);
    }


    /**
     * True while any animateContent animator is running. Only the backdrop touch listener checks
     * it; back and cancel do not.
     */
    boolean animating = false;

    /**
     * Back does not finish directly; the collapse animation finishes the activity when it
     * completes.
     */
    @Override
    public void onBackPressed() {
        animateContent(false);
    }

    /**
     * Suppresses the exit transition to match the zero transition set in start().
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_boss_cancel://退出
                animateContent(false);
                break;
            case R.id.btn_ignore_all://全部免打扰
                // Mutes every contact listed in the fragment and leaves the screen open.
                contactsFragment.ignoreAll();
                break;
        }

    }

    /**
     * expand runs the value from 1 to 0 (hidden to shown), collapse runs it from 0 to 1, and each
     * run lasts 300 ms.
     */
    final void animateContent(boolean expand) {
        ValueAnimator animator = ValueAnimator.ofFloat(expand ? new float[]{1, 0} : new float[]{0, 1});
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Float value = (Float) animation.getAnimatedValue();
                // On collapse, the frame that reaches exactly 1.0 finishes the activity instead of
                // drawing a final frame.
                if (!expand && value == 1.0f) {
                    finish();
                    return;
                }
                background.setAlpha(1 - value);
                // The margin is linear in the value; for example, with shown 150px, hidden 1800px
                // and a value of 0.5, it is 150 + 825 = 975px.
                contentLayoutParams.topMargin = shownTopMargin + (int) ((hiddenTopMargin - shownTopMargin) * value);
                contentView.setLayoutParams(contentLayoutParams);
                contentView.invalidate();
                if (expand) {
                    touchView.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Set after start() so the panel becomes visible once the first update has already placed
        // it.
        contentView.setVisibility(View.VISIBLE);
    }
}
