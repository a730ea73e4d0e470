/*
 * Opens a calendar picker for a page and returns the picked moment both as formatted text and as
 * epoch milliseconds. excute reads an optional init time and output format from the params,
 * falling back to the current time and yyyy-MM-dd. It calls showPickerDialog only while the
 * activity is still usable. The dialog's listener zeroes seconds and milliseconds, formats the
 * time with getDateTimeString, sends a SUCCESS reply with result and time, and then dismisses the
 * dialog.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：日历时间选择框Action实现类
 *
 */
public class CalendarPickerAction extends JsAction {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    public CalendarPickerAction(JSMessage jsMessage,
                                YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        //初始化显示的日期时间
        //显示的时间格式
        JSONObject json = JSON.parseObject(jsMessage.params);
        // A null parse result is replaced by an empty object, so the defaults below apply instead
        // of failing.
        if (json == null) {
            json = new JSONObject();
        }
        Long init = json.getLong("init");
        if (init == null) {
            init = System.currentTimeMillis();
        }
        String format = getString(json, "format");
        // TextUtils.isEmpty also catches "", which SimpleDateFormat would otherwise use to format
        // every date as an empty string.
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }

        if(mActivity == null || mActivity.isFinishing()){
            return;
        }
        showPickerDialog(init, format);

    }

    public void showPickerDialog(long init, final String format) {
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        //保存初始选择时间
        instance.setTimeInMillis(init);


        ContextThemeWrapper wrapper = new ContextThemeWrapper(mActivity, R.style.DatePickerTheme);
        CalendarPickerDialog pickerDialog =
                new CalendarPickerDialog(wrapper, mActivity.getString(R.string.op_select_calendar), instance, DEFAULT_FORMAT, new CalendarPickerDialog.CalendarPickerListener() {
                    @Override
                    public void onSelectDone(CalendarPickerDialog dialog, Calendar time) {
                        // Zeroing seconds and milliseconds rounds time down to a whole minute: a
                        // pick at 10:15:42.318 is reported as 10:15:00.000 in both result and
                        // time.
                        time.set(Calendar.SECOND, 0);
                        time.set(Calendar.MILLISECOND, 0);

                        Date timeDate = time.getTime();
                        String timeString = getDateTimeString(timeDate, format);
                        long timeLong = timeDate.getTime();

                        JSONObject data = new JSONObject();
                        data.put("result", timeString);
                        data.put("time", timeLong);

                        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                        json.put("data", data);

                        callJs(json);
                        dialog.dismiss();

                    }

                    @Override
                    public void onCalendarChanged(CalendarPickerDialog dialog, Calendar time) {

                    }
                });

        pickerDialog.show();
    }


    /**
     * Builds a new SimpleDateFormat in the default locale on each call. An invalid pattern throws
     * inside the try, is logged, and yields null, which then goes out as a null result.
     */
    public static String getDateTimeString(Date date, String format) {
        String result = null;
        try {
            result = new SimpleDateFormat(format, Locale.getDefault()).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
