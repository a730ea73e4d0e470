package im.yixin.b.qiye.common.ui.views.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list of a session's messages: older messages load when the user reaches the top.
 */
public class MessageListView extends AutoRefreshListView {

    public MessageListView(Context context) {
        super(context);
        refreshMode = RefreshMode.START;
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshMode = RefreshMode.START;
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshMode = RefreshMode.START;
    }
}
