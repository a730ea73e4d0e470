/*
 * Combines a numeric code field of at most six digits, a send button and a hidden error line, and
 * runs the resend countdown on a main-looper Handler that getHandler returns. Posting a start
 * message to that handler sets the seconds and disables the button, and each step after that is a
 * TICK message sent one second apart that rewrites the button text. The button forwards clicks
 * only while sending is allowed and no countdown remains, and onDetachedFromWindow drops every
 * pending message.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 短信验证码输入：验证码框 + 获取按钮 + 错误提示。
 * 发送成功后向 getHandler() 发消息开始倒计时：what 0 短信、1 语音，arg1 秒数。
 * 短信倒计时期间，若允许语音验证码，则显示"语音验证码"入口（resendView）。
 */
public class MySmsCodeInput extends LinearLayout {

    public EditText codeEdit;
    private TextView sendButton;
    private TextView errorText;
    private TextView resendView;

    /**
     * 点击"获取验证码"
     */
    public View.OnClickListener onSendClickListener;

    /**
     * 是否提供语音验证码（境外号码没有）
     */
    public boolean voiceCodeEnabled;

    /**
     * sendEnabled is the caller's permission and remaining is the seconds left in the countdown;
     * the button is usable only when both allow it.
     */
    private boolean sendEnabled = true;
    private int remaining;

    /**
     * Any what other than TICK is taken as a start request, with what as the type (0 SMS, 1 voice)
     * and arg1 as the seconds.
     */
    private final Handler countdown = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TICK) {
                tick();
            } else {
                startCountdown(msg.what, msg.arg1);
            }
        }
    };

    private static final int TICK = 100;

    public MySmsCodeInput(Context context) {
        super(context);
        init(context);
    }

    public MySmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        codeEdit = new EditText(context);
        codeEdit.setSingleLine(true);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        row.addView(codeEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new TextView(context);
        sendButton.setText("获取验证码");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here as well as through the button's enabled state, so a click during a
                // countdown or while sending is disallowed is ignored.
                if (sendEnabled && remaining <= 0 && onSendClickListener != null) {
                    onSendClickListener.onClick(v);
                }
            }
        });
        row.addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorText = new TextView(context);
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(GONE);
        addView(errorText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param hint        验证码框提示
     * @param resendView  语音验证码入口，倒计时前隐藏
     * @param activeCode  是否激活码（激活时为 true；界面的提示文字已说明）。获取按钮初始可用，需禁用时调用 setSendEnabled
     */
    public final void setup(String hint, TextView resendView, boolean activeCode) {
        codeEdit.setHint(hint);
        this.resendView = resendView;
        if (resendView != null) {
            resendView.setVisibility(GONE);
        }
    }

    /**
     * During a countdown the button stays disabled; the stored flag is applied when tick reaches
     * zero.
     */
    public final void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
        sendButton.setEnabled(enabled && remaining <= 0);
    }

    public final void addTextChangedListener(TextWatcher watcher) {
        codeEdit.addTextChangedListener(watcher);
    }

    public final String getCode() {
        return codeEdit.getText().toString().trim();
    }

    /**
     * 空串隐藏错误提示
     */
    public final void setError(String error) {
        errorText.setText(error);
        errorText.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    /**
     * 倒计时用的 Handler
     */
    @Override
    public Handler getHandler() {
        return countdown;
    }

    /**
     * Only an SMS countdown (type 0) with voice codes enabled shows the voice entry, and type 1
     * hides it; tick does not change it afterwards. Removing pending TICKs first keeps a restart
     * from running two chains that would count down twice as fast.
     */
    private void startCountdown(int type, int seconds) {
        remaining = seconds;
        sendButton.setEnabled(false);
        if (resendView != null) {
            resendView.setVisibility(type == 0 && voiceCodeEnabled ? VISIBLE : GONE);
        }
        countdown.removeMessages(TICK);
        tick();
    }

    /**
     * Shows the current value, then decrements and schedules the next step. With 60 seconds the
     * button reads "60s" down to "1s", and one second after "1s" it reads "重新获取" and is enabled
     * only if sendEnabled is set.
     */
    private void tick() {
        if (remaining <= 0) {
            sendButton.setText("重新获取");
            sendButton.setEnabled(sendEnabled);
            return;
        }
        sendButton.setText(remaining + "s");
        remaining--;
        countdown.sendEmptyMessageDelayed(TICK, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears pending ticks and any unprocessed start messages, so nothing updates the views
        // after detach.
        countdown.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
