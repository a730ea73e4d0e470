/*
 * Renders one chat message row. inflate looks up the shared frame views, inflates the subclass
 * body layout into contentLayout and then calls bindViews. refresh binds a message in fixed steps:
 * sender portrait, team nickname, time header, send status, click wiring for selection or normal
 * mode, bubble side and background, urge tips and the read label, and it calls bindContent last.
 * Subclasses supply the body layout and the two bind hooks, and can override isAvatarHidden and
 * isBodyCentered to centre the row. Selection state lives in the batch panel's selectedUuids map,
 * keyed by message uuid and shared by every row.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.input.tip.MessageAdapter;
import im.yixin.b.qiye.module.session.input.tip.MessageBatchPanel;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.b.qiye.module.session.urge.UrgeNotifier;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息项基类
 */
public abstract class BaseMessageItem extends ItemViewHolder {

    /**
     * Team nickname colours: the first is used when activity.bossMode is set, the second
     * otherwise.
     */
    public static final int DARK_MODE_NAME_COLOR = Color.parseColor("#e5e5e5");
    public static final int DEFAULT_NAME_COLOR = Color.parseColor("#999999");
    /**
     * Set by refresh on every bind and null until the first one, which is why reload checks it.
     */
    protected IMMessage message;
    /**
     * Filled lazily from the holder's context by ensureActivity; each method here that reads it
     * calls ensureActivity first.
     */
    protected BaseMessageActivity activity;

    // basic views
    protected View rootView;
    protected TextView timeText;
    protected FrameLayout parentContent;
    protected FrameLayout contentLayout;
    protected TextView nicknameText;
    protected View alertIcon;
    protected ProgressBar progressBar;
    protected HeadImageView leftPortrait;
    protected HeadImageView rightPortrait;
    public ImageView nameIcon;
    protected LinearLayout nameLayout;
    protected TextView readText;
    protected CheckBox selectBox;
    protected View itemContentRoot;

    // 催办
    protected View urgeTipsView;
    protected TextView urgeTipsText;

    /**
     * In this class it is only read, by dispatchHelper.
     */
    protected AppStatusChecker appStatusChecker;
    /**
     * Batch panel cached by getSelectedMessages on first successful lookup; its selectedUuids map
     * holds the checked messages keyed by uuid.
     */
    protected MessageBatchPanel selectionBar;
    /**
     * Rebuilt on each normal-mode refresh and set to null in selection mode when the avatar is
     * shown.
     */
    protected View.OnLongClickListener longClickListener;

    /**
     * Bubble selector for incoming rows, with a separate drawable in boss mode; refresh applies it
     * only when the avatar is shown.
     */
    protected int getLeftBackgroundRes() {
        ensureActivity();
        if (activity.bossMode)
            return R.drawable.nim_bossmode_message_item_left_selector;
        else return R.drawable.nim_message_item_left_selector;
    }

    protected int getRightBackgroundRes() {
        ensureActivity();
        if (activity.bossMode)
            return R.drawable.nim_bossmode_message_item_right_selector;
        else return R.drawable.nim_message_item_right_selector;
    }

    /**
     * Casts the context, so these items work only inside a BaseMessageActivity; any other context
     * type throws ClassCastException here.
     */
    protected final void ensureActivity() {
        if (activity == null) {
            activity = (BaseMessageActivity) context;
        }
    }

    protected final MessageAdapter getSessionAdapter() {
        return (MessageAdapter) adapter;
    }

    /**
     * Every message item shares this frame layout; subclasses differ only in the body that inflate
     * puts into contentLayout.
     */
    @Override
    protected final int getResId() {
        return R.layout.nim_message_item;
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return getSessionAdapter();
    }

