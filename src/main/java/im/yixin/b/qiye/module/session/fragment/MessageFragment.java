/*
 * Runs one chat session screen: it reads the session arguments, builds the message list
 * (MessageView) and the input panel (InputPanel) with its insert actions, and subscribes to the IM
 * SDK's receive and receipt observers. Activity results, permission results and remote events
 * arrive here and are sent on to the panel, the list view or the matching action. onCreateView
 * must run before onActivityCreated, because rootView feeds both components. onCreate registers
 * the proximity sensor and the headset receiver, and onDestroy undoes each of them. A paused flag
 * holds back list refreshes while the screen is in the background. Static fields (isRunning,
 * explorerItems, phoneNumber, autoCollapse) are shared by every instance.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.EarphonePrefs;
import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.common.util.DeviceUtils;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.qiye.module.session.SessionConfig;
import im.yixin.b.qiye.module.session.actions.AlbumAction;
import im.yixin.b.qiye.module.session.actions.AvChatAction;
import im.yixin.b.qiye.module.session.actions.CallAction;
import im.yixin.b.qiye.module.session.actions.CameraAction;
import im.yixin.b.qiye.module.session.actions.EmailAction;
import im.yixin.b.qiye.module.session.actions.FavoriteAction;
import im.yixin.b.qiye.module.session.actions.FileAction;
import im.yixin.b.qiye.module.session.actions.InputAction;
import im.yixin.b.qiye.module.session.actions.PhoneMeetingAction;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.audio.AudioPlayManager;
import im.yixin.qiye.module.session.helper.DraftManager;
import im.yixin.qiye.module.session.helper.ImageSendHelper;
import im.yixin.qiye.module.session.helper.MentionCache;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.session.input.InputPanelCallback;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.b.qiye.module.session.input.grid.InputPanel;
import im.yixin.b.qiye.module.session.input.grid.ImageSendCallbackImpl;
import im.yixin.b.qiye.module.session.input.tip.AudioModeTip;
import im.yixin.b.qiye.module.session.input.tip.BackgroundLayoutListener;
import im.yixin.b.qiye.module.session.input.tip.DefaultMessageItem;
import im.yixin.b.qiye.module.session.input.tip.IgnoreClickListener;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.b.qiye.module.session.input.tip.PopupAttachListener;
import im.yixin.b.qiye.module.session.input.tip.PopupClickListener;
import im.yixin.b.qiye.module.session.input.tip.PopupDismissRunnable;
import im.yixin.b.qiye.module.session.messageitem.BaseMessageItem;
import im.yixin.b.qiye.module.session.messageitem.TextHolder;
import im.yixin.b.qiye.module.session.model.ExplorerImageBean;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.sticker.helper.UiHelper;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.GetAppListReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.ChangeTasksTrans;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import android.widget.ListView;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends TFragment implements InputPanelCallback {
    /**
     * Static, so it is shared by every instance: it is set true in onCreate and false in
     * onDestroy, and whichever instance ran one of those last decides its value.
     */
    public static boolean isRunning;
    /**
     * Read and reset by shouldCollapseInputPanel. Setting it to false skips exactly one automatic
     * collapse, because the method sets it back to true afterwards.
     */
    public static boolean autoCollapse = true;
    protected View rootView;
    protected MessageView messageView; // 消息展示组件
    /**
     * Screen bounds of the visible image messages, filled by beforeImagePreview. It is static, so
     * readers outside this instance see the latest capture. It is cleared on create, on destroy
     * and at the start of each capture.
     */
    public static List<MessageBounds> explorerItems = new ArrayList<>(4);
    protected InputPanel messageLayout;   // 消息发送组件
    // 参数
    public String account;
    protected SessionTypeEnum sessionType;
    public String link;
    public String msgId;
    /**
     * Static fallback number used by the CALL_PHONE permission result (case 4) when the phone
     * action has no pending number of its own.
     */
    public static String phoneNumber; // 输入未拔号码

    // 音频AV
    private AvChatAction audioChatAction;
    private AvChatAction videoChatAction;
    //应用配置
    private SessionConfig customization;
    //插入功能
    private AlbumAction albumAction;
    private FileAction fileAction;
    private CameraAction cameraAction;
    private CallAction phoneAction;
    private EmailAction emailAction;
    private PhoneMeetingAction conferenceAction;

    /**
     * Set in onPause and cleared in onResume. While it is true, updateSessionState does nothing,
     * so incoming messages are added to the list without a refresh until the screen resumes.
     */
    private boolean paused = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and keeps it. Both the message view and the input panel are
        // built from rootView later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // Empties the shared preview bounds so that a new screen never starts with image positions
        // captured on an earlier one.
        explorerItems.clear();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorListener = new SensorListener();
        // The listener is registered for the whole life of the fragment, not just while it is
        // resumed. onDestroy is the only place it is unregistered.
        sensorManager.registerListener(sensorListener, proximitySensor, SensorManager
                .SENSOR_DELAY_NORMAL);
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered on the hosting activity. HeadsetReceiver casts the context it receives to
        // BaseMessageActivity, so this registration context decides whether that cast holds.
        getActivity().registerReceiver(headsetReceiver, filter);

    }

    /**
     * Reloads the list anchored on the given message, with a fresh SessionContext built from the
     * current account and type. It then marks the view as mode 2, and onInputPanelExpand watches
     * for that value.
     */
    protected final void locateMessage(IMMessage msg) {
        SessionContext scon = new SessionContext(getActivity(), account, sessionType, this);
        messageView.updateSession(scon, msg, true);
        messageView.onLocateMessage();
        // Mode 2 means the list is showing the area around a located message. onInputPanelExpand
        // turns it back into a normal session (mode 1) with no anchor.
        messageView.mode = 2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below depends on the arguments. Without them no view, panel or observer is
        // set up, and later callbacks that use messageView or messageLayout assume this block has
        // run.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
            link = getArguments().getString("link");
            msgId = getArguments().getString("msg_id");
            customization = (SessionConfig) getArguments().getSerializable("customization");

            SessionContext sctx = new SessionContext(getActivity(), account, sessionType, this);
            // Boss mode is read from preferences and defaults to false when unset. It is stored on
            // the context that both the view and the panel receive.
            sctx.locked = FNPreferences.IS_BOSS_MODE.getBoolean(false);
            // On the first call the view is created through the overridable createMessageView. On
            // later calls the existing view only switches to the new context, with no anchor
            // message.
            if (messageView == null) {
                messageView = createMessageView(sctx, rootView);
            } else {
                messageView.updateSession(sctx, null, false);
            }
            // Subclasses supply the subtitle. With the base null (or an empty string) the subtitle
            // row is hidden entirely instead of showing blank text.
            String subtitle = getSubtitle();
            if (TextUtils.isEmpty(subtitle)) {
                messageView.subtitleView.setVisibility(View.GONE);
            } else {
                messageView.subtitleView.setText(subtitle);
                messageView.subtitleView.setVisibility(View.VISIBLE);
            }

            //组建
            if (messageLayout == null) {

                // 更多布局
                List<InputAction> actions = new ArrayList<>();

                // Built only once per fragment. The actions are added in the order album, camera,
                // file, then the P2P call actions, email, conference, favourite, and finally any
                // custom plugins, and the list is passed to InputPanel in that order.
                albumAction = new AlbumAction();
                actions.add(albumAction);

                ActivityTracker.trackSession();
                cameraAction = new CameraAction();
                actions.add(cameraAction);

                fileAction = new FileAction();
                actions.add(fileAction);

                // Video, voice and phone-call actions appear only in one-to-one chats with someone
                // other than the logged-in account, so a chat with yourself gets none of them.
                if (sessionType == SessionTypeEnum.P2P) {
                    if (!TextUtils.equals(account, NimKit.getAccount())) {
                        ActivityTracker.trackCall();
                        videoChatAction = new AvChatAction(AVChatType.VIDEO);
                        actions.add(videoChatAction);
                        audioChatAction = new AvChatAction(AVChatType.AUDIO);
                        actions.add(audioChatAction);
                        phoneAction = new CallAction(sctx);
                        actions.add(phoneAction);
                    }
                }
                // Email needs a business session and a session id different from the logged-in
                // account. That test uses sctx.sessionId, while the P2P test above uses account.
                if (UserSession.isBiz() && !TextUtils.equals(sctx.sessionId, NimKit.getAccount())) {
                    emailAction = new EmailAction();
                    actions.add(emailAction);
                }


                // Offered only in a Team session, and only when the "conference" app is present
                // for the user's company.
                if (sessionType == SessionTypeEnum.Team && AppHelper.hasApp(UserSession.getCompanyId(), "conference")) {
                    conferenceAction = new PhoneMeetingAction(sctx);
                    actions.add(conferenceAction);
                }

                // Favourite is always offered, whatever the session type.
                actions.add(new FavoriteAction());

                // Plugins from the session config come last, after every built-in action. A null
                // config or a null plugin list adds nothing.
                if (customization != null && customization.plugins != null) {
                    actions.addAll(customization.plugins);
                }

                // The panel is built only once. The saved draft and its mention data for this
                // account are restored straight after it is built, so reopening the fragment
                // brings back unsent input.
                messageLayout = new InputPanel(sctx, rootView, actions, (byte) 0);
                messageLayout.setSessionOptions(customization);
                // 恢复离开时保存的草稿及@列表
                messageLayout.restoreDraft(DraftManager.InstanceHolder.instance.getDraft(account),
                        DraftManager.InstanceHolder.instance.draftExtensions.get(account));
            } else {
                // When the panel already exists, only its context and options are swapped, so its
                // current input and state stay as they are.
                messageLayout.sessionContext = sctx;
                messageLayout.setSessionOptions(customization);
            }
            //禁止发送 OR 隐藏输入区域
            if (SystemNoticeHelper.isSystemNoticeSession(sctx.sessionId)) {
                if (messageLayout != null) {
                    // System notice sessions are read-only: the whole bottom input area is hidden,
                    // which leaves no way to type or send.
                    messageLayout.getBottomLayout().setVisibility(View.GONE);
                }
            }
            //监听
            observeMessages(true);
            //设置聊天背景
            if (customization != null) {
                // The config field named label holds a background URI, and the one named
                // sessionType holds a colour. The URI wins when present. Otherwise a non-zero
                // colour is used, and with neither a layout listener sets the default background.
                String background = customization.label;
                int backgroundColor = customization.sessionType;
                if (background != null) {
                    // A file URI with a path is decoded into a bitmap through the view. Any other
                    // scheme except android.resource falls through with no background set.
                    Uri uri = Uri.parse(background);
                    if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
                        messageView.backgroundView.setImageBitmap(messageView.loadBackgroundBitmap(uri.getPath()));
                    } else if ("android.resource".equalsIgnoreCase(uri.getScheme())) {
                        List<String> paths = uri.getPathSegments();
                        if (paths != null && paths.size() == 2) {
                            String type = paths.get(0);
                            String name = paths.get(1);
                            String pkg = uri.getHost();
                            int resId = messageView.sessionContext.activity.getResources().getIdentifier(name, type, pkg);
                            // getIdentifier returns 0 when no such resource exists, and in that
                            // case the background is left untouched.
                            if (resId != 0) {
                                messageView.backgroundView.setBackgroundResource(resId);
                            }
                        }
                    }
                } else if (backgroundColor != 0) {
                    messageView.backgroundView.setBackgroundColor(backgroundColor);
                } else {
                    // With neither a URI nor a colour, the default background waits until the view
                    // has been laid out, presumably because it needs the view's size.
                    messageView.backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new BackgroundLayoutListener(messageView));
                }
            }

            // A link passed in the arguments is not sent automatically. The user must confirm, and
            // only then is it sent as a plain text message through sendMessage. Cancel drops it.
            if (!TextUtils.isEmpty(link)) {
                final String linkText = link;
                MessageDialogs.showConfirmDialog(getActivity(), null, "确定要发送链接到当前聊天吗？", true, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        IMMessage textMessage = MessageBuilder.createTextMessage(account,
                                sessionType, linkText);
                        sendMessage(textMessage);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            }

            // The message id is looked up asynchronously by UUID. When it is found, the list jumps
            // to it through locateMessage. If nothing is found, or the lookup fails, the list
            // simply stays at its default position.
            if (!TextUtils.isEmpty(msgId)) {
                List<String> uuids = new ArrayList<>(1);
                uuids.add(msgId);
                NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids)
                        .setCallback(new RequestCallback<List<IMMessage>>() {

                            @Override
                            public void onSuccess(List<IMMessage> messages) {
                                // Only the first result is used, because the query was built from
                                // a single UUID.
                                if (!ListUtils.isEmpty(messages)) {
                                    locateMessage(messages.get(0));
                                }
                            }

                            @Override
                            public void onFailed(int code) {

                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the SDK's chatting account so that messages arriving while paused are handled as
        // if this session were not open. onResume sets it back.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        messageLayout.onPause();
        SystemNoticeHelper.enableNotice();
        // The mention tag stays empty while paused and equals this session's account while
        // resumed, so mention handling is tied to the visible session.
        MentionCache.instanceTag = "";
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this session as the current chat with the SDK, acknowledges pending urges for it,
        // and routes the volume keys to the voice-call stream used for audio messages.
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
        UrgeManager.getInstance().acknowledge(account, true);
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        SystemNoticeHelper.setNoticeEnabledForSession(account);
        MentionCache.instanceTag = account;
        // Refreshes only when returning from a pause, to show whatever arrived in the background.
        // The first resume after creation skips this because paused starts as false.
        if (paused) {
            paused = false;
            updateSessionState();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageLayout != null) {
            // Runs before the view is released and the observers are removed, so the panel still
            // has its state when sendText is called.
            messageLayout.sendText();
        }
        messageView.release();
        // Unsubscribes the same observer objects that were subscribed in onActivityCreated. The
        // SDK matches on those instances, so the fields must stay the same objects.
        observeMessages(false);
        isRunning = false;
        explorerItems.clear();
        sensorManager.unregisterListener(sensorListener);
        if (headsetReceiver != null) {
            this.getActivity().unregisterReceiver(headsetReceiver);
        }
    }

    public boolean handleBackPressed() {
        // Back first closes any open input panel, then lets the message view consume it. Only when
        // both decline does the host activity handle back itself.
        if (messageLayout.hidePanels(true)) {
            return true;
        }
        if (messageView.handleBackPressed()) {
            return true;
        }
        return false;
    }

    public final void resetMessageView() {
        messageView.reset();
    }

    public final void resetMessageViewScroll() {
        messageView.scrollToBottom();
    }

    /**
     * ****************************** 监听 ***********************************
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // Null or empty batches are ignored. Each real batch is added to the list and triggers
            // a refresh, and that refresh is skipped while paused.
            if (imMessages != null && !imMessages.isEmpty()) {
                messageView.addMessages(imMessages);
                updateSessionState();
            }
        }
    };


    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> receipts) {
            // The receipt list itself is not examined: any receipt event makes the view refresh
            // all receipts.
            refreshReceipts();
        }
    };

    public final void refreshReceipts() {
        messageView.refreshReceipts();
    }

    private void updateSessionState() {
        // Returns early while paused so that background messages do not redraw a list nobody can
        // see. onResume catches up once the screen is back.
        if (paused) {
            return;
        }
        messageView.refresh();
    }

    protected String getSubtitle() {
        // Hook for subclasses. Returning null or an empty string hides the subtitle row.
        return null;
    }

    private void observeMessages(boolean enable) {
        // One switch for both subscriptions: true registers them and false removes them, so the
        // two calls always stay paired.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // 收消息
        service.observeReceiveMessage(messageObserver, enable);
        // 消息回执
        service.observeMessageReceipt(receiptObserver, enable);
    }


    public MessageView createMessageView(final SessionContext sctx, View rootView) {
        // Default factory for the message view. Subclasses can override it to supply a different
        // MessageView, and it is called only when no view exists yet.
        return new DefaultMessageItem(sctx, rootView, false, false);
    }

    /**
     * Subclasses can return false to block sending. sendMessage then rejects every message without
     * touching the reply panel or the list.
     */
    protected boolean canSendMessage() {
        return true;
    }


    @Override
    public boolean sendMessage(IMMessage msg) {
        // Returns false for a null message or when sending is blocked. Otherwise it returns true
        // once the message has been handed to MessageSender and added to the list.
        if (msg == null || !canSendMessage()) {
            return false;
        }
        // Clears any reply being composed before sending, so the quoted message does not carry
        // over to the next message.
        if (messageLayout.replyPanel != null) {
            messageLayout.replyPanel.clear();
        }
        MessageSender.sendMessage(msg);
        // The message is appended to the list right after it is handed off for sending, so it
        // appears without waiting for the SDK's send result.
        messageView.addMessage(msg);
        return true;
    }

    public void onMessageSent(IMMessage msg) {
        // 发送消息回调
    }

    @Override
    public void onInputPanelExpand() {
        // While the list is showing a located message (mode 2), opening the panel first reloads
        // the normal session with no anchor, so the user types against the latest messages.
        if (messageView.mode == 2) {
            messageView.mode = 1;
            SessionContext scon = new SessionContext(getActivity(), account, sessionType, this);
            messageView.updateSession(scon, null, false);
        }
        messageView.expandPanel();
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Collapses the panels without animation flag set (false is passed) unless autoCollapse
        // was cleared. In both cases the flag is reset to true, so the suppression lasts for one
        // call only.
        if (autoCollapse) {
            messageLayout.hidePanels(false);
        }
        autoCollapse = true;
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press menus are turned off while a voice message is being recorded, so a press
        // during recording does not open one.
        return !messageLayout.isAudioRecording();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1002, 1001 and 11 are handled directly, whatever their result code. Any
        // other code is decoded only when the result is RESULT_OK.
        InputPanel inputPanel = getMessageLayout();
        // The fixed codes are matched before the packed-code decode, so these branches take
        // them first. The decode runs only for RESULT_OK.
        if (requestCode == 1002 && data != null) {
            // 发送图片
            MediaItem mediaItem = (MediaItem) data.getSerializableExtra("photo_info");
            // The original-quality flag defaults to false when the picker leaves it out.
            boolean isOriginal = data.getBooleanExtra("photo_is_origin", false);
            if (mediaItem != null) {

                // A picked item with an empty path cannot be sent, so the user only sees an error
                // toast.
                if (TextUtils.isEmpty(mediaItem.path)) {
                    String tip = inputPanel.sessionContext.activity.getString(R.string.picker_image_error);
                    ToastUtil.showToast(inputPanel.sessionContext.activity, tip);
                } else {
                    List<MediaItem> images = new ArrayList<>(1);
                    images.add(mediaItem);
                    // The single item is wrapped into the same result shape a multi-image pick
                    // produces, so the shared image-sending path can send it.
                    Intent result = PickerContract.buildResultWithOriginal(images, isOriginal);
                    ImageSendHelper.sendPickedImageList(inputPanel.sessionContext.activity, result, new ImageSendCallbackImpl(inputPanel));
                }
            }
        } else if (requestCode == 1001) {
            // The contact selection is read from SelectorResultCache, not from the returned
            // intent, and the result code is passed on as well.
            inputPanel.onContactSelected(SelectorResultCache.getIntent(), resultCode);
        } else if (requestCode == 11) {
            // 发送文件：文件选择器返回的路径（FileAction 以原始请求码 11 打开）
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Each returned path becomes its own file message, sent one by one through
                // sendMessage, so every file is checked against canSendMessage separately.
                for (String path : data.getStringArrayListExtra("file_uris")) {
                    File file = new File(path);
                    sendMessage(MessageSender.createFileMessage(account, sessionType, file, file.getName()));
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // 高位中保存了 action 序号（从 1 开始）
            int actionCode = (requestCode << 16) >> 24;
            // The action number sits in bits 8 to 15. For example, 0x0305 shifted left 16 and then
            // right 24 gives 3, which is index 2, and the action receives 0x05 as its own code. A
            // value of 0 means no action was encoded.
            if (actionCode != 0) {
                int actionIndex = actionCode - 1;

                // Out-of-range numbers are only logged. Because the right shift carries the sign,
                // a code with bit 15 set decodes to a negative number and ends up here.
                if (actionIndex < 0 || actionIndex >= inputPanel.actionItems.size()) {
                    LogUtil.logTrace("MsgSendLayout", "request code out of actions' range");
                } else {
                    InputAction action = inputPanel.actionItems.get(actionIndex);
                    if (action != null) {
                        // The action sees only the low byte, which is the request code it
                        // originally chose, without the number added for routing.
                        action.onActivityResult((requestCode & 0xFF), resultCode, data);
                    }
                }
            }
        }
        // Called for every request code, including the ones handled above, so the message view
        // also sees each result.
        messageView.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * ***************************** 感应器管理 ********************************
     */

    private SensorManager sensorManager;

    private Sensor proximitySensor;

    private boolean nearEar = false;

    public final class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For a proximity sensor, values[0] holds the distance.
            float distance = event.values[0];
            // Ear detection matters only while an audio message is playing through the speaker
            // path. With a wired headset plugged in, sensor changes are ignored.
            if (AudioPlayManager
                    .getInstance().isActive() && !DeviceUtils.isWiredHeadsetOn(getActivity())) {
                boolean earphoneMode = EarphonePrefs.isEarphoneMode();
                // A distance of 0 or less is treated as near. Outside earphone mode, playback
                // moves to the voice-call stream when the phone reaches the ear.
                if (distance <= 0.0 && !nearEar) {
                    // nearEar makes this react only when the state changes. Repeated near readings
                    // do not switch the stream again.
                    nearEar = true;
                    if (!earphoneMode) {
                        AudioPlayManager.getInstance().changeStreamType(AudioManager.STREAM_VOICE_CALL);
                    }
                } else if (distance > 0.0 && nearEar) {
                    // When the phone moves away from the ear, the earpiece is turned off and a
                    // short tip appears, but only when earphone mode is off and autoplay is off.
                    nearEar = false;
                    if (!earphoneMode) {
                        // Autoplay is switched on by the headset-unplug path in HeadsetReceiver,
                        // so after an unplug the tip is not shown.
                        if (!AudioPlayManager.autoPlayEnabled) {
                            AudioPlayManager.getInstance().setEarpiece(false);
                            AudioModeTip tip = messageView.audioModeTip;
                            tip.modeIcon.setImageResource(android.R.color.transparent);
                            tip.modeText.setText(R.string.ear_to_audio_play);
                            tip.rootView.setVisibility(View.VISIBLE);
                            tip.rootView.setAlpha(1.0F);
                            tip.handler.removeCallbacks(tip.hideRunnable);
                            // Any pending hide is cancelled before a new one is posted, so each
                            // move away from the ear keeps the tip visible for a full 3000 ms.
                            tip.handler.postDelayed(tip.hideRunnable, 3000L);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }


    private SensorListener sensorListener;
    private HeadsetReceiver headsetReceiver;


    private final class HeadsetReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset broadcast's state extra is 1 for plugged and 0 for unplugged. A
            // broadcast without the extra is ignored.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    // Plugging a headset in releases the activity's wake lock, which the unplug
                    // branch below acquires.
                    if (state == 1) {
                        DeviceUtils.releaseWakeLock(((BaseMessageActivity)
                                context).wakeLock);
                    } else if (state == 0) {
                        // On unplug during playback, the wake lock is taken, autoplay is enabled
                        // and playback moves to the voice-call stream.
                        if (AudioPlayManager.getInstance().isActive()) {
                            // The wake lock is taken only when playback is active at the moment of
                            // unplugging. Autoplay is then switched on and the audio moves to the
                            // voice-call stream, so it continues through the earpiece.
                            BaseMessageActivity activity = (BaseMessageActivity) context;
                            DeviceUtils.acquireWakeLock(activity, activity.wakeLock);
                            AudioPlayManager.autoPlayEnabled = true;
                            AudioPlayManager.getInstance().changeStreamType(AudioManager.STREAM_VOICE_CALL);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult
            (final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both AV actions receive every permission result before the switch, and each action
        // decides for itself whether the request code is its own.
        if (audioChatAction != null) {
            audioChatAction.handlePermissionResult(requestCode, permissions, grantResults);
        }
        if (videoChatAction != null) {
            videoChatAction.handlePermissionResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            // Code 0 is the file picker's permission request. When granted it hides the indicator
            // and opens the picker right away. When denied, or when the result is empty, it shows
            // a permission dialog.
            case 0:
                if (fileAction != null) {
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED) {
                        fileAction.hideIndicator();
                        fileAction.launchFilePicker();
                    } else {
                        MessageDialogs.showDialogFromResIds(fileAction.session.activity, R.string.permission_dialog_title,
                                R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                    }
                }
                break;
            // Code 1 has no action of its own. PermissionUtils handles the result for the panel's
            // activity, with a fixed title and no callback.
            case 1:
                if (messageLayout != null) {
                    PermissionUtils.handleResult(messageLayout.sessionContext.activity, permissions, grantResults,
                            "权限设置", null);
                }
                break;
            case 2:
                if (albumAction != null) {
                    albumAction.handlePermissionResult(grantResults);
                }
                break;

            case 3:
                if (cameraAction != null) {
                    cameraAction.handlePermissionResult(grantResults);
                }
                break;

            // The phone action's own pending number is tried first. Only when it is empty, or the
            // permission was denied, does the code fall through to the static phoneNumber.
            case 4:
                if (phoneAction != null) {
                    boolean isExec = false;
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED) {
                        // phoneAction.dial is responsible for the actual call. isExec records that
                        // the pending number was used, so the fallback below does not start a
                        // second call.
                        if (!TextUtils.isEmpty(phoneAction.phoneNumber)) {
                            phoneAction.dial(phoneAction.phoneNumber);
                            isExec = true;
                        }
                    }
                    // The fallback dials only a number that passes TextHolder.isPhoneNumber, only
                    // while CALL_PHONE is granted, and only when some activity can handle
                    // ACTION_CALL. A denied result shows a dialog instead.
                    if (!isExec) {
                        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (!TextUtils.isEmpty(phoneNumber) && TextHolder.isPhoneNumber(phoneNumber)) {
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            MessageDialogs.showDialogFromResIds(getActivity(), R.string.permission_dialog_title,
                                    R.string.open_call_permission, R.string.login_kickout_ok, true, null);
                        }
                    }
                }
                break;

            // Codes 96 and 97 start a voice or video call once PermissionUtils reports the
            // permissions as granted. A denial does nothing further here.
            case 96:
                PermissionUtils.handleResult(getActivity(), permissions, grantResults, null, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startAvChat(AVChatType.AUDIO);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case 97:
                PermissionUtils.handleResult(getActivity(), permissions, grantResults, null, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startAvChat(AVChatType.VIDEO);
                    }

                    @Override
                    public void onDenied() {

                    }
                });

                break;

            default:
                break;
        }
    }

    private void startAvChat(AVChatType type) {
        final FragmentActivity activity = getActivity();
        // The call is started only with a network connection. Otherwise a toast is shown and no
        // call screen opens. The peer's display name is looked up from account and session type.
        if (NetworkUtils2.isNetworkAvailable(activity)) {
            AudioVideoManager.start(activity, account,
                    DisplayNameHelper.getDisplayName(account, sessionType),
                    type.getValue());
        } else {
            ToastUtil.showToast(activity, R.string.network_is_not_available);
        }
    }

    @Override
    public void onReceiveRemote(Remote result) {
        // Dispatch uses two separate fields: what for the 2009 user-info check and the 20000
        // group, and action for everything else. A null result is ignored.
        if (result == null) {
            return;
        }

        // This check runs before every other branch, and the switch below can handle the same 2009
        // result again for the watermark.
        if (phoneAction != null) {
            if (result.what == 2009) {
                GetUserInfoTrans trans = (GetUserInfoTrans) result.getObject();
                // User info affects the phone action only when the result belongs to this
                // session's peer and the request succeeded.
                if (TextUtils.equals(((GetUserInfoReqInfo) trans.getReqData()).getUid(), phoneAction.session.sessionId)
                        && trans.isSuccess()) {
                    phoneAction.onUserInfoLoaded();
                }
            }
        }

        // The 20000 group means locate, send, mention, or update an existing message, chosen by
        // action. Each branch returns at once, so batchPanel at the end never sees these results.
        if (result.what == 20000 && result.action == 20002) {
            locateMessage((IMMessage) result.getObject());
            return;
        }
        if (result.what == 20000 && result.action == 20003 && result.getObject() instanceof IMMessage) {
            sendMessage((IMMessage) result.getObject());
            return;
        }
        if (result.what == 20000 && result.action == 20005 && result.getObject() instanceof String) {
            String account = (String) result.getObject();
            messageView.insertMention(account);
            return;
        }
        if (result.what == 20000 && result.action == 20008 && result.getObject() instanceof IMMessage) {
            messageView.updateMessage((IMMessage) result.getObject());
            return;
        }
        // Action 2073 resets the message view and returns, so the switch and the batch panel step
        // are skipped.
        if (result.action == 2073) {
            messageView.reset();
            return;
        }
        // The progress dialog is dismissed first, whatever the result type. Only an app-list
        // result that carries a position of 0 or more is routed to the list item at that position.
        if (result.action == 2025) {
            ProgressDialogs.dismiss();
            if (result.getObject() instanceof GetAppListTrans) {
                GetAppListTrans rsp = (GetAppListTrans) result.getObject();
                if (rsp.getReqData() instanceof GetAppListReqInfo) {
                    GetAppListReqInfo req = (GetAppListReqInfo) rsp.getReqData();
                    // A negative position means the request came from no list item, so nothing is
                    // dispatched.
                    if (req.getPosition() >= 0) {
                        Object o = ListViewHelper.getItemAtPosition(messageView.getListView(), req.getPosition());
                        if (o instanceof BaseMessageItem) {
                            BaseMessageItem item = (BaseMessageItem) o;
                            item.dispatchHelper();
                        }
                    }
                }
            }
            return;

        }
        // The results below are handled only when their request token matches
        // messageView.requestToken, which filters out replies to requests made by other screens.
        switch (result.action) {
            case 2009:
                // A matching user-info result reapplies the watermark on the chat background.
                if (((GetUserInfoTrans) result.getObject()).same(messageView.requestToken)) {
                    WatermarkHelper.applyWatermark(messageView.backgroundView, false, true);
                }
                break;
            case 2077: {
                AddCollectStickerTrans trans = (AddCollectStickerTrans) result.getObject();
                if (trans.same(messageView.requestToken)) {
                    UiHelper.processAddResult(messageView.sessionContext.activity, trans);
                }
                break;
            }
            case 2117:
                if (messageView.remoteListener != null) {
                    messageView.remoteListener.onReceiveRemote(result);
                }
                break;
            case 2132: {
                ChangeTasksTrans trans = (ChangeTasksTrans) result.getObject();
                // Message-to-task results are handled only when they match this view's token.
                // Success shows a popup below the toolbar, and failure shows the server hint.
                if (trans.same(messageView.requestToken)) {
                    ProgressDialogs.dismiss();
                    Activity activity = messageView.sessionContext.activity;
                    if (trans.isSuccess() && !activity.isFinishing()) {
                        View toolbarView = activity.findViewById(R.id.my_toolbar);
                        if (toolbarView instanceof Toolbar) {
                            Toolbar toolbar = (Toolbar) toolbarView;
                            // In boss mode the popup uses a different layout. The toolbar must be
                            // found as a Toolbar, or no popup appears.
                            View popupView = View.inflate(activity,
                                    FNPreferences.IS_BOSS_MODE.getBoolean(false)
                                            ? R.layout.popwind_msg2task_bossmode : R.layout.popwind_msg2task, null);
                            messageView.taskPopup = MessageView.createPopup(popupView);
                            popupView.setOnClickListener(new PopupClickListener(messageView, trans));
                            ((TextView) popupView.findViewById(R.id.ignore_btn))
                                    .setOnClickListener(new IgnoreClickListener(messageView));
                            messageView.taskPopup.showAsDropDown(toolbar);
                            PopupDismissRunnable dismissRunnable = new PopupDismissRunnable(messageView);
                            popupView.addOnAttachStateChangeListener(new PopupAttachListener(messageView, dismissRunnable));
                            // The popup dismisses itself after 10000 ms. The attach listener
                            // receives the same runnable, presumably so it can cancel it when the
                            // popup goes away earlier.
                            popupView.postDelayed(dismissRunnable, 10000L);
                        }
                    } else {
                        HttpResHintUtils.showHint(activity, trans);
                    }
                }
                break;
            }
            case 3016: {
                ExplorerImageBean bean = (ExplorerImageBean) result.getObject();
                // The bean gives left, top, width and height. Rect needs right and bottom, so
                // left+width and top+height are computed: for example, left 10, top 20 and width
                // 100 give right 110.
                Rect rect = new Rect();
                rect.set(bean.getLeft(), bean.getTop(), bean.getLeft() + bean.getWidth(),
                        bean.getTop() + bean.getHeight());
                messageView.openImageExplorer(bean.getMsg(), rect, false);
                break;
            }
            case 3020:
                FavorHelper.processHint(messageView.sessionContext.activity,
                        messageView.sessionContext.activity.getString(R.string.already_favor));
                break;
            default:
                break;
        }
        // Runs after the switch for every result that reaches it, so a 3020 result both shows the
        // favour hint and notifies the batch panel.
        if (messageView.batchPanel != null) {
            if (result.action == 3020) {
                messageView.batchPanel.onFavored();
            }
        }
    }

    /**
     * 打开图片查看前记下列表里可见的图片消息在屏幕上的位置，查看页据此做缩放动画
     */
    public final void beforeImagePreview() {
        // Cleared even when there is no view, so a preview never reads bounds left over from an
        // earlier capture.
        explorerItems.clear();
        if (messageView == null) {
            return;
        }
        ListView list = messageView.getListView();
        // getChildAt(i) holds the row at adapter position first + i. The loop pairs them that way,
        // so only rows currently on screen are captured.
        int first = list.getFirstVisiblePosition();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(first + i);
            if (item instanceof IMMessage && ((IMMessage) item).getMsgType() == MsgTypeEnum.image) {
                View child = list.getChildAt(i);
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                MessageBounds bounds = new MessageBounds();
                bounds.message = (IMMessage) item;
                // The bounds are in screen coordinates taken from getLocationOnScreen, sized like
                // the row view, so the preview can animate from where each image sits.
                bounds.bounds = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
                explorerItems.add(bounds);
            }
        }
    }

    public final InputPanel getMessageLayout() {
        return messageLayout;
    }

    public final MessageView getMessageView() {
        return messageView;
    }


    /**
     * Holds one visible image message together with its row's screen rectangle, as captured by
     * beforeImagePreview.
     */
    public static final class MessageBounds {
        public IMMessage message;
        public Rect bounds;
    }
}
