/*
 * Drives a chat session's message list. It pages local history twenty messages at a time through
 * one query helper, keeps the messages list that is handed to the adapter, and rebuilds that list
 * whenever the session, the anchor, a revocation or the stored history changes. Loads come in
 * generations, so a reply that belongs to an earlier load is dropped once loadMessages has started
 * a new one. The mode field changes behaviour: in mode 2, appended messages do not scroll the
 * list, and in mode 3, revocations do not trigger a reload. initViews registers a revoke observer
 * and a history listener, and release must remove them.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.module.session.activity.ExplorerIMImageActivity;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.b.qiye.module.session.messageitem.AttachmentViewRegistry;
import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.qiye.module.session.helper.SessionCallbacks;
import im.yixin.b.qiye.module.team.message.TeamMessages;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * 聊天页的消息列表：从本地历史按页加载（滑到顶部再取更早的一页），收到或发出的消息追加到底部，
 * 可定位到某条消息；长按消息可复制、删除、进入多选、撤回自己发出的或回复；本会话的消息被撤回时重新加载（换成撤回提示）。
 * 草稿消息只给会话列表用，不在这里显示。
 * mode：1 普通，2 定位查看历史，3 多选。
 */
public abstract class MessageView implements ViewTypeProvider, MessageAdapter.ViewEventListener,
        MessageAdapter.ReplyEventListener {

    /**
     * Requested page size. A query that returns fewer rows, counted before drafts are filtered
     * out, means no older history remains.
     */
    private static final int PAGE_SIZE = 20;

    public interface RemoteListener {
        void onReceiveRemote(Remote remote);
    }

    public SessionContext sessionContext;
    public View rootView;
    public final List<IMMessage> messages = new ArrayList<IMMessage>();
    public int mode = 1;

    public ImageView backgroundView;
    public TextView subtitleView;
    public AudioModeTip audioModeTip;
    public MessageBatchPanel batchPanel;
    public TeamNoticeBar noticeBar;

    /**
     * 本列表发出的请求，只处理对它的应答
     */
    public HttpTrans requestToken;
    public RemoteListener remoteListener;
    /**
     * Shared with IgnoreClickListener, handleBackPressed and release, each of which dismisses it.
     */
    public PopupWindow taskPopup;

    protected ListView listView;
    protected MessageAdapter adapter;

    /**
     * 定位查看时的锚点消息
     */
    private IMMessage anchor;
    /**
     * Set while an older page is being fetched, so that scrolling at the top does not start a
     * second request.
     */
    private boolean loadingOlder;
    /**
     * Set once a query returns less than a full page. It stops further top-of-list loads until
     * loadMessages resets it.
     */
    private boolean noMoreOlder;
    /**
     * 每次重新加载加一，只接受本轮加载的应答
     */
    private int loadGeneration;
    /**
     * When true, long clicks open no menu.
     */
    private final boolean recordOnly;

    public MessageView(SessionContext sessionContext, View rootView, boolean showReadReceipt, boolean recordOnly) {
        this(sessionContext, rootView, null, showReadReceipt, recordOnly);
    }

    /**
     * initViews runs before loadMessages because load results are shown through the adapter and
     * list view that initViews creates.
     */
    public MessageView(SessionContext sessionContext, View rootView, IMMessage anchor, boolean showReadReceipt, boolean recordOnly) {
        this.sessionContext = sessionContext;
        this.rootView = rootView;
        this.anchor = anchor;
        this.recordOnly = recordOnly;
        initViews();
        loadMessages();
    }

    /**
     * 新消息到达时是否提示（子类决定）
     */
    abstract boolean shouldShowTip(List<IMMessage> filteredMessages, IMMessage lastReadMessage);

    private void initViews() {
        Context context = sessionContext.activity;
        listView = (ListView) rootView.findViewById(R.id.messageListView);
        ViewGroup listParent = (ViewGroup) listView.getParent();
        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 0 makes the background the first of the parent's children, so it is drawn beneath
        // the list.
        listParent.addView(backgroundView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subtitleView = new TextView(context);
        subtitleView.setVisibility(View.GONE);
        ViewGroup root = (ViewGroup) rootView;
        // The subtitle starts hidden, as the first child of the root.
        root.addView(subtitleView, 0);
        View tipView = rootView.findViewById(R.id.audio_mode_tip);
        audioModeTip = new AudioModeTip(tipView);
        if (sessionContext.sessionType == SessionTypeEnum.Team) {
            View stub = rootView.findViewById(R.id.team_notice_stub);
            // Only for team sessions, and only while the id still resolves to an uninflated
            // ViewStub.
            if (stub instanceof ViewStub) {
                noticeBar = new TeamNoticeBar(sessionContext, (ViewStub) stub);
            }
        }
        batchPanel = new MessageBatchPanel(this);
        // Registered here and unregistered in release; both calls must pass the same observer and
        // listener instances.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, true);
        SessionCallbacks.getInstance().listeners.add(historyListener);

        // The messages list is handed to the adapter, and every change to it below is followed by
        // refresh or refreshItems.
        adapter = new MessageAdapter(context, messages, this);
        adapter.listener = this;
        adapter.replyListener = this;
        listView.setAdapter(adapter);
        listView.setRecyclerListener(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 只有用户拖动列表到顶部才取更早的一页（载入后列表布局时也会回调 onScroll）
             */
            private boolean userScrolling;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, whether dragging or flinging, counts as user
                // scrolling.
                userScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Layout passes after a load also call onScroll, so without userScrolling a load
                // that leaves the first item visible would immediately fetch the next page; the
                // other checks skip an empty list, a request already being fetched, and a known
                // end of history.
                if (userScrolling && firstVisibleItem == 0 && totalItemCount > 0 && !loadingOlder && !noMoreOlder) {
                    loadOlder();
                }
            }
        });
    }

    // ---------------------------- 数据 ----------------------------

    private final Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            // Only revocations in this session cause a reload, and none happens in batch mode; the
            // reload rebuilds the list from local history.
            if (notification.getMessage() != null && isMine(notification.getMessage()) && mode != 3) {
                loadMessages();
            }
        }
    };

    /**
     * 聊天记录清空后按本地历史重新加载（锚点消息已不在）
     */
    private final SessionCallbacks.Listener historyListener = new SessionCallbacks.Listener() {
        @Override
        public void onHistoryCleared() {
            // The anchor is dropped so that the reload queries the newest page instead of a
            // cleared message.
            anchor = null;
            loadMessages();
        }
    };

    private IMMessage emptyAnchor() {
        // An empty message with time 0 is the starting point for the newest-page query in
        // loadMessages.
        return com.netease.nimlib.sdk.msg.MessageBuilder.createEmptyMessage(sessionContext.sessionId, sessionContext.sessionType, 0);
    }

    /**
     * 加载最新一页；定位模式下加载锚点前后的消息
     */
    private void loadMessages() {
        messages.clear();
        noMoreOlder = false;
        // loadingOlder is reset here because a stale loadOlder callback returns early without
        // clearing it.
        loadingOlder = false;
        // Each callback captures this value and returns early if another load has started since.
        final int generation = ++loadGeneration;
        // Captured so that a later change to anchor does not alter this load.
        final IMMessage target = anchor;
        if (target == null) {
            query(emptyAnchor(), QueryDirectionEnum.QUERY_OLD, new Loaded() {
                @Override
                public void onLoaded(List<IMMessage> list) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    messages.addAll(list);
                    // Compared with lastPageSize rather than list.size(), so drafts filtered out
                    // of a full page do not end paging: a page of 20 rows with 2 drafts shows 18
                    // messages but still counts as full.
                    noMoreOlder = lastPageSize < PAGE_SIZE;
                    refresh();
                    scrollToBottom();
                }
            });
        } else {
            query(target, QueryDirectionEnum.QUERY_OLD, new Loaded() {
                @Override
                public void onLoaded(List<IMMessage> older) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    messages.addAll(older);
                    // The anchor sits between its neighbours: the older page, then the anchor,
                    // then the newer page.
                    messages.add(target);
                    // Computed before the second query, because that query's callback overwrites
                    // lastPageSize with the count of the newer page.
                    noMoreOlder = lastPageSize < PAGE_SIZE;
                    query(target, QueryDirectionEnum.QUERY_NEW, new Loaded() {
                        @Override
                        public void onLoaded(List<IMMessage> newer) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            messages.addAll(newer);
                            refresh();
                            // Puts the anchor at the top of the view; max keeps the position at 0
                            // if indexOf returns -1.
                            listView.setSelection(Math.max(0, messages.indexOf(target)));
                        }
                    });
                }
            });
        }
    }

    private void loadOlder() {
        // A first message is needed to query from.
        if (messages.isEmpty()) {
            return;
        }
        loadingOlder = true;
        // The generation is not incremented: an older page belongs to the current load and is
        // discarded if a full reload starts in the meantime.
        final int generation = loadGeneration;
        query(messages.get(0), QueryDirectionEnum.QUERY_OLD, new Loaded() {
            @Override
            public void onLoaded(List<IMMessage> list) {
                if (generation != loadGeneration) {
                    return;
                }
                // Cleared only for the current generation; for a new generation, loadMessages
                // clears it itself.
                loadingOlder = false;
                noMoreOlder = lastPageSize < PAGE_SIZE;
                // Nothing to insert; noMoreOlder has already been updated above.
                if (list.isEmpty()) {
                    return;
                }
                messages.addAll(0, list);
                refresh();
                // Keeps the previously first message in place: after 15 messages are prepended, it
                // moves from index 0 to index 15, and that index is selected.
                listView.setSelection(list.size());
            }
        });
    }

    /**
     * 上一次查询取到的条数（含不显示的草稿），据此判断是否还有更早的消息
     */
    private int lastPageSize;

    private interface Loaded {
        void onLoaded(List<IMMessage> list);
    }

    private void query(IMMessage from, QueryDirectionEnum direction, final Loaded loaded) {
        NIMClient.getService(MsgService.class).queryMessageListEx(from, direction, PAGE_SIZE, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        List<IMMessage> shown = new ArrayList<IMMessage>();
                        // Counts every returned row, drafts included; a null result counts as 0
                        // and gives an empty list, which ends paging.
                        lastPageSize = result != null ? result.size() : 0;
                        if (result != null) {
                            for (IMMessage m : result) {
                                if (!MessageHelper.isDraftMessage(m)) {
                                    shown.add(m);
                                }
                            }
                        }
                        // Called whatever the response code, which is not checked.
                        loaded.onLoaded(shown);
                    }
                });
    }

    private boolean isMine(IMMessage message) {
        // Requires a non-null session id and a matching session type, so two sessions of different
        // types that share an id stay apart.
        return sessionContext.sessionId != null && sessionContext.sessionId.equals(message.getSessionId())
                && sessionContext.sessionType == message.getSessionType();
    }

    /**
     * Matches with isTheSame rather than object identity, so it can find the list's entry for
     * another instance of the same message; returns -1 when there is none.
     */
    private int indexOf(IMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).isTheSame(message)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 本会话新发出的消息
     */
    public void addMessage(IMMessage message) {
        List<IMMessage> list = new ArrayList<IMMessage>(1);
        list.add(message);
        addMessages(list);
    }

    /**
     * 追加本会话的消息（已有的替换），其他会话的忽略
     */
    public void addMessages(List<IMMessage> list) {
        boolean added = false;
        for (IMMessage message : list) {
            // Messages from other sessions and drafts are skipped and do not set added.
            if (!isMine(message) || MessageHelper.isDraftMessage(message)) {
                continue;
            }
            int index = indexOf(message);
            // An existing entry is replaced in place and keeps its position; otherwise the message
            // goes to the end.
            if (index >= 0) {
                messages.set(index, message);
            } else {
                messages.add(message);
            }
            added = true;
        }
        if (added) {
            refresh();
            // In mode 2 the user is reading history around an anchor, so new arrivals do not pull
            // the list to the bottom.
            if (mode != 2) {
                scrollToBottom();
            }
        }
    }

    public void updateMessage(IMMessage message) {
        // Only replaces a message that is already listed; other messages are ignored.
        int index = indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            refresh();
        }
    }

    public void refresh() {
        // Time headers are recomputed before notifying because they depend on the current order of
        // the list.
        adapter.updateTimeTips();
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraw only, without recomputing time headers, for changes that leave the list itself
     * unchanged.
     */
    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 单聊里标出对方已读的最后一条我发出的消息
     */
    public void refreshReceipts() {
        String readUuid = null;
        if (sessionContext.sessionType == SessionTypeEnum.P2P) {
            // 回执改的是库里的消息状态，列表里的同一条消息先取回新状态
            List<String> sent = new ArrayList<String>();
            // Collects the uuids of outgoing messages that the list still marks as success.
            for (IMMessage m : messages) {
                if (m.getDirect() == MsgDirectionEnum.Out && m.getStatus() == MsgStatusEnum.success) {
                    sent.add(m.getUuid());
                }
            }
            // Synchronous store lookup; each stored copy's status is written onto the list's own
            // instance of that message.
            for (IMMessage stored : NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(sent)) {
                int index = indexOf(stored);
                if (index >= 0) {
                    messages.get(index).setStatus(stored.getStatus());
                }
            }
            // Scans from the end so the newest read outgoing message wins; in non-P2P sessions, or
            // when none is read, readUuid stays null and no read label is shown.
            for (int i = messages.size() - 1; i >= 0; i--) {
                IMMessage m = messages.get(i);
                if (m.getDirect() == MsgDirectionEnum.Out && m.getStatus() == MsgStatusEnum.read) {
                    readUuid = m.getUuid();
                    break;
                }
            }
        }
        adapter.lastReadMessageUuid = readUuid;
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新加载最新消息
     */
    public void reset() {
        // Leaves locate and batch modes and reloads the newest page.
        anchor = null;
        mode = 1;
        loadMessages();
    }

    public void reloadMessages() {
        loadMessages();
    }

    public void scrollToBottom() {
        // Posted so the selection applies after the list has handled the pending data change; max
        // keeps an empty list at position 0.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(Math.max(0, adapter.getCount() - 1));
            }
        });
    }

    /**
     * 输入面板展开时列表滚到底部
     */
    public void expandPanel() {
        scrollToBottom();
    }

    public void updateSession(SessionContext sessionContext, IMMessage anchor, boolean locate) {
        this.sessionContext = sessionContext;
        this.anchor = anchor;
        // With locate set, loading waits for onLocateMessage; otherwise the new session loads at
        // once, around the anchor if one is given; mode is left unchanged.
        if (!locate) {
            loadMessages();
        }
    }

    /**
     * 定位到 updateSession 给出的锚点消息
     */
    public void onLocateMessage() {
        loadMessages();
    }

    public boolean handleBackPressed() {
        // Handles one layer per back press, the popup before batch mode; true means the press was
        // consumed.
        if (taskPopup != null && taskPopup.isShowing()) {
            taskPopup.dismiss();
            return true;
        }
        if (batchPanel != null && batchPanel.isBatchMode()) {
            batchPanel.exitBatchMode();
            return true;
        }
        return false;
    }

    public void release() {
        // Undoes the registrations made in initViews, closes the popup and detaches the adapter
        // from the list.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, false);
        SessionCallbacks.getInstance().listeners.remove(historyListener);
        if (taskPopup != null && taskPopup.isShowing()) {
            taskPopup.dismiss();
        }
        listView.setAdapter(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (batchPanel != null) {
            batchPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 在输入框插入 @某人（群聊）
     */
    public void insertMention(String account) {
        // Does nothing unless the input panel callback is a MessageFragment that has a message
        // layout.
        if (sessionContext.inputPanelCallback instanceof im.yixin.b.qiye.module.session.fragment.MessageFragment) {
            im.yixin.b.qiye.module.session.fragment.MessageFragment fragment =
                    (im.yixin.b.qiye.module.session.fragment.MessageFragment) sessionContext.inputPanelCallback;
            if (fragment.getMessageLayout() != null) {
                fragment.getMessageLayout().insertAtMember(account, sessionContext.sessionId);
            }
        }
    }

    public Bitmap loadBackgroundBitmap(String path) {
        // Decoded at full size on the calling thread; returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public void openImageExplorer(IMMessage message, Rect originRect, boolean reverse) {
        ExplorerIMImageActivity.start(sessionContext.activity, message, originRect, reverse);
    }

    public ListView getListView() {
        return listView;
    }

    public static PopupWindow createPopup(View contentView) {
        // Full width and content height; the transparent background, together with outside
        // touchability, lets a tap outside close the popup.
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        return popup;
    }

    // ---------------------------- ViewTypeProvider ----------------------------

    @Override
    public int getViewTypeCount() {
        return AttachmentViewRegistry.getTypeCount();
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        // The holder class is chosen per message by the attachment registry.
        return AttachmentViewRegistry.resolveViewClass(messages.get(position));
    }

    @Override
    public boolean enabled(int position) {
        return false;
    }

    // ---------------------------- 消息点击 ----------------------------

    /**
     * 点击发送失败的提示：重发
     */
    @Override
    public void onMessageClick(IMMessage message) {
        // Passes true so the message is sent again as a resend, then refreshes so its status
        // redraws.
        NIMClient.getService(MsgService.class).sendMessage(message, true);
        refresh();
    }

    @Override
    public void onMessageLongClick(View view, final IMMessage message) {
        // Record-only views offer no menu.
        if (recordOnly) {
            return;
        }
        // Menu entries are built per message, so the tapped index is mapped back through items
        // instead of through fixed positions.
        final List<String> items = new ArrayList<String>();
        if (message.getMsgType() == MsgTypeEnum.text) {
            items.add("复制");
        }
        items.add("删除");
        items.add("多选");
        // Revoke is offered only for outgoing messages whose status is success or read.
        if (message.getDirect() == MsgDirectionEnum.Out
                && (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read)) {
            items.add("撤回");
        }
        // Reply is offered for text messages and for messages that carry a ReplyAttachment.
        if (message.getMsgType() == MsgTypeEnum.text || message.getAttachment() instanceof ReplyAttachment) {
            items.add("回复");
        }
        new AlertDialog.Builder(sessionContext.activity)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items.get(which);
                        if ("复制".equals(item)) {
                            ClipboardManager clipboard = (ClipboardManager) sessionContext.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                // Copies getContent as plain text with no label.
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
                            }
                        } else if ("删除".equals(item)) {
                            // Removed from local history first, then from the adapter, which also
                            // drops its progress and recomputes the time headers.
                            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                            adapter.deleteItem(message);
                        } else if ("多选".equals(item)) {
                            enterBatchMode(message);
                        } else if ("撤回".equals(item)) {
                            revoke(message);
                        } else if ("回复".equals(item)) {
                            reply(message);
                        }
                    }
                }).show();
    }

    /**
     * 在输入面板上打开回复条
     */
    private void reply(IMMessage message) {
        // Does nothing unless the input panel callback is a MessageFragment.
        if (sessionContext.inputPanelCallback instanceof im.yixin.b.qiye.module.session.fragment.MessageFragment) {
            ((im.yixin.b.qiye.module.session.fragment.MessageFragment) sessionContext.inputPanelCallback)
                    .getMessageLayout().reply(message);
        }
    }

    /**
     * 点回复消息上的定位：定位查看被回复的原消息
     */
    @Override
    public void onReplyLocationClick(IMMessage message) {
        // Reads the uuid from repliedMessage.d of the message's ReplyAttachment.
        String uuid = ((ReplyAttachment) message.getAttachment()).repliedMessage.d;
        // Synchronous local lookup; if the original message is not stored, the tap does nothing.
        List<IMMessage> found = NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(java.util.Collections.singletonList(uuid));
        if (found == null || found.isEmpty()) {
            return;
        }
        // The found message becomes the anchor, and mode 2 stops new arrivals from scrolling away
        // from it after the reload.
        anchor = found.get(0);
        mode = 2;
        loadMessages();
    }

    /**
     * 撤回自己发出的消息：成功后在原位置留下撤回提示
     */
    private void revoke(final IMMessage message) {
        NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Any code other than success shows a toast and leaves the list unchanged.
                if (code != ResponseCode.RES_SUCCESS) {
                    ToastUtil.showToast(sessionContext.activity, R.string.revoke_failed);
                    return;
                }
                IMMessage tip = TeamMessages.createRevokeMessage(message, NimKit.getAccount());
                // Saved with the revoked message's time so that the tip takes that position when
                // the list reloads from local history.
                NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, false, message.getTime());
                // A full reload rather than an in-place swap, so the list matches local storage.
                loadMessages();
            }
        });
    }

    /**
     * 进入多选，已选中长按的那条
     */
    private void enterBatchMode(IMMessage message) {
        // The selection starts fresh, holding only the long-pressed message keyed by its uuid.
        batchPanel.selectedUuids.clear();
        batchPanel.selectedUuids.put(message.getUuid(), message);
        mode = 3;
        // The stub is inflated only while panelView is still null.
        if (batchPanel.panelView == null && batchPanel.batchStub != null) {
            batchPanel.batchStub.inflate();
        }
        if (batchPanel.panelView != null) {
            batchPanel.panelView.setVisibility(View.VISIBLE);
        }
        batchPanel.updatePanelVisibility(false);
        // refreshItems is enough because only item rendering changes, not the order of the list.
        refreshItems();
    }
}
