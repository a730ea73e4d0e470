/*
 * Recording panel for a tap-to-record voice flow. While recording it shows a scrolling wave, or a
 * countdown in earpiece mode, and it passes every user decision to recordCallback. The
 * SessionControl callbacks drive it: onStart shows a guide dialog whose button calls
 * startRecording, onPositionChanged feeds amplitude into the wave, onProgress updates the
 * countdown, and onStop asks whether to send or cancel. The two CircleView buttons report touches:
 * a release inside send finishes the recording, and a release inside cancel cancels it.
 * recordCallback is public and must be set by the owner; each call through it is skipped while it
 * is null.
 */
package im.yixin.b.qiye.module.session.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.module.session.callback.SessionControl;
import im.yixin.qiye.module.session.helper.AudioRecordHelper;
import im.yixin.b.qiye.module.session.widget.CircleView;
import im.yixin.b.qiye.module.session.widget.RecordAnimationWaveView;
import im.yixin.qiye.R;

/**
 * 双击录音视图类
 */
public class DoubleClickRecordView extends FrameLayout implements SessionControl {

    /** 录音处理接口 */
    public AudioRecordHelper recordCallback;

    /** 录音-Dialog */
    private BaseAlertDialog cancelDialog;

    /** 录音-指引Dialog */
    private BaseAlertDialog firstEnterDialog;

    /** 波形动画 */
    private RecordAnimationWaveView waveView;

    /** 操作提示文字 */
    private TextView timeText;

    /** 倒数计时文字 */
    private TextView countDownText;

    public DoubleClickRecordView(Context context) {
        this(context, null);
    }

    // 拦截属性用于录音时拦截点击处理，避免界面在录音时点击其他控件
    private boolean locked = false;

    public DoubleClickRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleClickRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The touch listeners below restore this same colour when a finger leaves a button, so the
        // values must change together.
        setBackgroundColor(0xf2111111);

