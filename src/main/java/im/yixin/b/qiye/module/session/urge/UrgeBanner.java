/*
 * Shows an in-window banner for the urge that UrgeManager currently holds, attached straight to
 * the activity's decor view just below the status bar. show() first checks that an urge is active
 * and not suppressed. When the host is the foreground P2P chat, it acknowledges the urge instead
 * of showing anything. Otherwise it inflates or reuses the banner view, wires the tap, ignore and
 * swipe handlers, fills the text through refresh(), and optionally slides the banner in. refresh()
 * re-reads sessionId, currentMessage and remainingTime from the singleton on each call. dismiss()
 * detaches the view and clears it, so the next show() inflates a fresh one.
 */
package im.yixin.b.qiye.module.session.urge;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.b.qiye.common.ui.views.SwipeHRelativeLayout;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.qiye.R;

import java.util.List;

public final class UrgeBanner {
    /**
     * Banner root attached to the decor view. It is null until show() inflates it and again after
     * dismiss(); refresh() and dismiss() treat null as "not showing".
     */
    public View view;
    private SwipeHRelativeLayout swipeLayout;
    private HeadImageView headIcon;
    private TextView contentText;
    private TextView countDownText;
    private View ignorePanel;
    public Activity activity;
    private View contentPanel;

    private UrgeBanner(Activity activityWithMessageList) {
        this.activity = activityWithMessageList;
    }

    public static UrgeBanner create(Activity activityWithMessageList) {
        return new UrgeBanner(activityWithMessageList);
    }

    /**
     * Sets the avatar, the "name:preview" text and the countdown from UrgeManager. It does nothing
     * before show() has inflated the view or when no urge is active. Each child view is checked
     * because the fields stay null until show() looks them up.
     */
    public final void refresh() {
        if (view != null && UrgeManager.getInstance().hasActiveUrge()) {

            if (headIcon != null) {
                headIcon.loadAvatar(UrgeManager.getInstance().sessionId);
            }
            if (contentText != null) {
                String name = DisplayNameHelper.getDisplayName(UrgeManager.getInstance().sessionId, SessionTypeEnum.P2P);
                contentText.setText(name + ":" + getMessagePreview(UrgeManager.getInstance().currentMessage));
            }
            if (countDownText != null) {
                // remainingTime is in milliseconds. Whole seconds minus one are shown: 12000 ms
                // gives 11, and 900 ms gives 0 - 1 = -1, which is clamped to 0 for display.
                int remaining = (int) (UrgeManager.getInstance().remainingTime / 1000) - 1;
                countDownText.setText(activity.getString(R.string.urge_count_down, remaining < 0 ? 0 : String.valueOf(remaining)));
            }
        }
    }

    /**
     * Hides the banner and removes it from the decor, then nulls view so refresh() becomes a no-op
     * and the next show() inflates again. The child-view fields keep pointing at the old views
     * until show() reassigns them.
     */
    public final void dismiss() {
        if (view == null || activity == null) {
            return;
        }
        view.setVisibility(View.GONE);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(view);
        decor.invalidate();
        view = null;
    }

    /**
     * shouldAnimate only controls the slide-in. Any exception during inflation, layout or wiring
     * is printed, and the banner is left in whatever state it reached.
     */
    public final void show(final boolean shouldAnimate) {
        // Nothing is shown without an active urge, or when shouldSuppress reports that the urged
        // session is muted or that urge or notification settings are off.
        if (activity == null || !UrgeManager.getInstance().hasActiveUrge() || UrgeManager.getInstance().shouldSuppress(UrgeManager.getInstance().sessionId)) {
            return;
        }

        if (activity instanceof P2PMessageActivity) { // 单聊会话
            P2PMessageActivity messageActivity = (P2PMessageActivity) this.activity;
            List<Activity> activities = ActivityStack.InstanceHolder.instance.getActivities();
            // Only when this chat is top of the activity stack and resumed is the urge treated as
            // seen. acknowledge() returns true and stops the urge only if the chat's account is
            // the urged session. On false, the code falls through and the banner is shown.
            if (activities.size() > 0 && activities.get(activities.size() - 1) == messageActivity && messageActivity.resumed) {
                boolean result = UrgeManager.getInstance().acknowledge(messageActivity.account, true);
                if (result) {
                    return;
                }
            }
        }

        try {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.view_urge_notification, decor, false);
            }

            // Removing before adding keeps a reused view from being added while it already has a
            // parent, which addView rejects. It also puts the banner last among the decor's
            // children, so it draws on top.
            decor.removeView(view);
            decor.addView(view);

            view.setVisibility(View.VISIBLE);

