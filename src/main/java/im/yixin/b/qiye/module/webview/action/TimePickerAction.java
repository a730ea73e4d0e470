/*
 * Opens a time picker preset from the page's "init" timestamp and returns the picked time. The
 * start hour and minute are read through a Calendar in the device's default time zone. The
 * picker's callback replies SUCCESS with the time as zero-padded "HH:mm" plus separate hour and
 * minute numbers. Nothing is sent when the activity is gone or finishing, or when the user never
 * confirms a time.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.common.ui.views.datepicker.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time picker starting at "init" (millis, now if absent); returns the chosen time as "HH:mm"
 * with its hour and minute.
 */
public class TimePickerAction extends JsAction {

    public TimePickerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // getLongFromJsonByKey gives 0 for a missing key, so an absent "init" is seen first.
        long init = JsonParseUtil.getValueFromJsonByKey(jsMessage.params, "init", null) == null
                ? System.currentTimeMillis() : JsonParseUtil.getLongFromJsonByKey(jsMessage.params, "init");
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Calendar.getInstance uses the default time zone, so the same "init" shows a different
        // hour on devices in different zones.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(init);
        // The title is read straight from the params and handed to the dialog as is.
        String title = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "title");
        new TimePickerDialog(mActivity, title, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                new TimePickerDialog.TimeSelectListener() {
                    @Override
                    public void onSelectTimeDone(int hour, int minute) {
                        JSONObject data = new JSONObject();
                        // Locale.US keeps ASCII digits whatever the device locale; hour 9 and
                        // minute 5 give "09:05".
                        data.put("result", String.format(Locale.US, "%02d:%02d", hour, minute));
                        data.put("hour", hour);
                        data.put("minute", minute);
                        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                        json.put("data", data);
                        callJs(json);
                    }
                }).show();
    }
}
