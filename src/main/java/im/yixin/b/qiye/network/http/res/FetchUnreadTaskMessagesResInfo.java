package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.todo.data.Message;
import java.io.Serializable;
import java.util.List;

public class FetchUnreadTaskMessagesResInfo implements Serializable {

    /**
     * Zero until set; the messages list stays null until set.
     */
    private long timetag;
    private List<Message> messages;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
