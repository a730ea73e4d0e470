package im.yixin.b.qiye.module.todo;

import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shared pieces of the to-do screens: how times are shown, and the filter popup that must not
 * outlive a logout.
 */
public class Helper {

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static PopupWindow sPopupWindow;

    /**
     * "今天", "昨天" or "明天" for days near today, otherwise the date (with the year when it is
     * not this year or showYear); then optionally the weekday and the time, e.g. "3月5日 周二 09:30".
     */
    public static String getTime(long time, boolean showWeek, boolean showTime, boolean showYear) {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(time);
        StringBuilder sb = new StringBuilder();
        int dayDiff = dayDiff(now, c);
        if (dayDiff == 0) {
            sb.append("今天");
        } else if (dayDiff == -1) {
            sb.append("昨天");
        } else if (dayDiff == 1) {
            sb.append("明天");
        } else if (showYear || c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            sb.append(String.format(Locale.CHINA, "%d年%d月%d日", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        } else {
            sb.append(String.format(Locale.CHINA, "%d月%d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        }
        if (showWeek) {
            sb.append(' ').append(WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
        }
        if (showTime) {
            sb.append(String.format(Locale.CHINA, " %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        return sb.toString();
    }

    private static int dayDiff(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar x : new Calendar[]{a, b}) {
            x.set(Calendar.HOUR_OF_DAY, 0);
            x.set(Calendar.MINUTE, 0);
            x.set(Calendar.SECOND, 0);
            x.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24d * 3600 * 1000));
    }

    /**
     * Remembers the popup now showing, so that a logout can close it.
     */
    public static void setPopupWindow(PopupWindow popupWindow) {
        sPopupWindow = popupWindow;
    }

    public static void clearPopupWindow() {
        if (sPopupWindow != null) {
            if (sPopupWindow.isShowing()) {
                sPopupWindow.dismiss();
            }
            sPopupWindow = null;
        }
    }
}
