/*
 * Drives one session's chat input bar: text entry with emoticons and @-mentions, hold-to-talk
 * recording, the emoticon picker, a lazily built action pager, a reply bar, and draft saving and
 * restoring. Clicks go through one shared listener that switches between keyboard, emoticon,
 * action and audio areas, using 200 ms delayed runnables that the hide methods cancel. Messages
 * built here go to sessionContext.inputPanelCallback.sendMessage. The panel also takes the NIM
 * recorder and emoticon picker callbacks. initViews, run by the constructor, must come first
 * because it finds every view and creates the mention tracker.
 */
package im.yixin.b.qiye.module.session.input.grid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.b.qiye.common.ui.views.IndicatorImageView;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.table.AtListTableHelper;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.selector.AtFuncCustomization;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.qiye.module.selector.TeamSelfFilter;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.SessionConfig;
import im.yixin.b.qiye.module.session.actions.InputAction;
import im.yixin.b.qiye.module.session.activity.PreviewImageQuickSendActivity;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.qiye.module.session.helper.AtMentionTracker;
import im.yixin.qiye.module.session.helper.DraftManager;
import im.yixin.qiye.module.session.helper.MentionCache;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.qiye.module.session.helper.QuickImagePicker;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.b.qiye.module.session.reply.ReplyBarView;
import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.reply.data.ReplyCache;
import im.yixin.b.qiye.module.session.reply.db.ReplyDraftDao;
import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;
import im.yixin.b.qiye.module.sticker.activity.StickerCollectionEditActivity;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.sticker.view.EmoticonPickerView;
import im.yixin.b.qiye.module.sticker.view.IEmoticonSelectedListener;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 基础输入Panel。 文本消息、语音消息、表情与贴图消息
 */
public final class InputPanel implements IAudioRecordCallback, IEmoticonSelectedListener {
    /**
     * Supplies the session id and type, the activity, the locked flag and the callback used to
     * send messages and expand the panel; most methods read it.
     */
    public SessionContext sessionContext;
    private View rootView;
    /**
     * Backs the action pager; initViews gives each item its list position as requestIndex and the
     * session context.
     */
    public List<InputAction> actionItems;
    /**
     * True from a press that starts the recorder until completeAudioRecord; while it is true, a
     * new press skips the call-state check and drags update the cancel look.
     */
    public boolean audioRecording = false;
    /**
     * Created on the first hidePanelsDelayed and reused, so repeated calls post the same runnable
     * again.
     */
    private Runnable resetPanelsRunnable;
    protected LinearLayout bottomLayout;
    // 表情、更多切换Layout
    protected FrameLayout switchLayout;
    // 文本消息输入框Layout
    protected View textMessageLayout;
    // 语音消息Layout
    protected View audioLayout;
    // 切换文本输入按钮
    protected View textMessageButton;
    // 切换语音按钮
    protected View audioMessageButton;
    // 表情按钮
    protected View emojiButton;
    // 显示所有Action按钮
    protected IndicatorImageView moreFunctionButton;
    // 发送消息按钮
    protected View sendMessageButton;
    // 已禁言的提示view
    protected View forbiddenTextView;
    // 按住说话按钮
    protected Button audioRecordButton;
    // 按住说话按钮
    protected View audioButton;
    // 语音消息展示Layout
    protected View audioPlayLayout;
    // 输入框
    protected EditText inputEditText;
    // 动作面板Layout
    protected View actionsLayout;
    // 表情图片Layout
    protected EmoticonPickerView emoticonPickerView;

    protected ImageView audioImage;
    protected TextView audioText;

    /**
     * Handed to QuickImagePicker; like handler it is bound to the looper of the thread that builds
     * the panel.
     */
    private Handler uiHandler;

    public String sessionId;
    /**
     * Cleared by hideKeyboard; the next showKeyboard then moves the cursor to the end once and
     * sets it back to true.
     */
    private boolean selectionNeeded = true;
    /**
     * Whether the pager adapter exists for the current actionsLayout; reset to false whenever that
     * layout is inflated.
     */
    private boolean actionsInitialized = false;
    private boolean switchLayoutVisible = true;
    public ReplyBarView replyPanel;
    /**
     * Whether the finger is currently far enough above the audio button to cancel; compared on
     * each move so the cancel look is redrawn only when it changes.
     */
    boolean audioCanceled = false;
    boolean audioPressed = false;
    /**
     * Posts the delayed show runnables and the reset runnable; the hide methods remove pending
     * posts from it, so closing a panel before its 200 ms delay stops it from reappearing.
     */
    private Handler handler;

    /**
     * Created only on a press when record permission is granted; while null, completeAudioRecord
     * does nothing.
     */
    protected AudioRecorder audioRecorder;// 语音录制封装
    Chronometer recordTimer;// 录音时长
    private TextView recordTimerTip;// 录音时长提示
    private View cancelSendIcon;// 录音取消
// @成员辅助

    AtMentionTracker atHelper;

    /**
     * Set up at the end of initViews; showActionsRunnable uses it to load the more button's
     * thumbnail, and onPause and the reset runnable dismiss it.
     */
    private QuickImagePicker pickerHelper;// 快速发送图片

