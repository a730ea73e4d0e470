/*
 * Books a phone conference for a later time: the user enters a subject and picks a start time, and
 * the booking is sent to the server. The start time defaults to the next full hour. checkTime
 * accepts only times between now and midnight at the start of the day two weeks ahead, and it runs
 * both when a date is picked and again at commit. The create button is enabled only while the
 * subject is non-empty. It is disabled while a booking is pending, and the booking reply in
 * onReceiveRemote turns it back on.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.b.qiye.module.teamsns.widget.NoEmojiEditText;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelBooksConferenceTrans;
import im.yixin.qiye.R;

import java.util.Calendar;

public class TelOrderActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {
    public static final int MAX_THEME_LENGTH = 20;
    private static final String ARG_DEADLINE = "arg_deadline";
    private static final String ARG_CHARGE = "arg_charge";
    private NoEmojiEditText mTheme;
    private View vTimeRoot;
    private TextView tvTime, mCreate;
    private Calendar selectedCalendar;
    private String mChargeUrl;

    /**
     * endTime is not read or written anywhere in this class.
     */
    private long endTime;

    /**
     * deadline is put into the Intent, but only the charge URL is read back; it is used for the
     * error dialog.
     */
    public static void start(Context context, long deadline, String chargeUrl) {
        Intent intent = new Intent(context, TelOrderActivity.class);
        intent.putExtra(ARG_DEADLINE, deadline);
        intent.putExtra(ARG_CHARGE, chargeUrl);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_create);
        initData();
        init();
    }

    private void initData() {
        mChargeUrl = getIntent().getStringExtra(ARG_CHARGE);
    }

    private void init() {
        initActionBar();
        mTheme = (NoEmojiEditText) findViewById(R.id.tel_con_theme);
        mTheme.addTextChangedListener(this);
        vTimeRoot = findViewById(R.id.tel_con_time_root);
        tvTime = (TextView) findViewById(R.id.tel_con_time);
        vTimeRoot.setOnClickListener(this);
        selectedCalendar = getNextFullHour();
        tvTime.setText(DateUtil.formatDate(selectedCalendar.getTime(), "MM月dd日 E HH:mm"));
        mCreate = (TextView) findViewById(R.id.tel_create);
        mCreate.setOnClickListener(this);
        // The button starts disabled because the subject starts empty; afterTextChanged enables
        // it.
        mCreate.setEnabled(false);
        findViewById(R.id.tel_protocol).setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar bar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(bar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    /**
     * 获取下一个整点时间
     */
    private Calendar getNextFullHour() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The fields below the hour are zeroed before one hour is added; for example 14:35:12
        // becomes 15:00:00.000. Calendar.add carries into the next day, so 23:40 becomes 00:00 on
        // the following day.
        c.add(Calendar.HOUR_OF_DAY, 1);
        return c;
    }

    /**
     * 提交预约
     */
    public void commit() {

        // Checks run in this order: network, then a trimmed non-empty subject, then the time
        // window. Only after all three pass is the button disabled and the request sent.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, R.string.net_broken2);
            return;
        }

        String theme = mTheme.getText().toString().trim();
        // The subject is trimmed here, so a subject of only spaces enables the button but is
        // rejected at this point.
        if (TextUtils.isEmpty(theme)) {
            ToastUtil.showToast(this, R.string.tel_theme_null);
            return;
        }

        boolean valid = checkTime(selectedCalendar);
        if (!valid) {
            return;
        }
        final long time = selectedCalendar.getTimeInMillis();
        mCreate.setEnabled(false);
        ProgressDialogs.show(this, "", true);
        FNHttpClient.telBookConference(theme, time);
    }

    /**
     * @param calender
     * @return true 合法，false 非法
     */
    private boolean checkTime(Calendar calender) {
        Calendar current = Calendar.getInstance();
        if (calender.before(current)) {
            ToastUtil.showToast(this, R.string.tel_before_error);
            return false;
        }

        // The upper bound is now plus two weeks, with the time of day cut back to midnight. For
        // example, at 15:20 the bound is 00:00 at the start of the day 14 days later, so 09:00 on
        // that day is rejected.
        Calendar latest = Calendar.getInstance();
        latest.setTime(current.getTime());
        latest.add(Calendar.WEEK_OF_YEAR, 2);
        latest.set(Calendar.HOUR_OF_DAY, 0);
        latest.set(Calendar.MINUTE, 0);
        latest.set(Calendar.SECOND, 0);
        latest.set(Calendar.MILLISECOND, 0);

        if (calender.after(latest)) {
            ToastUtil.showToast(this, R.string.tel_time_segment_error);
            return false;
        }

        return true;
    }

    private void setSelectedTime(Calendar calendar) {
        selectedCalendar = calendar;
        String time = DateUtil.formatDate(calendar.getTime(), "MM-dd E HH:mm");
        tvTime.setText(time);
    }

    /**
     * 显示日历
     */
    private void showCalendarDialog() {
        ContextThemeWrapper theme = new ContextThemeWrapper(this,
                R.style.DatePickerTheme);
        // The picker works on a copy, so turning it does not change selectedCalendar until a
        // choice passes checkTime.
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(selectedCalendar.getTime());
        CalendarPickerDialog dialog = new CalendarPickerDialog(theme,
                theme.getString(R.string.op_select_calendar), tmp, "MM-dd E",
                new CalendarPickerDialog.CalendarPickerListener() {

                    @Override
                    public void onSelectDone(CalendarPickerDialog dialog,
                                             Calendar calendar) {
                        // A time outside the window keeps the dialog open after checkTime's toast,
                        // so the user can pick again.
                        if (checkTime(calendar)) {
                            setSelectedTime(calendar);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onCalendarChanged(CalendarPickerDialog dialog,
                                                  Calendar calendar) {

                    }
                });
        dialog.show();
    }



    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.what == 2000 && remote.action == 2056) {
            // The button is re-enabled and the progress dialog closed before the result is
            // checked, so both are reset on success and on failure.
            mCreate.setEnabled(true);
            ProgressDialogs.dismiss();
            TelBooksConferenceTrans trans = (TelBooksConferenceTrans) remote.getObject();
            if (trans.isSuccess()) {
                TelBookConferenceResInfo result = (TelBookConferenceResInfo) trans.getResData();
                TelOrderSuccessActivity.start(this, result);
                finish();
            } else if (!isFinishing()) {
                TelNowDialogHelp.createError(this, trans, mChargeUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_con_time_root:
                showCalendarDialog();
                break;
            case R.id.tel_create:
                commit();
                break;
            case R.id.tel_protocol:
                WebViewActivity.startExcept(this, "https://conference.example/pages/protocol.html");
                break;

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The toast appears on every change while the text is 20 characters or longer; the text
        // itself is not cut here.
        if (mTheme.getText().toString().length() >= MAX_THEME_LENGTH) {
            ToastUtil.showToast(this, R.string.tel_theme_limit);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The untrimmed text is checked, so whitespace alone also enables the button.
        if (TextUtils.isEmpty(s.toString())) {
            mCreate.setEnabled(false);
        } else {
            mCreate.setEnabled(true);
        }

    }
}
