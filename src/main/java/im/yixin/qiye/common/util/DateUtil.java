/*
 * Turns millisecond timestamps into display strings for chat, session lists and schedules, and
 * computes day boundaries, durations and an expiry status. Most relative formatters first find
 * today's midnight in the default time zone by zeroing the time fields of a fresh Calendar. They
 * derive yesterday or tomorrow from it, then pick a label by comparing the target against those
 * boundaries. Each method reads the clock itself, so the result depends on when it is called.
 * formatChatTime reuses three of the static formatters, other methods build their own per call,
 * and isRapidRepeat keeps one static click time shared by all callers.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    public final static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
    public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public final static long now() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long time, String format) {
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
        return sf.format(new Date(time));
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
        return sf.format(date);
    }

    /**
     * @param time
     * @return 格式化日期，形式-><p>2015-03-10 08:44</p>
     */
    public static String formatDateTime(long time) {
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(time);
    }

    public static String formatDateTimeSlash(long time) {
        String pattern = "yyyy/MM/dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(time);
    }

    /**
     * @param time
     * @param simple 是否简洁紧凑的模式
     * @return 格式化显示最近会话时间的显示
     */
    public static String formatSessionTime(long time, boolean simple) {
        // Zero and negative timestamps count as unset and give an empty string.
        if (time <= 0) return "";
        Date targetDate = new Date(time);
        Date currentDate = new Date();

        // 今天零点
        final Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Date todayStartDate = todayStart.getTime();
        // Yesterday starts exactly 24 hours before today's midnight.
        Date yesterdayStartDate = new Date(todayStartDate.getTime() - 24 * 60 * 60 * 1000);
        String day = "";
        // Today's times and any future times skip this block and leave day empty, so they end up
        // as the bare HH:mm.
        if (targetDate.before(todayStartDate)) {
            if (targetDate.before(yesterdayStartDate)) {
                // Older than yesterday but within 156 hours (six and a half days) of now gets a
                // weekday name: with now Wednesday 10:00 and the target the previous Friday 09:00,
                // the gap is 121 hours, giving 星期五. Anything further back gets a full date.
                if (Math.abs(targetDate.getTime() - currentDate.getTime()) <= (6 * 24 + 12) * 60 * 60 * 1000L) {
                    String[] WEEK_DAYS = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
                    Calendar c = Calendar.getInstance();
                    c.setTime(targetDate);
                    // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one indexes
                    // this array, which starts with 星期日.
                    int w = c.get(Calendar.DAY_OF_WEEK) - 1;
                    day = WEEK_DAYS[w];
                } else {
                    // Compact mode uses a two-digit year with slashes; otherwise the Chinese
                    // year-month-day form is used.
                    SimpleDateFormat dayFormat = simple ? new SimpleDateFormat("yy/MM/dd", Locale.getDefault()) : new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                    day = dayFormat.format(targetDate);
                }
            } else {
                day = "昨天";
            }
        }
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String hour = hourFormat.format(targetDate);

        // An empty day means today, so only the time is shown. In simple mode a day label replaces
        // the time entirely; otherwise the time is appended, as in 昨天 09:30.
        return TextUtils.isEmpty(day) ? hour : simple ? day : (day + " " + hour);
    }

    public static boolean isSameDay(long time_1, long time_2) {
        Date date1 = new Date(time_1);
        Date date2 = new Date(time_2);

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Compares calendar year and day of year in the default time zone, so 00:01 and 23:59 on
        // one local date match, while 23:59 and 00:01 of the next day do not.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @param millis 毫秒数
     * @return 四舍五入转换成秒
     */
    public static long toSeconds(long millis) {
        // Divides as a float, then rounds half up: 1500 ms gives 1.5 and becomes 2, while 1499 ms
        // gives 1.
        BigDecimal b = new BigDecimal(millis / 1000F);
        return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 按秒数格式化成时间,如 23:45
     *
     * @param duration 秒
     */
    public static String formatDuration(final int duration) {
        // Zero or negative durations show as 00:00.
        if (duration <= 0)
            return "00:00";
        // Under one hour the result is mm:ss; for example, 125 seconds gives 02:05.
        if (duration / 60 < 60) {
            int minutes = duration / 60;
            int seconds = duration % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        } else {
            // From one hour on the result is hh:mm:ss: 3725 seconds gives hours 1, minutes 3725 /
            // 60 % 60 = 2 and seconds 3725 - 3600 - 120 = 5, so 01:02:05.
            int hours = duration / (60 * 60);
            // 100 hours or more (360000 seconds and up) is capped at the fixed string 99:59:59,
            // keeping the hours field at two digits.
            if (hours > 99) {
                return "99:59:59";
            }
            int minutes = duration / 60 % 60;
            int seconds = duration - hours * 60 * 60 - minutes * 60;
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
    }

    private static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero; negatives and values of 10 or more are printed
        // unchanged.
        if (value < 10 && value >= 0) {
            return "0" + Integer.toString(value);
        } else {
            return Integer.toString(value);
        }
    }

    /**
     * 获取当前时间的毫秒数
     */
    public static long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * 判断按钮快速重复点击的情况
     * 使用单个变量，不需要绑定按钮，同时也方便页面的不同按钮共用，避免增加太多变量
     */
    private static long lastClickTime = 0;

    /**
     * 判断是否快速重复点击按钮
     */
    public static boolean isRapidRepeat() {
        long curClickTime = System.currentTimeMillis();
        long offset = curClickTime - lastClickTime;
        // A click less than 350 ms after the last accepted click counts as a repeat and does not
        // move lastClickTime, so the window is measured from the accepted click: clicks 200 ms and
        // then 400 ms after it give true, then false. The first call compares against 0 and is
        // accepted. An offset of 0, or a clock that moved backwards, is also accepted.
        if (0 < offset && offset < 350) {
            // 认为是快速点击了按钮
            return true;
        } else {
            lastClickTime = curClickTime;
        }

        return false;
    }

    /**
     * @return 格式化日期<p>如 5月1日 08:00 <p/>
     * 跨年：2013年5月1日 08:00<p/>
     */
    public static final String formatSmartDateTime(long timestamp) {
        // The one Calendar first captures the current year and is then moved to the target, so
        // only the year picks between the short pattern and the pattern with 年.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nowYear = now.get(Calendar.YEAR);
        now.setTimeInMillis(timestamp);
        String pattern = now.get(Calendar.YEAR) == nowYear ? "M月d日 HH:mm" : "yyyy年M月d日 HH:mm";
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        Date d = new Date(timestamp);
        return df.format(d);
    }

    /**
     * @param time 时间戳，0时表示当前时间
     * @return <p>5分钟内发的显示为刚刚</p>
     * <p/>
     * 1小时内显示：xx分钟前<p/>
     * <p/>
     * 超过1小时，当天显示：小时、分钟<p/>
     * <p/>
     * 昨天显示：昨天 小时、分钟<p/>
     * <p/>
     * 当年显示：月、日、小时、分钟<p/>
     * <p/>
     * 非当年显示：年、月、日
     */
    public static String formatChatTime(long time) {
        // Zero means now, which falls into the 刚刚 branch below.
        if (time == 0)
            time = System.currentTimeMillis();
        Calendar targetCalendar = Calendar.getInstance(Locale.getDefault());
        targetCalendar.setTimeInMillis(time);

        Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());
        nowCalendar.setTime(new Date());

        Calendar todayCalendar = Calendar.getInstance(Locale.getDefault());
        // Builds today's midnight by setting the date fields explicitly. Milliseconds are cleared
        // separately because this set overload leaves them untouched.
        todayCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        Calendar yesterdayCalendar = Calendar.getInstance(Locale.getDefault());
        yesterdayCalendar.setTimeInMillis(todayCalendar.getTimeInMillis() - 24 * 60 * 60 * 1000);

        String returnTime;

        // 判断今天
        if (!targetCalendar.before(todayCalendar)) {

            long betweenTime = nowCalendar.getTimeInMillis() - targetCalendar.getTimeInMillis();
            // The minute count is truncated: 17 minutes 30 seconds ago gives 17分钟前, and 60 minutes
            // or more shows HH:mm.
            if (betweenTime < 1000 * 60 * 5)
                returnTime = "刚刚";
            else if (betweenTime < 1000 * 60 * 60)
                returnTime = (int) (betweenTime / (60 * 1000)) + "分钟前";
            else
                returnTime = hourMinuteFormat.format(targetCalendar.getTime());
        }
        // 昨天
        else if (!targetCalendar.before(yesterdayCalendar)) {
            returnTime = "昨天 " + hourMinuteFormat.format(targetCalendar.getTime());
        } else {
            Calendar todayYearStartCalendar = Calendar.getInstance(Locale.getDefault());
            // January 1 of the current year at midnight. Earlier times show year, month and day
            // without a clock time.
            todayYearStartCalendar.set(nowCalendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
            todayYearStartCalendar.set(Calendar.MILLISECOND, 0);

            // 是否当年
            if (!targetCalendar.before(todayYearStartCalendar)) {
                returnTime = monthDayTimeFormat.format(targetCalendar.getTime());
            } else {
                returnTime = chineseDateFormat.format(targetCalendar.getTime());
            }
        }

        return returnTime;
    }


    /**
     * 今天、昨天加前缀，其余按给定格式
     *
     * @param timestamp
     * @param format    yy-MM-dd
     */
    public static String formatTimeWithPrefix(long timestamp, String format) {
        // 异常情况
        if (timestamp < 0) {
            // Only negative timestamps are rejected; 0 is formatted as an ordinary date.
            return "";
        }

        // 今天 0点
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();

        // 昨天
        calendar.add(Calendar.DATE, -1);
        // The same Calendar is moved back one day for yesterday's midnight and then forward two
        // for tomorrow's, so all three boundaries share one midnight base.
        long yesterday = calendar.getTimeInMillis();

        // 明天
        calendar.add(Calendar.DATE, 2);
        long tomorrow = calendar.getTimeInMillis();

        // Today covers [today, tomorrow) and yesterday covers the remaining [yesterday, today).
        // Anything else, including future days, uses the caller's pattern with HH:mm appended, so
        // format should hold only date fields; for example, yy-MM-dd becomes yy-MM-dd HH:mm.
        if (timestamp < tomorrow && timestamp >= today) {
            return "今天 " + formatTime(timestamp, "HH:mm");
        } else if (timestamp < tomorrow && timestamp >= yesterday) {
            return "昨天 " + formatTime(timestamp, "HH:mm");
        } else {
            return formatTime(timestamp, format + " HH:mm");
        }
    }

    /**
     * 今年内返回：12月05日<p/>
     * 今年外返回：2015年12月05日
     */
    public static String formatDateMonthDay(long timestamp) {
        // Moves a current Calendar to January 1 midnight of this year; adding one year gives the
        // exclusive end, so only timestamps within the current calendar year drop the year.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long yearStart = calendar.getTimeInMillis();

        calendar.add(Calendar.YEAR, 1);
        long yearend = calendar.getTimeInMillis();
        return timestamp < yearend && timestamp >= yearStart ?
                formatTime(timestamp, "MM月dd日") :
                formatTime(timestamp, "yyyy年MM月dd日");

    }

    // 相对当前时间展示日期 - 如：今天、昨天、yy/MM/dd
    public static String formatDayLabel(long time) {
        // Labels come from string resources through the session context, so that context has to be
        // available when this runs.
        Context context = UserSession.getContext();

        Date targetDate = new Date(time);

        // 今天零点
        final Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Date todayStartDate = todayStart.getTime();
        Date yesterdayStartDate = new Date(todayStartDate.getTime() - 24 * 60 * 60 * 1000);

        // 今天
        if (!targetDate.before(todayStartDate)) {
            // Times at or after today's midnight, future ones included, are labelled today.
            return context.getString(R.string.today);
        }

        // 昨天
        if (!targetDate.before(yesterdayStartDate)) {
            return context.getString(R.string.yesterday);
        }

        // Older dates use a two-digit year with slashes.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
        return dayFormat.format(targetDate);
    }

    // 展示相对当前时间 的时分，如：今天 12:56
    public static String formatDayLabelWithTime(long time) {
        Context context = UserSession.getContext();

        Date targetDate = new Date(time);

        // 今天零点
        final Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Date todayStartDate = todayStart.getTime();
        Date yesterdayStartDate = new Date(todayStartDate.getTime() - 24 * 60 * 60 * 1000);

        String labelWithTime;
        // 今天
        if (!targetDate.before(todayStartDate)) {
            // The pattern starts with a space to separate the label from the time, giving the
            // today string followed by, say, 12:56.
            SimpleDateFormat hourFormat = new SimpleDateFormat(" HH:mm", Locale.getDefault());
            labelWithTime = context.getString(R.string.today) + hourFormat.format(targetDate);
        }
        // 昨天
        else if (!targetDate.before(yesterdayStartDate)) {
            SimpleDateFormat hourFormat = new SimpleDateFormat(" HH:mm", Locale.getDefault());
            labelWithTime = context.getString(R.string.yesterday) + hourFormat.format(targetDate);
        }
        // 具体日期
        else {
            // Earlier days show month/day and time, with no year.
            SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
            labelWithTime = dayFormat.format(targetDate);
        }
        return labelWithTime;
    }


    //相对今天的 00:00 刻
    public static final long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static final long getTomorrowStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // Moves forward one day before zeroing the time, giving the next midnight; Calendar.add
        // handles month and year rollover.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static final long getNextWeekStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // Midnight seven days after today, which is not tied to the start of a calendar week.
        calendar.add(Calendar.DATE, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** 判断当前时间是不是和给定时间处于同一年 */
    public static final boolean isSameYear(long atMillis) {
        Calendar calNow = Calendar.getInstance();
        Calendar calAt = Calendar.getInstance();
        calAt.setTimeInMillis(atMillis);
        return calNow.get(Calendar.YEAR) == calAt.get(Calendar.YEAR);
    }

    /** 根据签发时间和有效天数判断状态：2 已过期，1 未过期 */
    public static final byte getExpireStatus(long signDayMills,int validDays){
        // validDays is widened to long before multiplying, so large day counts do not overflow
        // int; 30 days adds 2,592,000,000 ms. At or after that instant the status is 2, before it
        // 1.
        return System.currentTimeMillis() >= signDayMills + validDays * 86400000L ? (byte)2 : 1;
    }

    /**
     * 展示 今天 HH:mm、明天 HH:mm、MM月dd日 星期 HH:mm
     * @param timestamp 毫秒时间戳
     */
    public final static String formatDayWithPrefix(long timestamp)
    {
        // 异常情况
        if (timestamp <= 0)
        {
            // Zero and negative timestamps give an empty string.
            return "";
        }

        // 今天 0点
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();

        // 明天
        calendar.add(Calendar.DATE, 1);
        // Tomorrow's midnight and the midnight after it bound the 今天 and 明天 ranges.
        long tomorrow = calendar.getTimeInMillis();

        // 后天
        calendar.add(Calendar.DATE, 1);
        long afterTomorrow = calendar.getTimeInMillis();


        if (timestamp < tomorrow && timestamp >= today)
        {
            return "今天 " + formatTime(timestamp, "HH:mm");
        }
        else if (timestamp < afterTomorrow && timestamp >= tomorrow)
        {
            return "明天 " + formatTime(timestamp, "HH:mm");
        }

        else
        {
            // Past days, and days from the day after tomorrow on, show month, day, the
            // default-locale weekday name from E, and the time.
            return formatTime(timestamp, "MM月dd日 E" + " HH:mm");
        }
    }
}