    /**
     * Only FileAttachment messages reach the NIM download call; a null or other attachment is
     * ignored. thumbOnly is passed through unchanged.
     */
    protected final void downloadAttachment(boolean thumbOnly) {
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, thumbOnly);
        }
    }

    /**
     * 内容尺寸变化（如缩略图载入）后重新布局
     */
    protected final void refreshLayout() {
        if (view != null) {
            view.requestLayout();
        }
    }

    /**
     * Requires a FrameLayout parent, or the cast throws; the gravity change is not followed by
     * setLayoutParams and shows on the next layout pass.
     */
    protected static void setLayoutGravity(View view, int gravity) {
        ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = gravity;
    }

    // a negative value keeps the current margin
    private static void setMargins(View view, int top, int left, int right) {
        // The bottom margin is always kept. Example: setMargins(v, -1, 20, -1) keeps the current
        // top and right margins and sets left to 20.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        int leftMargin = left < 0 ? layoutParams.leftMargin : left;
        int topMargin = top < 0 ? layoutParams.topMargin : top;
        int rightMargin = right < 0 ? layoutParams.rightMargin : right;
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, layoutParams.bottomMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Gives every passed view the same width and height; with no views it does nothing.
     */
    protected static void setSize(int width, int height, View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Unchecked cast to whatever type the caller assigns to, so a wrong id/type pair fails at the
     * assignment.
     */
    protected final <T extends View> T findItemView(int viewId) {
        return (T) view.findViewById(viewId);
    }

    protected final void removeContentPadding() {
        contentLayout.setPadding(0, 0, 0, 0);
    }

    protected final boolean isIncoming() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * When true, refresh hides the sender portrait, the team nickname and the select box, and
     * centres the body without a bubble background.
     */
    protected boolean isAvatarHidden() {
        return false;
    }

    @Override
    protected final void inflate() {
        // Order matters: frame views are found first, then the body is inflated, then bindViews
        // runs so subclasses can find views inside their body.
        rootView = findItemView(R.id.root);
        timeText = findItemView(R.id.message_item_time);
        leftPortrait = findItemView(R.id.message_item_portrait_left);
        rightPortrait = findItemView(R.id.message_item_portrait_right);
        alertIcon = findItemView(R.id.message_item_alert);
        progressBar = findItemView(R.id.message_item_progress);
        nicknameText = findItemView(R.id.message_item_nickname);
        contentLayout = findItemView(R.id.message_item_content);
        parentContent = findItemView(R.id.message_item_parent_content);
        nameIcon = findItemView(R.id.message_item_name_icon);
        nameLayout = findItemView(R.id.message_item_name_layout);
        readText = (TextView) findView(R.id.textViewAlreadyRead);

        urgeTipsView = findItemView(R.id.msg_urge_tips);
        urgeTipsText = findItemView(R.id.message_item_urge_tips);
        selectBox = findItemView(R.id.select_msg);
        itemContentRoot = findItemView(R.id.item_content_root);

        // Passing contentLayout as root attaches the body to it directly.
        View.inflate(view.getContext(), getBodyLayoutRes(), contentLayout);
        bindViews();
    }

    protected int getHorizontalMargin() {
        return context.getResources().getDimensionPixelSize(R.dimen.list_horizontal_margin);
    }

    @Override
    protected final void refresh(Object data) {
        rootView.setVisibility(View.VISIBLE);
        // Horizontal padding is reapplied on each bind because subclasses may override
        // getHorizontalMargin; vertical padding is kept.
        rootView.setPadding(getHorizontalMargin(), rootView.getPaddingTop(), getHorizontalMargin(), rootView.getPaddingBottom());
        this.message = (IMMessage) data;
        // The checked-change listener reads the message from this tag, so it always acts on the
        // message currently bound to this recycled row.
        selectBox.setTag(this.message);

        // layout
        HeadImageView incomingPortrait = isIncoming() ? leftPortrait : rightPortrait;
        HeadImageView outgoingPortrait = isIncoming() ? rightPortrait : leftPortrait;
        if (isAvatarHidden()) {
            incomingPortrait.setVisibility(View.GONE);
        } else {
            incomingPortrait.setVisibility(View.VISIBLE);
            // An incoming message from the user's own account gets the file-assistant icon,
            // special accounts get their fixed icon, and everyone else is loaded by account.
            if (RecentHelper.isSelfAccount(message.getFromAccount()) && isIncoming()) {
                incomingPortrait.setImageResource(SpecialContactEnum.FILE_ASSISTANT.getIcon());
            } else if (SpecialContactEnum.isSpecialAccount(message.getFromAccount())) {
                incomingPortrait.setImageResource(SpecialContactEnum.getSpecialContactByUid(message.getFromAccount()).getIcon());
            } else {
                incomingPortrait.setAccount(message.getFromAccount());
            }
        }
        outgoingPortrait.setVisibility(View.GONE);

        // 群昵称
        if (message.getSessionType() == SessionTypeEnum.Team && isIncoming()
                && !isAvatarHidden()) {
            // The nickname shows only for incoming team messages that have a visible avatar.
            ensureActivity();
            if (activity.bossMode)
                nicknameText.setTextColor(DARK_MODE_NAME_COLOR);
            else nicknameText.setTextColor(DEFAULT_NAME_COLOR);
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(TeamCache.getInstance().getDisplayName(message.getSessionId(), message.getFromAccount()));
        } else {
            nicknameText.setVisibility(View.GONE);
        }

        // 时间
        if (((MessageAdapter) adapter).hasTimeTip(message)) {
            // The adapter decides which rows carry a time header.
            timeText.setVisibility(View.VISIBLE);
            String timeString = DateUtil.formatSessionTime(message.getTime(), false);
            if (!TextUtils.isEmpty(timeString)) {
                timeText.setText(timeString);
            }
        } else {
            timeText.setVisibility(View.GONE);
        }

        // 发送状态
        MsgStatusEnum status = message.getStatus();
        // fail shows the alert icon, sending shows the spinner, and every other status hides both.
        switch (status) {
            case fail:
                progressBar.setVisibility(View.GONE);
                alertIcon.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressBar.setVisibility(View.VISIBLE);
                alertIcon.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                alertIcon.setVisibility(View.GONE);
                break;
        }

        // mode 3: messages are being selected
        if (getMode() == 3) {
            // In selection mode with a visible avatar, the bubble and portraits lose their normal
            // click and long-click handlers; click handlers are replaced below.
            if (isAvatarHidden()) {
                selectBox.setVisibility(View.GONE);
            } else {
                selectBox.setVisibility(View.VISIBLE);
                contentLayout.setOnClickListener(null);
                leftPortrait.setOnClickListener(null);
                rightPortrait.setOnClickListener(null);
                longClickListener = null;
                contentLayout.setOnLongClickListener(null);
                leftPortrait.setOnLongClickListener(null);
                rightPortrait.setOnLongClickListener(null);
            }
            // The check state comes from the shared map, so a recycled row shows the right state.
            // Any listener left from an earlier bind reads the tag set above and writes the value
            // the map already holds.
            selectBox.setChecked(getSelectedMessages().containsKey(message.getUuid()));
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        // getSelectedMessages returns the panel's own selectedUuids map, so the
                        // emptiness check below sees this update.
                        IMMessage checkedMessage = (IMMessage) compoundButton.getTag();
                        if (b)
                            getSelectedMessages().put(checkedMessage.getUuid(), checkedMessage);
                        else getSelectedMessages().remove(checkedMessage.getUuid());
                        if (selectionBar != null) {
                            MessageBatchPanel panel = selectionBar;
                            // Example: unchecking the last selected message empties the map, so
                            // delete, favor and forward are disabled with their disabled icons;
                            // checking any message enables all three again.
                            if (panel.selectedUuids.isEmpty()) {
                                panel.deleteButton.setEnabled(false);
                                panel.favorButton.setEnabled(false);
                                panel.forwardButton.setEnabled(false);
                                MessageBatchPanel.setTopDrawable(panel.deleteButton, panel.deleteDisableIcon);
                                MessageBatchPanel.setTopDrawable(panel.favorButton, panel.favorNormalIcon);
                                MessageBatchPanel.setTopDrawable(panel.forwardButton, panel.openMenuIcon);
                                return;
                            }
                            panel.deleteButton.setEnabled(true);
                            panel.favorButton.setEnabled(true);
                            panel.forwardButton.setEnabled(true);
                            MessageBatchPanel.setTopDrawable(panel.deleteButton, panel.deleteNormalIcon);
                            MessageBatchPanel.setTopDrawable(panel.favorButton, panel.favorEnableIcon);
                            MessageBatchPanel.setTopDrawable(panel.forwardButton, panel.openMenuEnableIcon);
                        }
                    } catch (Exception e) {
                        // Errors are logged and swallowed so a failed selection update does not
                        // end the click handling.
                        e.printStackTrace();
                    }
                }
            });
            // A tap anywhere on the row calls performClick on the box, which toggles it and fires
            // the listener above.
            View.OnClickListener itemCheckListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    selectBox.performClick();
                }
            };
            itemContentRoot.setOnClickListener(itemCheckListener);
            leftPortrait.setOnClickListener(itemCheckListener);
            rightPortrait.setOnClickListener(itemCheckListener);
            contentLayout.setOnClickListener(itemCheckListener);
            alertIcon.setOnClickListener(itemCheckListener);
            contentLayout.setOnLongClickListener(null);
        } else {
            // Normal mode: the select box is hidden and clicks go to the adapter and session
            // listeners.
            selectBox.setVisibility(View.GONE);
            itemContentRoot.setClickable(false);

            if (getSessionAdapter().listener != null) {
                // A tap on the alert icon goes to the adapter listener's onMessageClick.
                alertIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSessionAdapter().listener.onMessageClick(message);
                    }
                });

            }
            // A bubble tap goes to the onContentClick hook, which does nothing by default.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick();
                }
            });

            // portrait listener
            if (NimKit.getSessionListener() != null) {
                // The nickname and both portraits share one handler that reports an avatar click
                // for this message.
                View.OnClickListener avatarClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimKit.getSessionListener().onAvatarClick(context, message);
                    }
                };
                nicknameText.setOnClickListener(avatarClickListener);
                leftPortrait.setOnClickListener(avatarClickListener);
                rightPortrait.setOnClickListener(avatarClickListener);
            }

            // long clicks
            longClickListener = new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    // The long press is consumed only for non-centred bodies when an adapter
                    // listener exists; returning false lets the event fall through.
                    if (!isBodyCentered() && getSessionAdapter().listener != null) {
                        getSessionAdapter().listener.onMessageLongClick(contentLayout, message);
                        return true;
                    }
                    return false;
                }
            };
            contentLayout.setOnLongClickListener(longClickListener);

            if (NimKit.getSessionListener() != null) {
                // A long press on a portrait calls onMentionClick and always consumes the event.
                View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NimKit.getSessionListener().onMentionClick(context, message);
                        return true;
                    }
                };
                leftPortrait.setOnLongClickListener(avatarLongClickListener);
                rightPortrait.setOnLongClickListener(avatarLongClickListener);
            }
        }

        LinearLayout content = view.findViewById(R.id.message_item_body);
        // parentContent goes to index 0 of message_item_body for incoming rows and index 3 for
        // outgoing ones. It is moved only when it is not already there.
        int index = isIncoming() ? 0 : 3;
        if (content.getChildAt(index) != parentContent) {
            content.removeView(parentContent);
            content.addView(parentContent, index);
        }
        // Hidden-avatar rows are centred and get no bubble background here; incoming rows go left
        // with the left bubble, outgoing rows go right with the right bubble.
        if (isAvatarHidden()) {
            setLayoutGravity(content, Gravity.CENTER);
        } else if (isIncoming()) {
            setLayoutGravity(content, Gravity.LEFT);
            contentLayout.setBackgroundResource(getLeftBackgroundRes());
        } else {
            setLayoutGravity(content, Gravity.RIGHT);
            contentLayout.setBackgroundResource(getRightBackgroundRes());
        }

        // 催办拓展
        if (UrgeNotifier.isUrgeMessage(message)) {
            urgeTipsView.setVisibility(View.VISIBLE);
            // Incoming: tips on the right, content margins top 15, left 0, right 15. Outgoing rows
            // mirror this with left 15 and right 0.
            if (isIncoming()) {
                setLayoutGravity(urgeTipsView, Gravity.RIGHT);
                setMargins(contentLayout, 15, 0, 15);
            } else {
                setLayoutGravity(urgeTipsView, Gravity.LEFT);
                setMargins(contentLayout, 15, 15, 0);
            }

            urgeTipsText.setVisibility(View.VISIBLE);
            // Incoming text names the sender by team display name; outgoing text is fixed.
            String text = message.getDirect() == MsgDirectionEnum.In ?
                    TeamCache.getInstance().getDisplayName(message.getSessionId(), message.getFromAccount()) + "向您发起了催办"
                    : "您发起了催办，等待对方进入会话";
            urgeTipsText.setText(text);
        } else {
            // Margins are reset to zero so a recycled row that showed an urge message loses the
            // extra spacing.
            setMargins(contentLayout, 0, 0, 0);
            urgeTipsView.setVisibility(View.GONE);
            urgeTipsText.setVisibility(View.GONE);
        }

        // The read label shows only on the message whose uuid equals the adapter's
        // lastReadMessageUuid. An empty lastReadMessageUuid shows it on none.
        if (!TextUtils.isEmpty(((MessageAdapter) adapter).lastReadMessageUuid)
                && message.getUuid().equals(((MessageAdapter) adapter).lastReadMessageUuid)) {
            readText.setVisibility(View.VISIBLE);
        } else {
            readText.setVisibility(View.GONE);
        }

        // bindContent runs last, so a subclass can override the visibility and background set
        // above.
        bindContent();
    }

    /**
     * When true, a long press on the bubble does not reach the adapter's message menu.
     */
    protected boolean isBodyCentered() {
        return false;
    }

    /**
     * Returns the message view's mode, or 1 when the fragment or message view is missing; refresh
     * treats 3 as selection mode and anything else as normal.
     */
    protected final int getMode() {
        ensureActivity();
        return activity.fragment != null && activity.fragment.getMessageView() != null ?
                activity.fragment.getMessageView().mode : 1;
    }

    /**
     * Looks up the batch panel once and caches it, logging any lookup error. Without a panel each
     * call returns a new empty map, so every message reads as unselected.
     */
    private Map<String, IMMessage> getSelectedMessages() {
        try {
            if (selectionBar == null) {
                ensureActivity();
                selectionBar = activity.fragment.getMessageView().batchPanel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectionBar != null) return selectionBar.selectedUuids;
        return new HashMap<>();
    }

    protected void onContentClick() {

    }

    /**
     * Rebinds the current message through refresh; before the first bind it does nothing.
     */
    public final void reload() {
        if (message != null) refresh(message);
    }

    /**
     * Inflated into contentLayout once per holder, inside inflate.
     */
    protected abstract int getBodyLayoutRes();

    /**
     * Called once, right after the body is inflated, to look up body views.
     */
    protected abstract void bindViews();

    /**
     * Called at the end of every refresh, after the shared frame is bound.
     */
    protected abstract void bindContent();

    /**
     * Does nothing when no appStatusChecker is set.
     */
    public final void dispatchHelper() {
        if (appStatusChecker != null) appStatusChecker.refreshAppStatus();
    }
}
