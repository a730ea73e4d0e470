/*
 * Runs the message list's multi-select mode: it keeps the selected message uuids, inflates a
 * bottom bar with forward, favor and delete buttons, and checks the selection before acting on it.
 * Forwarding first fills selectedMessages and opens the contact selector with request code 1007
 * (one message at a time) or 1008 (merged). onActivityResult then reads that same list to send, so
 * the list must stay unchanged between the two steps. Deletion runs in a DeleteTask off the main
 * thread. Each finished path calls exitBatchMode, which resets the mode to 1 and shows the input
 * bottom layout again.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog.ItemClickCallback;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs.ConfirmCallback;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.qiye.module.session.helper.MergeMsgUtils;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.module.session.input.grid.InputPanel;
import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/* 多选模式 */
public final class MessageBatchPanel implements View.OnClickListener{
    /* 多选面板 */
    ViewStub batchStub;

    /* 选中的消息 */
    public Map<String, IMMessage> selectedUuids = new ConcurrentHashMap<>();
    /**
     * Messages taken for the forward in progress. forwardMessage and mergeForward fill it, and
     * onActivityResult and sendCustomMessage read it. It may be swapped for a new list instead of
     * refilled, so keep no other reference to it.
     */
    private List<IMMessage> selectedMessages = new ArrayList<>(4);

    /* 转发 */
    public TextView forwardButton;

    /* 收藏 */
    public TextView favorButton;

    /* 删除 */
    public TextView deleteButton;

    /**
     * Holds at most one deletion at a time. A new confirmed delete cancels the previous task
     * before it starts its own.
     */
    DeleteTask deleteTask;

    /**
     * Null until the stub inflates. exitBatchMode uses that null to skip hiding.
     */
    View panelView;

    /**
     * Supplies the mode flag, the displayed messages list, rootView and sessionContext that this
     * panel reads and changes.
     */
    MessageView sessionPanel;

    /**
     * Looked up lazily in updatePanelVisibility and kept after the first successful lookup.
     */
    private InputPanel chatPanel;

    // Icon
    public Drawable openMenuIcon;
    public Drawable favorNormalIcon;
    public Drawable deleteNormalIcon;
    public Drawable openMenuEnableIcon;
    public Drawable favorEnableIcon;
    public Drawable deleteDisableIcon;

