/*
 * Extends the generic list adapter for chat messages with two pieces of per-message state, both
 * keyed by uuid: which messages carry a time header, and attachment transfer progress. Headers
 * depend on the order of the messages, so updateTimeTips must run again after the item list
 * changes; deleteItem does this itself. The two public listener fields are the hooks for message
 * clicks, long clicks and reply-location taps.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

/**
 * 聊天消息列表的适配器：记下哪些消息上方显示时间、附件的传输进度，并把点击交给监听者
 */
public class MessageAdapter extends BaseListAdapter<IMMessage> {

    /**
     * 相邻两条消息相隔超过此时长才显示时间
     */
    private static final long TIME_TIP_INTERVAL = 5 * 60 * 1000L;

    public interface ViewEventListener {
        void onMessageClick(IMMessage message);

        void onMessageLongClick(View view, IMMessage message);
    }

    public interface ReplyEventListener {
        void onReplyLocationClick(IMMessage message);
    }

    public ViewEventListener listener;

    public ReplyEventListener replyListener;

    /**
     * 对方已读的最后一条我发出的消息的 uuid，"已读"只显示在它上面；空则都不显示
     */
    public String lastReadMessageUuid;

    /**
     * Uuids of the messages that get a time header; updateTimeTips rebuilds this set from scratch.
     */
    private final Set<String> timedItems = new HashSet<String>();

    /**
     * Transfer progress per message uuid; an entry stays until its message is removed through
     * deleteItem.
     */
    private final Map<String, Float> progresses = new HashMap<String, Float>();

    public MessageAdapter(Context context, List<IMMessage> items, ViewTypeProvider viewTypeProvider) {
        super(context, items, viewTypeProvider);
    }

    public boolean hasTimeTip(IMMessage message) {
        return timedItems.contains(message.getUuid());
    }

    /**
     * 按消息顺序重新决定显示时间的消息：第一条，以及与上一次显示的时间相隔超过 5 分钟的
     */
    public void updateTimeTips() {
        timedItems.clear();
        // -1 means no header has been placed yet, so the first message always gets one.
        long last = -1;
        for (IMMessage message : getItems()) {
            // The gap is measured from the last message that got a header, not from the previous
            // message, and must be strictly more than five minutes: with times of 0, 3, 6 and 12
            // minutes, headers land on 0, 6 and 12.
            if (last < 0 || message.getTime() - last > TIME_TIP_INTERVAL) {
                timedItems.add(message.getUuid());
                last = message.getTime();
            }
        }
    }

    /**
     * 附件传输进度，0 到 1
     */
    public float getProgress(IMMessage message) {
        Float progress = progresses.get(message.getUuid());
        return progress != null ? progress : 0f;
    }

    public void putProgress(IMMessage message, float progress) {
        progresses.put(message.getUuid(), progress);
    }

    /**
     * 从列表中移去一条消息
     */
    public void deleteItem(IMMessage message) {
        List<IMMessage> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            // Only the first message that matches by isTheSame is removed.
            if (items.get(i).isTheSame(message)) {
                items.remove(i);
                break;
            }
        }
        // Also drops the message's progress, then recomputes headers, because removing a message
        // can change which later messages exceed the gap.
        progresses.remove(message.getUuid());
        updateTimeTips();
        notifyDataSetChanged();
    }
}
