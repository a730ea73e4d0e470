package im.yixin.b.qiye.module.todo.data.source;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.todo.data.Message;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.SetTaskMsgReadReqInfo;
import im.yixin.b.qiye.network.http.res.FetchUnreadTaskMessagesResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The unread to-do messages, kept up to date from the task server's answers.
 */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    private final Map<Long, Message> messages = new LinkedHashMap<>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * After login: the unread messages are fetched again from the start.
     */
    public void buildCache() {
        FNPreferences.UNREAD_TASK_MESSAGE_TIMETAG.put(0L);
        FNHttpClient.fetchUnreadTaskMessages();
    }

    public synchronized void clear() {
        messages.clear();
    }

    /**
     * Applies a successful answer: newly fetched unread messages (2143), or messages of a task
     * marked read (2144; type 2 marks all of the task's messages of that kind).
     */
    public synchronized void onHttpsComplete(FNHttpsTrans trans) {
        if (trans == null || !trans.isSuccess()) {
            return;
        }
        switch (trans.getAction()) {
            case 2143: {
                FetchUnreadTaskMessagesResInfo res = (FetchUnreadTaskMessagesResInfo) trans.getResData();
                if (res.getMessages() != null) {
                    for (Message message : res.getMessages()) {
                        messages.put(message.getId(), message);
                    }
                }
                FNPreferences.UNREAD_TASK_MESSAGE_TIMETAG.put(res.getTimetag());
                break;
            }
            case 2144: {
                SetTaskMsgReadReqInfo req = (SetTaskMsgReadReqInfo) trans.getReqData();
                for (Iterator<Message> it = messages.values().iterator(); it.hasNext(); ) {
                    Message message = it.next();
                    if (message.getTaskId() == req.getTaskId()
                            && (req.getType() == 2 || message.getType() == req.getMessageType())) {
                        it.remove();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