    /**
     * The button fields stay null until the stub inflates. The drawables are loaded at once from
     * the activity's resources.
     */
    public MessageBatchPanel(final MessageView sessionPanel) {
        this.sessionPanel = sessionPanel;
        this.batchStub = (ViewStub) this.sessionPanel.rootView.findViewById(R.id.batch_select_panel);
        // Inflation is the only place the buttons are found and bound, so onClick only ever sees
        // these three ids.
        this.batchStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                if (inflated != null) {
                    panelView = inflated;
                    forwardButton = (TextView) inflated.findViewById(R.id.btn_forward);
                    favorButton = (TextView) inflated.findViewById(R.id.btn_favor);
                    deleteButton = (TextView) inflated.findViewById(R.id.btn_delete);
                    forwardButton.setOnClickListener(MessageBatchPanel.this);
                    favorButton.setOnClickListener(MessageBatchPanel.this);
                    deleteButton.setOnClickListener(MessageBatchPanel.this);
                }
            }
        });

        Activity activity = this.sessionPanel.sessionContext.activity;
        this.openMenuIcon = activity.getResources().getDrawable(R.drawable.menu_open);
        this.favorNormalIcon = activity.getResources().getDrawable(R.drawable.add_favor_normal);
        this.deleteNormalIcon = activity.getResources().getDrawable(R.drawable.footer_menu_delete_normal);

        this.openMenuEnableIcon = activity.getResources().getDrawable(R.drawable.menu_open_enable);
        this.favorEnableIcon = activity.getResources().getDrawable(R.drawable.add_favor_enable);
        this.deleteDisableIcon = activity.getResources().getDrawable(R.drawable.footer_menu_delete_disable);
    }

    // 模式 3 为多选模式
    public final boolean isBatchMode() {
        // Mode 3 means multi-select. exitBatchMode writes 1 to leave it.
        return this.sessionPanel.mode == 3;
    }

    /**
     * 选中的消息已收藏：退出多选
     */
    public final void onFavored() {
        // Goes through exitBatchMode so the selection, mode and bottom bar reset in one place.
        exitBatchMode();
    }

    // 退出多选，恢复到模式 1
    public final void exitBatchMode() {
        // Clearing first means getSelectedMessages returns an empty list from here on.
        this.selectedUuids.clear();
        this.sessionPanel.mode = 1;
        this.sessionPanel.refreshItems();
        // When the bar never inflated, this returns early and leaves the input bottom layout
        // untouched.
        if (this.panelView == null) {
            return;
        }
        this.panelView.setVisibility(View.GONE);
        updatePanelVisibility(true);
    }

    /**
     * true shows the input panel's bottom layout. false hides it and asks the panel to hide its
     * sub-panels after a delay. The panel is found only when the activity is a BaseMessageActivity
     * with a fragment; otherwise nothing happens.
     */
    final void updatePanelVisibility(boolean visible) {
        if (this.chatPanel == null && this.sessionPanel.sessionContext != null && this.sessionPanel.sessionContext.activity instanceof BaseMessageActivity) {
            BaseMessageActivity activity = (BaseMessageActivity) this.sessionPanel.sessionContext.activity;
            if (activity.fragment != null) {
                this.chatPanel = activity.fragment.getMessageLayout();
            }
        }

        if (this.chatPanel != null) {
            this.chatPanel.getBottomLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                this.chatPanel.hidePanelsDelayed(true);
            }
        }
    }

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forward:
                // 转发消息
                final Context context = this.sessionPanel.sessionContext.activity;
                // Offers two choices. forwardMessage(null) forwards the whole selection one
                // message at a time, and mergeForward sends it as one merged record.
                final ListDialog dialog = new ListDialog(context);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                dialog.addItem(context.getString(R.string.forward_single), new ItemClickCallback() {

                    @Override
                    public void onClick() {
                        forwardMessage(null);
                    }
                });

                dialog.addItem(context.getString(R.string.forward_merge), new ItemClickCallback() {
                    @Override
                    public void onClick() {
                        mergeForward();
                    }
                });

                dialog.show();
                break;
            case R.id.btn_favor:
                // 添加收藏
                List<IMMessage> list = getSelectedMessages();
                int favorCheck = 1;
                if (!ListUtils.isEmpty(list)) {
                    for (IMMessage message : list) {
                        if (message == null) {
                            continue;
                        }
                        if (FileUtil.isFileExpired(message) || FileUtil.hasExpiredMergedFile(message) || MessageHelper.isLocationAttachment(message.getAttachment()) || !MessageHelper.canDisplay(message)) {
                            favorCheck = -1;
                            break;
                        }
                        if (!MessageHelper.isSentStatus(message.getStatus())) {
                            favorCheck = -2;
                            break;
                        }
                    }
                }
                final Activity activity = this.sessionPanel.sessionContext.activity;
                if (favorCheck == 1) {
                    FavorHelper.addFavor(activity, list);
                    return;
                } else {
                    // -2 shows the unsent-message text. -1 shows the resource hint filled with
                    // "收藏".
                    MessageDialogs.showInfoDialog(activity,
                            ((favorCheck != -1) ? "选择的消息中，未发送成功的消息不能收藏" : activity.getString(R.string.choose_forward_failed_hint, "收藏")),
                            "知道了").show();
                    return;
                }
            case R.id.btn_delete:
                // 删除所选消息: the shown messages themselves, as getSelectedMessages puts copies in
                // place of replies.
                final List<IMMessage> toDelete = new ArrayList<>();
                // Only messages still in the displayed list are collected. Selected uuids with no
                // shown message are ignored.
                for (IMMessage shown : this.sessionPanel.messages) {
                    if (this.selectedUuids.containsKey(shown.getUuid())) {
                        toDelete.add(shown);
                    }
                }
                // When nothing selected is on screen, it just leaves batch mode and asks for no
                // confirmation.
                if (ListUtils.isEmpty(toDelete)) {
                    exitBatchMode();
                    return;
                }
                MessageDialogs.showOkCancelDialog(this.sessionPanel.sessionContext.activity, null, "删除所选内容？",
                        "删除", "取消", false, new ConfirmCallback() {
                            @Override
                            public void doOkAction() {
                                // The cancelled task's onCancelled still removes what it already
                                // deleted and exits batch mode.
                                if (deleteTask != null) {
                                    deleteTask.cancel(true);
                                }
                                deleteTask = new DeleteTask();
                                deleteTask.execute(toDelete);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
                break;
        }
    }

    // 逐条转发消息
    protected final void forwardMessage(IMMessage item) {
        // Clears the old list. It then either holds just the given item or is replaced by a fresh
        // list from getSelectedMessages.
        this.selectedMessages.clear();
        if (item != null) {
            this.selectedMessages.add(item);
        } else {
            this.selectedMessages = getSelectedMessages();
        }
        Activity activity = sessionPanel.sessionContext.activity;

        boolean hasExpired = false;
        // One expired file anywhere in the selection blocks the whole forward with failure dialog
        // type 1.
        for (IMMessage message : this.selectedMessages) {
            if (FileUtil.isFileExpired(message)) {
                // 文件过期，不能转发
                hasExpired = true;
                break;
            }
        }

        if (hasExpired) {
            MessageDialogs.showForwardFailedDialog(activity, 1, null);
            return;
        }

        boolean forwardable = true;
        // Null entries pass this check. Any message that cannot be forwarded, or that holds an
        // expired merged file, stops the forward.
        for (IMMessage imMessage : this.selectedMessages) {
            if (imMessage != null && (!MessageForwardHelper.isForwardable(imMessage) || FileUtil.hasExpiredMergedFile(imMessage))) {
                forwardable = false;
                break;
            }
        }

        if (forwardable) {
            // Request code 1007 sends the result to per-message forwarding in onActivityResult.
            ContactSelectActivity.startForResult(activity, SelectorConfigs.forwardConfig(this.selectedMessages), 1007);
        } else {
            MessageDialogs.showInfoDialog(activity, activity.getString(R.string.choose_forward_failed_hint, "转发"), "知道了").show();
        }
    }

    // 多条消息合并转发
    protected final void mergeForward() {
        final List<IMMessage> list = getSelectedMessages();
        // A single selection skips the merge rules and goes through the per-message path with its
        // own checks.
        if (!ListUtils.isEmpty(list) && list.size() == 1) {
            forwardMessage(list.get(0));
            return;
        }
        this.selectedMessages.clear();
        // This builds a second new list. Selected reply messages become new text copies again, not
        // the ones in the list above.
        this.selectedMessages = getSelectedMessages();

        // The result is 1 for ok, -5 for an unsent message, -4 for a merged chat record and -1 for
        // any other type, and the first failing message decides. Text, image, file, non-TIFF emoji
        // and URL share pass. A sent location message with no expired file fails both tests and
        // gets -1. Null entries are skipped.
        int result = 1;
        for (IMMessage imMessage : this.selectedMessages) {
            if (imMessage != null) {
                if (!MessageHelper.isSentStatus(imMessage.getStatus())) {
                    // 消息未发送成功, 不能转发
                    result = -5;
                    break;
                }

                // A message with an expired file or expired merged file skips the type tests and
                // falls through to -1.
                if (!FileUtil.isFileExpired(imMessage) && !FileUtil.hasExpiredMergedFile(imMessage)) {
                    boolean isForwardable = false;
                    MsgTypeEnum msgType = imMessage.getMsgType();
                    if (msgType == MsgTypeEnum.text || msgType == MsgTypeEnum.image || msgType == MsgTypeEnum.file || (msgType == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof EmojiMessage) && !FileUtil.isTiffEmojiMessage(imMessage)) || (msgType == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof UrlShareMessage))) {
                        isForwardable = true;
                    }

                    if (isForwardable) {
                        continue;
                    }
                    if (imMessage.getMsgType() == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof MergeMsgsMessage)) {
                        // 聊天记录不能合并转发
                        result = -4;
                        break;
                    }
                }
                // 其余消息不能合并转发
                result = -1;
                break;
            }
        }

        Activity activity = this.sessionPanel.sessionContext.activity;

        if (result == 1) {
            // Request code 1008 makes onActivityResult send one merged custom message to each
            // chosen session.
            ContactSelectActivity.startForResult(activity, SelectorConfigs.forwardConfig(this.selectedMessages), 1008);
            return;
        }

        if (result == -5) {
            MessageDialogs.showInfoDialog(activity, "选择的消息中，未发送成功的消息不能转发", "知道了").show();
            return;
        }

        if (result == -4) {
            MessageDialogs.showInfoDialog(activity, "选择的消息中，聊天记录不能合并转发", "知道了").show();
            return;
        }

        if (result == -1) {
            MessageDialogs.showInfoDialog(activity, activity.getString(R.string.choose_forward_failed_hint, "转发"), "知道了").show();
        }
    }

    /**
     * 发送自定义消息 - 合并转发消息
     *
     * @param sessionId 会话id
     * @param type 会话类型
     */
    private boolean sendCustomMessage(String sessionId, SessionTypeEnum type) {
        // A null type comes from onActivityResult for session codes other than 1 or 2, so those
        // sessions are skipped with no message.
        if (sessionId == null || type == null) {
            return false;
        }
        // The title is built this way. P2P with yourself gives that contact's name. P2P with
        // someone else gives "<own name>和<their name>". Team gives the team name. Any other type
        // gives an empty string.
        String groupName = "";
        if (this.sessionPanel.sessionContext.sessionType == SessionTypeEnum.P2P) {
            String prefix = "";
            if (TextUtils.equals(NimKit.getAccount(), this.sessionPanel.sessionContext.sessionId)) {
                groupName = groupName + ContactsDataCache.getInstance().getContactRealName(this.sessionPanel.sessionContext.sessionId);
            } else {
                prefix = ContactsDataCache.getInstance().getContactRealName(NimKit.getAccount());
                prefix = prefix + "和";
                groupName = prefix + ContactsDataCache.getInstance().getContactRealName(this.sessionPanel.sessionContext.sessionId);
            }
        } else if (this.sessionPanel.sessionContext.sessionType == SessionTypeEnum.Team) {
            groupName = groupName + TeamCache.getInstance().getTeamName(this.sessionPanel.sessionContext.sessionId);
        }

        // This reads selectedMessages, so it must run before onActivityResult clears that list.
        MergeMsgsInfo mergeMsgInfo = MergeMsgUtils.toMergeMsgsInfo(this.selectedMessages, groupName);
        if (mergeMsgInfo == null) {
            return false;
        }
        MergeMsgsMessage mergeMsgMessage = new MergeMsgsMessage(mergeMsgInfo);
        // A record whose getSize() is above 5000 is refused with a dialog and nothing is sent. The
        // check runs again for each target session.
        if (mergeMsgMessage.getSize() > 5000) {
            MessageDialogs.showInfoDialog(this.sessionPanel.sessionContext.activity, "所选内容过多，不能转发", "知道了").show();
            return false;
        }
        IMMessage customMsg = MessageBuilder.createCustomMessage(sessionId, type, mergeMsgMessage);
        // The toast appears once for each session sent to. The method returns true even when the
        // builder gives null.
        if (customMsg != null) {
            this.sessionPanel.sessionContext.inputPanelCallback.sendMessage(customMsg);
            ToastUtil.showToast(this.sessionPanel.sessionContext.activity, this.sessionPanel.sessionContext.activity.getString(R.string.has_send));
        }
        return true;
    }

    /**
     * Results follow the order of sessionPanel.messages, not the order of selection. Selected
     * reply messages are replaced by new text messages with the same session and content, marked
     * success so the sent-status checks pass. Uuids with no displayed message are dropped.
     */
    private synchronized List<IMMessage> getSelectedMessages() {
        List<IMMessage> result = new ArrayList<>();
        if (this.selectedUuids.isEmpty()) {
            return result;
        }
        List<IMMessage> messages = this.sessionPanel.messages;
        int count = messages.size();
        for (int i = 0; i < count; i++) {
            IMMessage imMessage = messages.get(i);
            if (this.selectedUuids.containsKey(imMessage.getUuid())) {
                if (imMessage.getMsgType() == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof ReplyAttachment)) {
                    IMMessage textMessage = MessageBuilder.createTextMessage(imMessage.getSessionId(), imMessage.getSessionType(), imMessage.getContent());
                    textMessage.setStatus(MsgStatusEnum.success);
                    result.add(textMessage);
                } else {
                    result.add(imMessage);
                }
            }
        }

        return result;
    }

    public static void setTopDrawable(TextView textView, Drawable drawable) {
        if (textView == null) {
            return;
        }
        if (drawable == null) {
            return;
        }
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its minimum size first. A null view or drawable does nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    // 界面回调
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed selector leaves batch mode and selectedMessages as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1007 && data != null) {
            // Each kept message is forwarded on its own to the sessions encoded in data.
            int forwardCount = this.selectedMessages.size();
            for (int j = 0; j < forwardCount; j++) {
                MessageForwardHelper.forwardMessages(this.sessionPanel.sessionContext.activity, data, this.selectedMessages.get(j), this.sessionPanel.sessionContext.inputPanelCallback);
            }
            this.selectedMessages.clear();
            exitBatchMode();
        }

        if (requestCode == 1008 && data != null) {
            List<Pair<String, Integer>> selectedSessions = MessageForwardHelper.getSelectedSessions(data);
            // With no session chosen, it returns without clearing the list or leaving batch mode.
            if (ListUtils.isEmpty(selectedSessions)) {
                return;
            }
            for (Pair<String, Integer> pair : selectedSessions) {
                SessionTypeEnum sessionType = null;
                // Session code 1 maps to P2P and 2 to Team. Any other code leaves null, which
                // sendCustomMessage rejects.
                if (1 == pair.second) {
                    sessionType = SessionTypeEnum.P2P;
                } else if (2 == pair.second) {
                    sessionType = SessionTypeEnum.Team;
                }
                sendCustomMessage(pair.first, sessionType);
            }
            selectedMessages.clear();
            exitBatchMode();
        }
    }

    /**
     * 后台删除所选消息，结束后退出多选模式
     */
    final class DeleteTask extends AsyncTask<List<IMMessage>, Void, Integer> {
        /**
         * Filled on the background thread. The main thread reads it after the task ends to remove
         * the deleted messages from the displayed list. It holds only messages whose delete call
         * returned normally.
         */
        private final List<IMMessage> deleted = new ArrayList<>();

        @Override
        protected Integer doInBackground(List<IMMessage>... arg0) {
            return deleteMessages(arg0);
        }

        /**
         * Deletes each message from local history; the main thread then takes the deleted ones out
         * of the in-memory list. An exception stops the loop, so later messages stay. The result is
         * always 0.
         */
        private Integer deleteMessages(List<IMMessage>... params) {
            List<IMMessage> messages = params[0];
            try {
                for (IMMessage item : messages) {
                    NIMClient.getService(MsgService.class).deleteChattingHistory(item);
                    deleted.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogs.show(sessionPanel.sessionContext.activity, "正在删除", true);
        }

        @Override
        protected void onCancelled(Integer arg0) {
            super.onCancelled(arg0);
            // Even on cancel, messages already deleted from history leave the list, so the screen
            // matches local storage.
            sessionPanel.messages.removeAll(deleted);
            ProgressDialogs.dismiss();
            exitBatchMode();
        }

        @Override
        protected void onPostExecute(Integer arg0) {
            super.onPostExecute(arg0);
            sessionPanel.messages.removeAll(deleted);
            ProgressDialogs.dismiss();
            exitBatchMode();
        }
    }
}