        // 防止触摸后控件下面的View收到触摸事件
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.recordview_doubleclick_layout, this);

        CircleView sendBtn = this.findViewById(R.id.send);
        CircleView cancelBtn = this.findViewById(R.id.cancel);

        // 以下两个事件处理有两块核心逻辑，
        // MotionEvent.ACTION_UP事件，作为松开手指事件回传录音处理接口进行处理
        // onTouch第一个参数是事件对象，onTouch被调用的时候可以监测这个事件的action，是DOWN,UP还是MOVE
        // 通过event.getAction() 得到该事件是干什么的。
        // 第二个参数表示 手指现在在不在view的区域里。
        sendBtn.touchListener = new CircleView.TouchListener() {
            @Override
            public void onTouch(MotionEvent event, boolean inside) {
                // Only a release inside the button sends. Sliding out first lands in the else
                // branch, which only restores the background and makes no callback.
                if (inside) {
                    // 发送语音消息
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (recordCallback != null) {
                            // Passes false here, while the send button of the onStop dialog passes
                            // true.
                            recordCallback.finishRecording(false);
                        }
                    }
                } else {
                    // 手指移出按钮区域，恢复背景色
                    setBackgroundColor(0xf2111111);
                }
            }
        };

        // 以下两个事件处理有两块核心逻辑，
        // MotionEvent.ACTION_UP事件，作为松开手指事件回传录音处理接口进行处理
        // onTouch第一个参数是事件对象，onTouch被调用的时候可以监测这个事件的action，是DOWN,UP还是MOVE
        // 通过event.getAction() 得到该事件是干什么的。
        // 第二个参数表示 手指现在在不在view的区域里。
        cancelBtn.touchListener = new CircleView.TouchListener() {
            @Override
            public void onTouch(MotionEvent event, boolean inside) {

                if (inside) {

                    // 取消录音
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (recordCallback != null) {
                            recordCallback.cancelRecording(true);
                        }
                    }
                } else {

                    // 手指移出按钮区域，恢复背景色
                    setBackgroundColor(0xf2111111);
                }
            }
        };

        // 波形动画
        waveView = (RecordAnimationWaveView) findViewById(R.id.wave);
        // 计时提示文字
        timeText = (TextView) findViewById(R.id.time);
        // 倒数计时文字
        countDownText = (TextView) findViewById(R.id.count_down_time);

        // Starts in wave mode: the wave is visible, the prompt text is invisible but keeps its
        // layout space, and the countdown is removed from layout.
        onEarpieceChanged(false);
    }

    /**
     * While locked is true, every touch is claimed by this layout, so the send and cancel buttons
     * stop receiving events. Otherwise FrameLayout's default decision applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Shows a fixed prompt plus the number received. Both views are visible only in earpiece mode,
     * so calls in wave mode update hidden text.
     */
    @Override
    public void onProgress(int progress) {

        // 提示操作计时提示文字
        timeText.setText(R.string.recordview_count_down);

        // 倒数计时文字
        countDownText.setText(String.valueOf(progress));

    }

    @Override
    public void onEarpieceChanged(boolean isEarpieceMode) {
        if (isEarpieceMode) {
            waveView.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.VISIBLE);
        } else {
            waveView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            countDownText.setVisibility(View.GONE);
        }
    }

    // 计算波形高度时输入值的上限
    private final static int MAX_POSITION = 25000;

    @Override
    public void onPositionChanged(int maxPosition) {

        // Adding one per sample shifts every bar by one pixel. RecordAnimationWaveView wraps this
        // value by the bar stride, so the wave scrolls in a loop.
        waveView.scrollOffset++;

        // 设置波形图高度
        if (maxPosition > MAX_POSITION) {
            maxPosition = MAX_POSITION;
        }

        // The clamped input maps linearly onto the range above the default height. For example,
        // 12500 gives half of the 75 dp gap, so the bar is about 5 + 37.5 = 42.5 dp, truncated to
        // whole pixels. Any input at or above 25000 reaches maxBarHeight.
        float heightAboveDefault = (float) (maxPosition)
                / (float) MAX_POSITION
                * (float) (RecordAnimationWaveView.maxBarHeight - RecordAnimationWaveView.defaultBarHeight);
        int barHeight = (int) (heightAboveDefault + RecordAnimationWaveView.defaultBarHeight);
        // The append is posted to the wave view's message queue, so the list change and the redraw
        // happen on the UI thread.
        waveView.post(new RecordAnimationWaveView.Machine(waveView, barHeight));
    }

    /**
     * Builds a new non-cancelable dialog on each call, so the user has to choose send or cancel.
     * Each button dismisses the dialog before it reports the choice.
     */
    @Override
    public void onStop() {

        // 提示对话框
        cancelDialog = new BaseAlertDialog(getContext(), (byte) 0);
        cancelDialog.setCancelable(false);

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                if (cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
            }
        };

        cancelDialog.setNegativeButton(
                getContext().getResources().getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        if (recordCallback != null) {
                            recordCallback.cancelRecording(true);
                        }
                    }
                });

        cancelDialog.setDefaultPositiveButton(
                getContext().getResources().getString(R.string.send),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        if (recordCallback != null) {
                            recordCallback.finishRecording(true);
                        }
                    }
                });

        // The tip string takes one format argument, supplied here as a constant.
        cancelDialog.setMessage(getContext().getResources().getString(
                R.string.recordview_dialog_tip, 59));
        cancelDialog.show();
    }

    /**
     * Recording does not start here. It begins only when the single button of the guide dialog is
     * tapped, and the dialog cannot be dismissed by back or an outside touch.
     */
    @Override
    public void onStart() {

        // 首次录音信息提示对话框
        firstEnterDialog = new BaseAlertDialog(getContext(), (byte) 0);
        firstEnterDialog.setCancelable(false);

        firstEnterDialog.setDefaultPositiveButton(
                getContext().getResources().getString(R.string.double_click_first_enter_btn_text),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (firstEnterDialog != null) {
                            firstEnterDialog.dismiss();
                        }
                        if (recordCallback != null) {
                            recordCallback.startRecording();
                        }
                    }
                });

        firstEnterDialog.setMessage(getContext().getResources().getString(R.string.double_click_first_enter_tips));

        // 自定义dialog UI
        int backgroundColor = getContext().getResources().getColor(R.color.color_242424);
        // The dialog layout and divider are recoloured after setMessage. Either lookup may return
        // null, in which case that part keeps its default look.
        ViewGroup dialogLayout = (ViewGroup) firstEnterDialog.findViewById(R.id.easy_alert_dialog_layout);
        if (dialogLayout != null) {
            dialogLayout.setBackgroundColor(backgroundColor);
        }
        int dividerColor = getContext().getResources().getColor(R.color.color_20ffffff);
        View divider = firstEnterDialog.findViewById(R.id.easy_dialog_divider);
        if (divider != null) {
            divider.setBackgroundColor(dividerColor);
        }

        firstEnterDialog.show();
    }

}
