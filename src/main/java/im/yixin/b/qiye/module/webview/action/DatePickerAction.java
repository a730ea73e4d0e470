/*
 * Opens a single-wheel date dialog for a page and replies with the chosen date, or with a failure
 * on clear. excute reads an optional init and format, defaulting to now and yyyy-MM-dd, and calls
 * showDatePickerDialog while the activity is usable. On select, the dialog is dismissed and a
 * SUCCESS reply carries result (the date formatted by getDateTimeString) and time in epoch
 * milliseconds. onSelectClear dismisses the dialog and sends FAILURE with no data.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.ui.views.datepicker.SingleWheelDateDialog;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：时间选择框Action实现类
 */
public class DatePickerAction extends JsAction {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    public DatePickerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        //初始化显示的日期时间
        //显示的时间格式
        JSONObject json = JSON.parseObject(jsMessage.params);
        if (json == null) {
            json = new JSONObject();
        }
        Long init = json.getLong("init");
        if (init == null) {
            init = System.currentTimeMillis();
        }
        String format = json.getString("format");
        // Only a missing format is replaced; an empty string is kept, and SimpleDateFormat with an
        // empty pattern formats every date as an empty result.
        if (format == null) {
            format = DEFAULT_FORMAT;
        }

        if(mActivity == null || mActivity.isFinishing()){
            return;
        }
        showDatePickerDialog(init, format);

    }

    public void showDatePickerDialog(long init, final String format) {

        Calendar instance = Calendar.getInstance(Locale.getDefault());
        instance.setTimeInMillis(init);
        Context wrapper = 
                new ContextThemeWrapper(mActivity, R.style.DatePickerTheme);

        SingleWheelDateDialog datePickerDialog = new SingleWheelDateDialog(wrapper,
				wrapper.getString(R.string.op_select_date), "确定", "取消");

		// setup receives the same format that later shapes the reply string.
		datePickerDialog.setup(instance, format, new SingleWheelDateDialog.SelectListener() {

			@Override
			public void onSelectDone(SingleWheelDateDialog dialog, Calendar instance) {
				// The time is reported as the dialog's Calendar holds it, without zeroing seconds
				// or milliseconds.
				Date time = instance.getTime();

                String timeString = getDateTimeString(time, format);
                long timeLong = time.getTime();
                dialog.dismiss();
                JSONObject data = new JSONObject();
                data.put("result", timeString);
                data.put("time", timeLong);

				JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
				json.put("data", data);

				callJs(json);

			}

			@Override
			public void onSelectClear(SingleWheelDateDialog dialog) {
				dialog.dismiss();
				JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
				callJs(json);

			}
		});

		datePickerDialog.show();

	}


    /**
     * Builds a new SimpleDateFormat in the default locale on each call. An invalid pattern is
     * caught and logged, and null goes back as result.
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
