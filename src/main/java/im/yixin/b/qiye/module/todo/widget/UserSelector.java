package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.ContactsDataCache;

import java.util.List;

/**
 * A row of a to-do's people: a title ("执行人"), their names and a summary ("2/5完成"); in Arrow
 * mode it ends with an arrow telling that a tap opens the full list.
 */
public class UserSelector extends LinearLayout {

    public enum Mode {
        None,
        Arrow
    }

    private static final int MAX_NAMES = 3;

    private final TextView titleView;

    private final TextView namesView;

    private final TextView summaryView;

    public UserSelector(Context context) {
        this(context, null);
    }

    public UserSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        namesView = new TextView(context);
        namesView.setSingleLine(true);
        summaryView = new TextView(context);
        addView(titleView);
        addView(namesView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(summaryView);
    }

    public UserSelector title(String title) {
        titleView.setText(title);
        return this;
    }

    public UserSelector action(Mode mode) {
        summaryView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                mode == Mode.Arrow ? android.R.drawable.ic_media_play : 0, 0);
        return this;
    }

    /**
     * Shows the first names of users (then "等") and the summary.
     */
    public void update(List<Long> users, String summary) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (int i = 0; i < users.size() && i < MAX_NAMES; i++) {
                if (i > 0) {
                    sb.append('、');
                }
                sb.append(ContactsDataCache.getInstance().getContactName(String.valueOf(users.get(i))));
            }
            if (users.size() > MAX_NAMES) {
                sb.append('等');
            }
        }
        namesView.setText(sb.toString());
        summaryView.setText(summary);
    }
}