            view.findViewById(R.id.urge_panel).setVisibility(View.VISIBLE);
            int margin = ScreenUtil.dpToPx(18.0F);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            int statusBarHeight = 0;
            // The top margin is the platform's status_bar_height dimension when that resource
            // exists and 0 otherwise; the sides and bottom get 18dp.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            layoutParams.setMargins(margin, statusBarHeight, margin, margin);
            view.setLayoutParams(layoutParams);

            if (!UrgeManager.getInstance().hasActiveUrge() || view == null) {
                return;
            }

            // Lookups repeat on every show() because the view may have been freshly inflated after
            // a dismiss().
            swipeLayout = (SwipeHRelativeLayout) view.findViewById(R.id.urge_panel);
            headIcon = (HeadImageView) view.findViewById(R.id.urge_head_icon);
            contentText = (TextView) view.findViewById(R.id.urge_content);
            countDownText = (TextView) view.findViewById(R.id.count_down_text);
            ignorePanel = view.findViewById(R.id.ignore_pannel);
            contentPanel = view.findViewById(R.id.content_panel);

            if (contentPanel != null) {
                contentPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the content opens the urged P2P session, except on the
                        // audio/video call screen, where the tap is ignored.
                        if (activity instanceof AVChatActivity) {
                            return;
                        }
                        SessionLauncher.start(activity, UrgeManager.getInstance().sessionId, false);
                    }
                });
            }

            if (ignorePanel != null) {
                ignorePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // URGE_IGNORE_TIMES counts ignore taps. Only at count 0 does a dialog
                        // appear, and dismissal waits for its button; later taps dismiss at once.
                        // The count is incremented either way, even if the dialog is never
                        // confirmed.
                        long hasClickTimes = FNPreferences.URGE_IGNORE_TIMES.getLong(0);
                        if (hasClickTimes == 0) {
                            MessageDialogs.showMessageDialog(activity, "提示", "忽略后，对方不会收到有关您忽略的提示。\n若您不想被催办打扰，您可在“设置-通用”中关闭该提醒", activity.getString(R.string.i_know), false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dismiss();
                                    // stopUrge(false) ends the countdown and sound but keeps the
                                    // session's UrgeRecord, unlike an acknowledgement.
                                    UrgeManager.getInstance().stopUrge(false);
                                }
                            });
                        } else {
                            dismiss();
                            UrgeManager.getInstance().stopUrge(false);
                        }
                        FNPreferences.URGE_IGNORE_TIMES.put(hasClickTimes + 1);
                    }
                });
            }

            if (swipeLayout != null) {
                // Swiping the panel away ends the urge like ignoring does, but with no dialog and
                // no count.
                swipeLayout.listener = new SwipeHRelativeLayout.SwipeListener() {
                    @Override
                    public void onSwiped() {
                        // 关闭
                        dismiss();
                        UrgeManager.getInstance().stopUrge(false);
                    }
                };
            }

            // Called after the lookups so refresh() writes into the current child views.
            refresh();

            if (shouldAnimate && swipeLayout != null && UrgeManager.getInstance().hasActiveUrge()) {
                // fade in while sliding down from above
                AnimationSet set = new AnimationSet(true);
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                // Y moves from -1 to 0 of the panel's own height, so it starts fully above its
                // resting place. The shared 250 ms duration makes the fade and the slide run
                // together.
                TranslateAnimation transform = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                set.addAnimation(alpha);
                set.addAnimation(transform);
                set.setDuration(250);
                swipeLayout.startAnimation(set);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one-line preview text. Text returns the body, and image and audio return fixed tags.
     * A file returns its display name, or a tag when the name is blank. Other types return a tag
     * for link shares or merged chat records. Null, a link share without urlShare, and anything
     * unrecognised give "".
     */
    private String getMessagePreview(IMMessage message) {
        if (message == null) {
            return "";
        }

        switch (message.getMsgType()) {
            case text:
                return message.getContent();
            case image:
                return "[图片]";
            case audio:
                return "[语音]";
            case file:
                FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                return TextUtils.isEmpty(fileAttachment.getDisplayName()) ? "[文件]" : fileAttachment.getDisplayName();
            default:
                if (message.getAttachment() instanceof UrlShareMessage) {
                    UrlShareMessage urlShareMessage = (UrlShareMessage) message.getAttachment();
                    if (urlShareMessage.urlShare != null) {
                        return "[链接分享]" + urlShareMessage.urlShare.getTitle();
                    }
                }
                if (message.getAttachment() instanceof MergeMsgsMessage) {
                    return "[聊天记录]";
                }
                return "";
        }
    }
}