    /**
     * One handler for the text, audio, send, more and emoji buttons, told apart by view identity,
     * and for the reply close button, told apart by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == textMessageButton) { // 显示输入框
                showTextInput();
            } else if (v == sendMessageButton) {
                // send message
            	String content = inputEditText.getText().toString();
                IMMessage msgSend = null;     
                // Chat rooms need their own text builder; every other session type goes through
                // MessageBuilder.
                if (sessionContext.sessionType == SessionTypeEnum.ChatRoom) {
                	msgSend = ChatRoomMessageBuilder.createChatRoomTextMessage(sessionContext.sessionId, content);
                }else
                	msgSend = MessageBuilder.createTextMessage(sessionContext.sessionId, sessionContext.sessionType, content);
                // 回复：自定义消息，正文为输入的文字，附件带被回复的消息
                if (replyPanel.rootLayout.getVisibility() == View.VISIBLE) {
                    // With the reply bar open, the plain text message is replaced by a custom
                    // message carrying the replied message's id, sender and text, with the typed
                    // text set as its content.
                    ReplyAttachment reply = new ReplyAttachment();
                    reply.repliedMessage = new RepliedMessage();
                    reply.repliedMessage.d = replyPanel.repliedMsgId;
                    reply.repliedMessage.a = replyPanel.repliedUserId;
                    reply.repliedMessage.b = replyPanel.repliedContent;
                    msgSend = MessageBuilder.createCustomMessage(sessionContext.sessionId, sessionContext.sessionType, reply);
                    msgSend.setContent(content);
                }
               
                // Only team sessions attach mentions; for other types any tracked mentions are not
                // sent.
                if(sessionContext.sessionType == SessionTypeEnum.Team){
                    // 把@成员写入消息扩展字段
                    if (msgSend != null) {
                        // Duplicate mentions of one account are dropped, keeping the first:
                        // mentions A at 0, B at 5, A at 9 become A at 0 and B at 5.
                        List<AtMentionTracker.AtMention> mentions = new ArrayList<>();
                        HashSet<String> accounts = new HashSet<>();
                        for (AtMentionTracker.AtMention info : atHelper.mentions) {
                            if (!accounts.contains(info.id)) {
                                mentions.add(info);
                                accounts.add(info.id);
                            }
                        }
                        if (mentions.size() > 0) {
                            Map<String, Object> ext = new HashMap<>();
                            JSONArray array = new JSONArray();
                            for (AtMentionTracker.AtMention info : mentions) {
                                JSONObject object = new JSONObject();
                                // The account "-1", which insertAtMember labels 所有人, goes out as
                                // uid "0"; the tracked mention object itself is changed as well.
                                if (TextUtils.equals(info.id, "-1")) {
                                    info.id = "0";
                                }
                                // location is the mention's stored position and length is the
                                // length of its content string, so the receiver can find the
                                // mention span in the text.
                                object.put("uid", info.id);
                                object.put("location", info.pos);
                                object.put("length", info.content.length());
                                array.add(object);
                            }
                            ext.put("team_refer", array);
                            // This sets the remote extension to a new map holding only team_refer,
                            // and only when at least one mention exists.
                            msgSend.setRemoteExtension(ext);
                        }
                    }
                	}
                // The text and tracked mentions are cleared only when the callback reports
                // success; on failure the text stays in the box.
                if (sessionContext.inputPanelCallback.sendMessage(msgSend)) {
                    // 发送成功，重设消息输入框
                    resetInput(true);
                }
                
            } else if (v == audioMessageButton) {
                // Switches to hold-to-talk: keyboard and both panels are hidden, the audio area
                // shown, and the text/audio toggle buttons swap.
                audioRecordButton.setVisibility(View.VISIBLE);
                hideKeyboard();
                hideEmoticonPanel();
                hideActionsPanel();
                audioMessageButton.setVisibility(View.GONE);
                textMessageButton.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.VISIBLE);
                sessionContext.inputPanelCallback.onInputPanelExpand();
            } else if (v == moreFunctionButton) {
                // The action area is inflated into bottomLayout on first use only; later toggles
                // reuse the same view.
                if (actionsLayout == null || actionsLayout.getVisibility() == View.GONE) {
                    // 重置、显示多功能按钮区域状态
                    if (actionsLayout == null) {
                        View.inflate(sessionContext.activity, R.layout.nim_message_activity_actions_layout, bottomLayout);
                        actionsLayout = rootView.findViewById(R.id.actionsLayout);
                        actionsInitialized = false;
                    }
                    // Adapter and page indicator are built once per inflated layout, with the
                    // indicator starting on page 0 of adapter.getCount() pages.
                    if (!actionsInitialized) {
                        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
                        ViewGroup indicator = (ViewGroup) rootView.findViewById(R.id.actions_page_indicator);
                        ActionPagerAdapter adapter = new ActionPagerAdapter(viewPager, actionItems);
                        viewPager.setAdapter(adapter);
                        int count = adapter.getCount();
                        viewPager.setOnPageChangeListener(new PageChangeListener(indicator, count));
                        PageIndicator.updateIndicator(indicator, count, 0);
                        actionsInitialized = true;
                    }
                    hideEmoticonPanel();
                    hideKeyboard();
                    audioLayout.setVisibility(View.GONE);

                    // The actions appear 200 ms later through showActionsRunnable, which
                    // hideActionsPanel removes if the panel is closed before then.
                    handler.postDelayed(showActionsRunnable, 200);
                    sessionContext.inputPanelCallback.onInputPanelExpand();
                } else {
                    hideActionsPanel();
                }
            } else if (v == emojiButton) {
                if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
                    hideKeyboard();
                    hideActionsPanel();
                    // resetInputMode swaps the toggle to the text button and hides the audio area,
                    // so opening emoticons always leaves audio mode.
                    resetInputMode();

                    inputEditText.requestFocus();
                    // The picker is made visible right away and again by the delayed runnable;
                    // hideEmoticonPanel removes the pending one.
                    handler.postDelayed(showEmoticonRunnable, 200);
                    emoticonPickerView.setVisibility(View.VISIBLE);
                    emoticonPickerView.show(InputPanel.this);
                    sessionContext.inputPanelCallback.onInputPanelExpand();
                } else {
                    hideEmoticonPanel();
                }
            } else if (R.id.iv_close_reply_panel == v.getId()) {
                // Clearing the reply bar means the next send goes out as a plain text message.
                if (replyPanel != null) {
                    replyPanel.clear();
                }
            }
        }
    };


    private Runnable showEmoticonRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showAudioLayoutRunnable = new Runnable() {

        @Override
        public void run() {
            audioLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Besides showing the actions, restarts the picker's thumbnail load for the more button,
     * cancelling any load still running so only one task updates it.
     */
    private Runnable showActionsRunnable = new Runnable() {

        @Override
        public void run() {
            actionsLayout.setVisibility(View.VISIBLE);
            if (pickerHelper != null) {
                if (moreFunctionButton != null) {
                    if (pickerHelper.thumbnailTask != null) {
                        pickerHelper.thumbnailTask.cancel(true);
                    }
                    pickerHelper.thumbnailTask = pickerHelper.new LoadThumbnailTask(moreFunctionButton);
                    pickerHelper.thumbnailTask.execute();
                }
            }
        }
    };

    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // true makes the session callback expand the panel as well.
            showKeyboard(inputEditText, true);// 弹出键盘
        }
    };

    /**
     * Both handlers are created before initViews, which passes uiHandler to QuickImagePicker and
     * may post through handler.
     */
    private InputPanel(SessionContext sessionContext, View view, List<InputAction> actionList) {
        this.sessionContext = sessionContext;
        this.rootView = view;
        this.actionItems = actionList;
        this.handler = new Handler();
        this.switchLayoutVisible = true; // 开启录音、表情、更多
        this.uiHandler = new Handler(Looper.myLooper());
        initViews();
    }

    public InputPanel(SessionContext container, View view, List<InputAction> actionList, byte flag) {
        this(container, view, actionList);
    }

    /**
     * An active recording is completed as cancelled so no audio message is sent, and both pickers
     * are paused or dismissed.
     */
    public final void onPause() {
        if (audioRecorder != null) {
            completeAudioRecord(true);
        }
        if (pickerHelper != null) {
            pickerHelper.dismissOrCancel();
        }
        if (emoticonPickerView != null) {
            emoticonPickerView.onPause();
        }
    }

    /**
     * 隐藏键盘和各面板
     *
     * @return 输入面板是否曾经展开
     */
    public boolean hidePanels(boolean close) {
        // expand is read before hiding because hiding is only posted: it runs at once when close
        // is true, after the double-tap timeout otherwise.
        boolean expand = (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE)
                || (actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE)
                || (audioLayout.getVisibility() == View.VISIBLE);
        hidePanelsDelayed(close);
        return expand;
    }

    private boolean inputEnabled = false;
    private void initViews() {
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.messageActivityBottomLayout);
        textMessageLayout = rootView.findViewById(R.id.textMessageLayout);
        textMessageButton = rootView.findViewById(R.id.buttonTextMessage);
        audioMessageButton = rootView.findViewById(R.id.buttonAudioMessage);
        moreFunctionButton = (IndicatorImageView) rootView.findViewById(R.id.buttonMoreFuntionInText);
        emojiButton = rootView.findViewById(R.id.emoji_button);
        sendMessageButton = rootView.findViewById(R.id.buttonSendMessage);
        inputEditText = (EditText) rootView.findViewById(R.id.editTextMessage);
        forbiddenTextView = rootView.findViewById(R.id.forbiden_text);
        // Consumes every touch so that while the muted notice is shown nothing below it reacts.
        forbiddenTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        audioRecordButton = (Button) rootView.findViewById(R.id.audioRecord);
        audioButton = rootView.findViewById(R.id.audio_button);
        audioPlayLayout = rootView.findViewById(R.id.layoutPlayAudio);
        recordTimer = (Chronometer) rootView.findViewById(R.id.timer);
        recordTimerTip = (TextView) rootView.findViewById(R.id.timer_tip);
        cancelSendIcon = rootView.findViewById(R.id.cancel_send_icon);
        emoticonPickerView = (EmoticonPickerView) rootView.findViewById(R.id.emoticon_picker_view);
        emoticonPickerView.setListener(this);

        // Starts in text mode: the audio toggle is shown and the text toggle hidden.
        textMessageButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);
        switchLayout = (FrameLayout) rootView.findViewById(R.id.switchLayout);
        if (switchLayoutVisible) {
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }
        audioLayout = rootView.findViewById(R.id.audio_layout);
        audioImage = (ImageView) rootView.findViewById(R.id.audio_btn);
        audioText = (TextView) rootView.findViewById(R.id.audio_text);
        if (sessionContext.locked) {
            rootView.findViewById(R.id.textMessageLayout).setAlpha(0.9f);
        }
        updateMoreButton();
        textMessageButton.setOnClickListener(clickListener);
        audioMessageButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        sendMessageButton.setOnClickListener(clickListener);
        replyPanel = new ReplyBarView();
        replyPanel.rootLayout = (android.support.constraint.ConstraintLayout) rootView.findViewById(R.id.reply_bar);
        replyPanel.nameText = (TextView) rootView.findViewById(R.id.reply_bar_name);
        replyPanel.contentText = (TextView) rootView.findViewById(R.id.reply_bar_content);
        // The key is sessionId_typeValue and must match the key sendText builds when saving reply
        // drafts, or a saved draft is never found here.
        replyPanel.sessionKey = sessionContext.sessionId + "_" + sessionContext.sessionType.getValue();
        rootView.findViewById(R.id.iv_close_reply_panel).setOnClickListener(clickListener);
        // 恢复上次离开时未发出的回复
        RepliedMessage replyDraft = ReplyCache.ReplyCacheHolder.getInstance().drafts.get(replyPanel.sessionKey);
        // The in-memory draft cache is checked first and the stored draft only when it has none;
        // the bar is restored only for a draft with a message id.
        if (replyDraft == null) {
            replyDraft = ReplyDraftDao.loadDraft(replyPanel.sessionKey);
        }
        if (replyDraft != null && !TextUtils.isEmpty(replyDraft.d)) {
            showReplyBar(replyDraft.d, replyDraft.a, replyDraft.b);
        }
        moreFunctionButton.setOnClickListener(clickListener);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down switches to text mode, and false is returned so the EditText still
                // handles the touch and places the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTextInput();
                }
                return false;
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                inputEditText.setHint("输入内容...");
                // The send/more choice depends on focus, so it is rechecked on each focus change.
                updateSendButtonState(inputEditText);
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            // start and count from onTextChanged are kept because afterTextChanged only receives
            // the Editable.
            private int start;
            private int count;
            private boolean isDelete = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                // True when the edit removed more characters than it added; such edits never open
                // the @ selector.
                this.isDelete = before > count;

                // Mention positions follow this edit before afterTextChanged reads them.
                if (sessionContext.sessionType == SessionTypeEnum.Team) {
                    //@输入相关处理
                    atHelper.shiftMentions(start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// 更改发送按钮状态
                updateSendButtonState(inputEditText);

                // 表情匹配
                MoonUtil.replaceEmoticons(sessionContext.activity, s, start, count);

                // 超出长度时从光标处往前截断
                boolean tooLong = false;
                int end = inputEditText.getSelectionEnd();
                // The watcher removes itself while editing s, so the deletes, setSelection and
                // mention removal below don't call it again; it is added back after the mention
                // handling.
                inputEditText.removeTextChangedListener(this);
                // Text over 2500 is cut just before the cursor: length 2510 with the cursor at 100
                // removes characters 90 to 99 and leaves the cursor at 90.
                while (StringUtils.safeLength(s.toString()) > 2500 && end > 0) {
                    int endOfOverflow = end - (StringUtils.safeLength(s.toString()) - 2500);
                    s.delete(endOfOverflow, end);
                    end = endOfOverflow;
                    tooLong = true;
                }
                inputEditText.setSelection(end);
                if (sessionContext.sessionType == SessionTypeEnum.Team) {
                    //@输入
                    if (!isDelete)
                    {
                        // Opens the member selector with request code 1001 when the character
                        // before the cursor is '@': typing "hi @" leaves the cursor at 4 and s[3]
                        // is '@'.
                        int curPos = inputEditText.getSelectionStart();
                        String curInputTxt = s.toString();
                        if (!TextUtils.isEmpty(curInputTxt) && curPos - 1 < curInputTxt.length() && curPos > 0 && s.charAt(curPos - 1) == '@') {
                            SelectorOptions options = new SelectorOptions();
                            options.teamId = sessionContext.sessionId;
                            options.searchEnabled = true;
                            options.title = "选择要@的人";
                            options.contactType = ItemTypes.TEAM_MEMBER;
                            options.itemFilter = new TeamSelfFilter();
                            options.customization = new AtFuncCustomization();
                            options.showSearchBar = false;
                            ContactSelectActivity.start(sessionContext.activity, options, 1001);
                        }
                    }

                    try {
                        // When the tracker flags a mention as broken by a deletion, the rest of
                        // its "@name" text is removed and later mentions are shifted back by that
                        // length.
                        if (atHelper.deleteAtEnd && atHelper.removedMention != null) {
                            String atText = "@" + atHelper.removedMention.name;
                            int atNameLength = atText.length();
                            atHelper.editText.getText().delete(atHelper.removedMention.pos, atHelper.removedMention.pos + atNameLength);
                            atHelper.shiftMentions(atHelper.removedMention.pos, atNameLength, 0);
                            atHelper.deleteAtEnd = false;
                            atHelper.removedMention = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                inputEditText.addTextChangedListener(this);

                String account = sessionContext.sessionId;
                SessionTypeEnum sessionType = sessionContext.sessionType;
                // Typing notices go only to one-to-one peers other than the current account, never
                // to teams or chat rooms.
                if (!account.equals(NimKit.getAccount())) {
                    if (sessionType != SessionTypeEnum.Team && sessionType != SessionTypeEnum.ChatRoom) {
                        // At most one notice per 5000 ms: a keystroke 3 s after the last notice
                        // sends nothing, one 6 s after sends another.
                        long now = System.currentTimeMillis();
                        if (now - lastNotifyTime > 5000) {
                            lastNotifyTime = System.currentTimeMillis();
                            CustomNotification notification = new CustomNotification();
                            notification.setSessionId(account);
                            notification.setSessionType(sessionType);

                            // The notice raises no push and no unread count.
                            CustomNotificationConfig config = new CustomNotificationConfig();
                            config.enablePush = false;
                            config.enableUnreadCount = false;
                            notification.setConfig(config);

                            JSONObject json = new JSONObject();
                            json.put("id", "1"); // 正在输入
                            notification.setContent(json.toString());

                            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
                        }
                    }
                }

                // The toast comes after all edits, so it shows once per change however many cuts
                // the loop made.
                if (tooLong) {
                    ToastUtil.showToast(sessionContext.activity, "超过字符限制");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        audioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 检查是否可以开始新的通话
                    if (!audioRecording && !CallStateGuard.canStartCall(false)) {
                        return false;
                    }
                    audioPressed = true;
                    // 录音
                    int res = ActivityCompat.checkSelfPermission(sessionContext.activity, Manifest.permission.RECORD_AUDIO);
                    // Without record permission the permissions are requested; on a first press no
                    // recorder exists yet, so nothing is recorded until a later press.
                    if (res == PackageManager.PERMISSION_DENIED) {
                        // 申请录音权限
                        ActivityCompat.requestPermissions(sessionContext.activity, new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else if (audioRecorder == null) {
                        // 59 is passed as the recorder's maximum duration; reaching it calls
                        // onRecordReachedMaxTime.
                        audioRecorder = new AudioRecorder(sessionContext.activity, RecordType.AAC,
                                59, InputPanel.this);
                    }
                    if (audioRecorder != null) {

                        // The screen stays on during recording; completeAudioRecord clears the
                        // flag.
                        sessionContext.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        audioRecorder.startRecord();

                        audioCanceled = false;
                        audioRecording = true;
                        if (audioPressed) {
                            audioText.setText(R.string.record_audio_end);
                            audioImage.setImageResource(R.drawable.audio_icon_pressed);
                            setRecordCancelState(false);
                            audioPlayLayout.setVisibility(View.VISIBLE);
                            // The visible timer counts from the moment recording starts.
                            recordTimer.setBase(SystemClock.elapsedRealtime());
                            recordTimer.start();
                            // The text box is disabled while recording and enabled again in
                            // completeAudioRecord.
                            inputEditText.setEnabled(false);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Dragging more than 40 px above the button's top marks the recording as
                    // cancelled: with the top at 1800, a finger at rawY 1750 cancels, one at 1770
                    // does not.
                    audioPressed = false;
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    boolean isCancelled = event.getRawY() < location[1] - 40;
                    // Each change of cancel state while recording is shown.
                    if (audioRecording && audioCanceled != isCancelled) {
                        audioCanceled = isCancelled;
                        setRecordCancelState(isCancelled);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    audioPressed = false;
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Release or a system cancel ends the recording, discarding it when the finger
                    // is above that same 40 px line.
                    completeAudioRecord(event.getRawY() < location[1] - 40);
                }
                // Every event is consumed so the button keeps receiving the moves and the release
                // of the gesture.
                return true;
            }
        });
        // false keeps any text and only sets the initial send/more button state.
        resetInput(false);

        for (int i = 0; i < actionItems.size(); i++) {
            actionItems.get(i).requestIndex = i;
            actionItems.get(i).session = sessionContext;
        }
		// 缓存的@数据清理
        String currentSessionId = sessionContext.sessionId;
        // Mention caches for this session, in memory and in the table, are dropped whenever the
        // panel is built; restoreDraft reloads mentions from the draft instead.
        MentionCache.getInstance().mentionsBySession.remove(currentSessionId);
        AtListTableHelper.delete(currentSessionId);
        atHelper = new AtMentionTracker(inputEditText);
        if (pickerHelper == null) {
            // A picked image opens the quick-send preview rather than being sent directly.
            pickerHelper = new QuickImagePicker(sessionContext.activity, uiHandler, rootView, new QuickImagePicker.PickCallback() {

                @Override
                public void onPicked(MediaItem item) {
                    PreviewImageQuickSendActivity.start(sessionContext.activity, item);
                }
            });
        }
    }

    private SessionConfig sessionOptions;

    public final void setSessionOptions(SessionConfig sessionOptions) {
        this.sessionOptions = sessionOptions;
        // pinned decides whether the picker offers stickers; a null config leaves the picker as it
        // was.
        if (sessionOptions != null) {
            emoticonPickerView.setWithSticker(sessionOptions.pinned);
        }
    }

    /**
     * 插入@成员
     */
    public final void insertAtMember(final String account, String teamID) {
        // The name comes from the team nickname, then the contact's real name, then 所有人 for
        // account "-1", else an empty string giving "@ ".
        if (atHelper != null) {
            String content = TeamCache.getInstance().getTeamNick(teamID, account);
            if (TextUtils.isEmpty(content)) {
                Contact user = ContactsDataCache.getInstance().getContact(account);
                if (user != null) {
                    content = user.getRealName();
                } else if (TextUtils.equals("-1", account)) {
                    content = "所有人";
                } else {
                    content = "";
                }
            }
            EditText editText = atHelper.editText;
            // 去掉光标前已输入的@
            try {
                // An '@' just before the cursor, typically the one that opened the selector, is
                // removed so the inserted "@name " doesn't double it.
                String text = editText.getText().toString();
                int selectionEnd = editText.getSelectionEnd();
                if (!TextUtils.isEmpty(text)) {
                    int atIndex = selectionEnd - 1;
                    if (text.charAt(atIndex) == '@') {
                        editText.getText().delete(atIndex, selectionEnd);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The selection is read again because deleting the '@' moved the cursor back by one.
            int selectionStart = editText.getSelectionStart();
            String atText = "@" + content + " ";
            editText.getText().insert(selectionStart, atText);
            // The mention is tracked at its start index so send, shifting and draft saving can
            // locate it.
            atHelper.addMention(selectionStart, atText, account, content);
            MessageFragment.autoCollapse = false;
            showKeyboard(inputEditText, false);
        }
    }

    /**
     * 回复某条消息：回复条显示发送者和原文，下一条发出的文字带上被回复的消息
     */
    public final void reply(IMMessage message) {
        // The replied message's uuid, sender and content are kept on the bar until it is cleared.
        showReplyBar(message.getUuid(), message.getFromAccount(), message.getContent());
        showKeyboard(inputEditText, false);
    }

    /**
     * Stores id, sender and text on the bar for the next send and for sendText's draft; the sender
     * is shown by team display name and the text with face expressions rendered.
     */
    private void showReplyBar(String msgId, String userId, String content) {
        replyPanel.repliedMsgId = msgId;
        replyPanel.repliedUserId = userId;
        replyPanel.repliedContent = content;
        replyPanel.nameText.setText(TeamCache.getInstance().getDisplayName(sessionContext.sessionId, userId));
        replyPanel.contentText.setText(MoonUtil.identifyFaceExpression(sessionContext.activity, replyPanel.contentText,
                StringUtils.replaceVerticalTab(content), 1));
        replyPanel.rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A non-OK result or null intent is ignored; otherwise the keyboard reopens after 200 ms and
     * each selected account is inserted as a mention at the cursor, in selection order.
     */
    public final void onContactSelected(Intent data, int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }

        // delay show keyboard
        handler.postDelayed(showKeyboardRunnable, 200);
        List<String> accounts = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
        List<String> names = SelectorResultCache.getResultStrings("RESULT_DATA_NAME");
        // Ids and names from SelectorResultCache must have equal counts or nothing is inserted;
        // names are not used beyond this check.
        if (accounts.size() != names.size()) {
            return;
        }

        for (int i = 0, size = accounts.size(); i < size; ++i) {
            String account = accounts.get(i);
            insertAtMember(account, sessionContext.sessionId);
        }
    }

    /**
     * Leaves every panel and audio mode, and shows the keyboard after 200 ms through a post that
     * hideKeyboard can remove.
     */
    private void showTextInput() {
        hideEmoticonPanel();
        hideActionsPanel();
        audioLayout.setVisibility(View.GONE);
        audioRecordButton.setVisibility(View.GONE);
        inputEditText.setVisibility(View.VISIBLE);
        textMessageButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);
        textMessageLayout.setVisibility(View.VISIBLE);

        // delay show keyboard
        handler.postDelayed(showKeyboardRunnable, 200);
    }

    private void hideEmoticonPanel() {
        // Removing the pending show first keeps a delayed runnable from reopening the picker after
        // it is hidden.
        handler.removeCallbacks(showEmoticonRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * 群禁言时普通成员不能输入：收起输入区
     */
    public final void setCollapsed(boolean muted) {
        // Panels are hidden through hidePanels(false), so that part runs after the double-tap
        // timeout while the bottom layout hides at once.
        if (muted) {
            hidePanels(false);
        }
        getBottomLayout().setVisibility(muted ? View.GONE : View.VISIBLE);
    }

    /**
     * 功能项的"新"标记变化后重绘功能面板
     */
    public final void refreshActions() {
        View pager = rootView.findViewById(R.id.viewPager);
        // Does nothing until the action pager has been inflated and given its adapter.
        if (pager instanceof ViewPager && ((ViewPager) pager).getAdapter() != null) {
            ((ViewPager) pager).getAdapter().notifyDataSetChanged();
        }
    }

    private void hideActionsPanel() {
        handler.removeCallbacks(showActionsRunnable);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Clearing selectionNeeded makes the next showKeyboard put the cursor at the end of the
        // text.
        selectionNeeded = false;
        handler.removeCallbacks(showKeyboardRunnable);
        ((InputMethodManager) sessionContext.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(),
                0);
        inputEditText.clearFocus();
    }

    /**
     * Unlike showTextInput, leaves the text toggle visible and the keyboard closed, as used when
     * the emoticon panel opens.
     */
    private void resetInputMode() {
        audioRecordButton.setVisibility(View.GONE);
        inputEditText.setVisibility(View.VISIBLE);
        textMessageButton.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
    }

    private void showKeyboard(EditText inputEditText, boolean showPanels) {
        inputEditText.requestFocus();
        // The cursor jumps to the end only after a hideKeyboard; otherwise the user's cursor
        // position is kept.
        if (!selectionNeeded) {
            inputEditText.setSelection(inputEditText.getText().length());
            selectionNeeded = true;
        }
        ((InputMethodManager) sessionContext.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputEditText, 0);
        if (showPanels) {
            sessionContext.inputPanelCallback.onInputPanelExpand();
        }
    }

    private void resetInput(boolean clearText) {
        if (clearText) {
            // Clearing the text also clears the tracked mentions so they don't leak into the next
            // message.
            inputEditText.setText("");
            atHelper.mentions.clear();
        }
        updateSendButtonState(inputEditText);
    }

    private void updateSendButtonState(EditText editText) {
        // Send shows only with non-whitespace text and focus: "  " with focus, or "hi" without
        // focus, shows the more button; "hi" with focus shows send.
        if (!TextUtils.isEmpty(StringUtils.removeWhitespace(editText.getText().toString())) && editText.hasFocus()) {
        	moreFunctionButton.setVisibility(View.GONE);
        	sendMessageButton.setVisibility(View.VISIBLE);
        } else {
            // 更多按钮
        	sendMessageButton.setVisibility(View.GONE);
        	moreFunctionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable editable = inputEditText.getText();
        // "/DEL" sends a backspace key event instead of inserting text, so deletion follows the
        // EditText's own rules.
        if ("/DEL".equals(key)) {
            inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }

        // 普通文本场景、拼接
        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();
        start = (start < 0 ? 0 : start);
        end = (start < 0 ? 0 : end);
        editable.replace(start, end, key);
    }

    @Override
    public void onCustomStickerSelected(StickerCollectionItem item) {
        // The plus item opens the sticker collection editor with request code 1006 and sends
        // nothing.
        if (StickerHelper.isPlus(item)) {
            StickerCollectionEditActivity.start(rootView.getContext(), 1006);
            return;
        }
        // Any other item is wrapped in an EmojiMessage custom attachment and sent right away,
        // without touching the text box.
        EmojiInfo info = new EmojiInfo();
        info.init(item);
        EmojiMessage attachment = new EmojiMessage(info);
        IMMessage message = MessageBuilder.createCustomMessage(sessionContext.sessionId, sessionContext.sessionType, attachment);
        if (sessionContext.inputPanelCallback != null) {
            sessionContext.inputPanelCallback.sendMessage(message);
        }
    }

    /**
     * The runnable hides the keyboard and both panels, resets to text mode and dismisses the quick
     * picker.
     */
    public final void hidePanelsDelayed(final boolean clearToDefault) {
        if (resetPanelsRunnable == null) {
            resetPanelsRunnable = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideActionsPanel();
                    hideEmoticonPanel();
                    resetInputMode();

                    if (pickerHelper != null) {
                        pickerHelper.dismissOrCancel();
                    }
                }
            };
        }
        // clearToDefault hides at once; otherwise the hiding waits for the double-tap timeout.
        long delay = clearToDefault ? 0l : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(resetPanelsRunnable, delay);
    }

    /**
     * Does nothing if no recorder was ever created; otherwise the recorder gets the cancel flag
     * and the recording UI, screen flag and text box are restored.
     */
    public final void completeAudioRecord(boolean cancelled) {
        if (audioRecorder == null) {
            return;
        }
        audioRecording = false;
        sessionContext.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audioRecorder.completeRecord(cancelled);

        audioText.setText(R.string.record_audio);
        audioImage.setImageResource(R.drawable.audio_icon);
        resetRecordTimer();
        inputEditText.setEnabled(true);
    }

    /**
     * true shows the cancel tip on a red background with the cancel icon in place of the timer;
     * false shows the normal tip with the timer.
     */
    void setRecordCancelState(boolean cancelState) {
        // 录制状态
        if (cancelState) {
            recordTimerTip.setText(R.string.recording_cancel_tip);
            recordTimerTip.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
            
            recordTimer.setVisibility(View.INVISIBLE);
            cancelSendIcon.setVisibility(View.VISIBLE);
        } else {
            recordTimerTip.setText(R.string.recording_cancel);
            recordTimerTip.setBackgroundResource(0);
            
            recordTimer.setVisibility(View.VISIBLE);
            cancelSendIcon.setVisibility(View.GONE);
        }
        recordTimerTip.postInvalidate();
    }

    /**
     * Hides the recording overlay and sets the timer back to the current time.
     */
    private void resetRecordTimer() {
        audioPlayLayout.setVisibility(View.GONE);
        recordTimer.stop();
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }
    
    /**
     * Time of the last typing notice in ms; starting at 0 means the first qualifying keystroke
     * always sends one.
     */
    long lastNotifyTime = 0;

    @Override
    public void onRecordSuccess(File audioFile, long duration, RecordType recordType) {
        // duration is in ms, so recordings under one second are dropped with a toast and nothing
        // is sent.
        if (duration < 1000) {
            ToastUtil.showToast(sessionContext.activity, R.string.audio_time_too_short);
            return;
        }

        IMMessage message = MessageBuilder.createAudioMessage(sessionContext.sessionId, sessionContext.sessionType, audioFile, duration, "audio");
        sessionContext.inputPanelCallback.sendMessage(message);
    }
    
    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // stop record
        resetRecordTimer();
        // true and maxTime are passed to the recorder's end handling while the timer overlay is
        // already reset.
        audioRecorder.handleEndRecord(true, maxTime);
    }

   
    /**
     * 是否正在录音
     * 
     * @return 录音就返回true 否则返回false
     */
    public boolean isAudioRecording(){
        
        // Asks the recorder itself rather than the audioRecording field.
        if(this.audioRecorder != null && this.audioRecorder.isRecording()){
            
            return true;
        }
        
        return false;
    }

    /**
     * Saves the unsent reply and text as drafts for this session; it sends nothing.
     */
    public final void sendText() {
    	String content = inputEditText.getText().toString();

        //当前回复状态
        if (replyPanel != null && replyPanel.rootLayout.getVisibility() == View.VISIBLE) {
            ReplyCache cache = ReplyCache.ReplyCacheHolder.getInstance();
            // Same sessionId_typeValue key that initViews uses to restore the reply bar.
            String sessionKey = sessionContext.sessionId + "_" + sessionContext.sessionType.getValue();
            String repliedMsgId = replyPanel.repliedMsgId;
            String repliedUserId = replyPanel.repliedUserId;
            String repliedContent = replyPanel.repliedContent;
            // A reply draft is saved, to the cache and the store, only when key, id, sender and
            // content are all non-empty.
            if (!(TextUtils.isEmpty(sessionKey)
                    || TextUtils.isEmpty(repliedMsgId)
                    || TextUtils.isEmpty(repliedUserId)
                    || TextUtils.isEmpty(repliedContent))) {
                RepliedMessage draft = new RepliedMessage();
                draft.d = repliedMsgId;
                draft.a = repliedUserId;
                draft.b = repliedContent;
                cache.drafts.put(sessionKey, draft);
                ReplyDraftDao.saveDraft(sessionKey, draft);
            }
        }
        // 保存草稿及@列表
        if (!TextUtils.isEmpty(content)) {

            // Mentions are saved with the text as {"at_list": [...]}, the format restoreDraft
            // reads back.
            JSONArray atlistjson = atHelper.toJson();
            JSONObject atListObject = new JSONObject();
            atListObject.put("at_list", atlistjson);
            DraftManager.InstanceHolder.instance.saveDraft(sessionContext.sessionId, content, atListObject.toJSONString());
        } else {
        	// Empty text deletes the text draft and returns before any local draft message is
        	// written.
        	DraftManager.InstanceHolder.instance.deleteDraft(sessionContext.sessionId);
            return;
        }
        // The draft is also saved as a local message with notify false.
        IMMessage draftMessage = MessageHelper.createDraftMessage(sessionContext.sessionId,
                sessionContext.sessionType, content);
        NIMClient.getService(MsgService.class).saveMessageToLocal(draftMessage, false);
    }

    public final void setForbidden(boolean forbidden) {
        // Being muted hides all panels with no delay and shows the notice that blocks touches.
        this.forbidden = forbidden;
        if (forbidden) {
            hidePanelsDelayed(true);
            forbiddenTextView.setVisibility(View.VISIBLE);
        } else {
        	forbiddenTextView.setVisibility(View.GONE);
        }
    }

    public boolean forbidden = false;

    public final void restoreDraft(String content, String atlist) {
        //恢复草稿
        if (content == null) {
            return;
        }
        // setText runs the text watcher, so the mention list is rebuilt only afterwards and is not
        // shifted by this edit.
        inputEditText.setText(content);
        inputEditText.setSelection(inputEditText.getText().length());

        if (!TextUtils.isEmpty(atlist)) {
            atHelper.mentions.clear();
            try {
                JSONArray jsonArray = JSONObject.parseObject(atlist).getJSONArray("at_list");
                for (int i = 0; i < jsonArray.size(); i++) {
                    AtMentionTracker.AtMention info = atHelper.new AtMention();
                    // Entries that fromJson rejects are skipped; a parse error leaves the mentions
                    // read up to that point.
                    if (info.fromJson(jsonArray.getJSONObject(i))) {
                        atHelper.mentions.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ends in text mode with the keyboard shown after 200 ms.
        showTextInput();
    }

   
	public final LinearLayout getBottomLayout() {
            return bottomLayout;
        }

   
    public final void updateMoreButton() {
        // The more button shows its indicator when at least one action reports isChecked.
        boolean anyChecked = false;
        Iterator<InputAction> it = this.actionItems.iterator();
        while (it.hasNext()) {
            if (it.next().isChecked()) {
                anyChecked = true;
                break;
            }
        }
        this.moreFunctionButton.showIndicator = anyChecked;
        this.moreFunctionButton.postInvalidate();
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordFail() {
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
    }

    @Override
    public void onStickerSelected(StickerItem item) {
    }
}
