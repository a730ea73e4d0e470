/*
 * Builds the login form in code and appends it to the activity's layout; each page then sets it up
 * through the setters. The constructor runs build and then resetLayout, so subclass constructors
 * start from a default layout and change it. Button clicks and keyboard actions reach listener
 * only while loading is false. showLoading and hideLoading flip that flag together with the
 * enabled state of the button and the input. Errors and hints share one text view and differ only
 * in color.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

/**
 * 登录流程各页面（首次登录、账号、验证码、设置密码、找回密码、企业登录、重置密码）共用的界面：
 * 标题、四个可开关的区域（0 提示、1 账号、2 提示链接、3 备用输入）、输入框、提交按钮、
 * 错误/提示文字、网络提示和加载状态。内容放进 activity_login 的根布局。
 * 提交按钮触发 onPrimaryAction，输入法的完成键触发 onSecondaryAction。
 */
public class LoginView {

    public interface ActionCallback {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * 输入框：focus() 取得焦点并弹出键盘，reset() 清掉错误状态
     */
    public static class InputView extends EditText {
        public InputView(Context context) {
            super(context);
        }

        public final void focus() {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }

        public final void reset() {
            setError(null);
        }
    }

    public static final class Views {
        public TextView titleView;
        public TextView hintView;
        public TextView accountView;
        public TextView linkView;
        public InputView inputView;
        public InputView codeInput;
        public Button submitButton;
        public TextView errorView;
        public TextView networkHint;
        public ProgressBar progress;
        /**
         * Indexed 0 hint, 1 account, 2 link and 3 extra input, as build fills them; setVisibility
         * writes them in that order.
         */
        final View[] areas = new View[4];
    }

    /** 输入标志：密码 */
    public static final int FLAG_PASSWORD = 128;
    /** 输入标志：新密码 */
    public static final int FLAG_NEW_PASSWORD = 16;
    /** 输入标志：数字验证码（2 数字 | 4 最长 6 位） */
    public static final int FLAG_CODE = 6;

    public final TActionBarActivity activity;
    public final Context context;
    /**
     * Stored as given; AccountLoginView passes 1 and BizLoginView passes 5.
     */
    public final int type;
    public final Views views = new Views();

    public ActionCallback listener;
    public CancelCallback cancelListener;
    public boolean cancelable;
    public boolean loading;

    /**
     * The flags from the last setInputFlags call; reset applies them again.
     */
    private int inputFlags;

    public LoginView(TActionBarActivity activity, int type) {
        this.activity = activity;
        this.context = activity;
        this.type = type;
        build();
        resetLayout();
    }

    private void build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);

        views.networkHint = text(14);
        views.networkHint.setText("当前网络不可用，请检查网络设置");
        views.networkHint.setTextColor(Color.RED);
        views.networkHint.setVisibility(View.GONE);
        root.addView(views.networkHint);

        views.titleView = text(22);
        root.addView(views.titleView);

        views.hintView = text(14);
        views.areas[0] = views.hintView;
        root.addView(views.hintView);

        views.accountView = text(16);
        views.areas[1] = views.accountView;
        root.addView(views.accountView);

        // Single line with a done key; its editor actions drive onSecondaryAction.
        views.inputView = new InputView(context);
        views.inputView.setSingleLine(true);
        views.inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        views.inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action arrives here, not only done. While loading, or with no
                // listener, returning false leaves the action to the default handling.
                if (loading || listener == null) {
                    return false;
                }
                listener.onSecondaryAction();
                return true;
            }
        });
        root.addView(views.inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        views.linkView = text(14);
        views.areas[2] = views.linkView;
        root.addView(views.linkView);

        // The extra input in area 3, which resetLayout hides.
        views.codeInput = new InputView(context);
        views.codeInput.setSingleLine(true);
        views.areas[3] = views.codeInput;
        root.addView(views.codeInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        views.errorView = text(14);
        views.errorView.setVisibility(View.GONE);
        root.addView(views.errorView);

        views.submitButton = new Button(context);
        views.submitButton.setText("下一步");
        views.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during loading are dropped, in addition to the button being disabled
                // then.
                if (!loading && listener != null) {
                    listener.onPrimaryAction();
                }
            }
        });
        root.addView(views.submitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        views.progress = new ProgressBar(context);
        views.progress.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(views.progress, lp);

        // The form goes into the first child of the content frame when that child is a ViewGroup,
        // and into the frame itself otherwise. If the content view is set first, the form
        // therefore lands inside its root layout.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup host = content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup
                ? (ViewGroup) content.getChildAt(0) : content;
        host.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView text(int sp) {
        TextView tv = new TextView(context);
        // Text sizes are in sp, so they follow the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    private int dp(int dp) {
        // Rounded to the nearest pixel: 20 dp at density 2.625 is 52.5, plus 0.5 gives 53.5, which
        // truncates to 53.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 128 密码，16 新密码，6 数字验证码（最长 6 位），其他为普通文本
     */
    public final void setInputFlags(int flags) {
        inputFlags = flags;
        InputView input = views.inputView;
        // Flags are compared for equality, so a combined value such as 128 | 16 falls through to
        // plain text.
        if (flags == FLAG_PASSWORD || flags == FLAG_NEW_PASSWORD) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Passwords are cut off at 16 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else if (flags == FLAG_CODE) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            // An empty filter array drops any length limit left by an earlier password or code
            // setting.
            input.setFilters(new InputFilter[0]);
        }
    }

    /**
     * 标题栏文字，showBack 为 false 时不显示返回
     */
    public final void setActionTitle(boolean showBack, String title) {
        activity.setTitle(title);
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar only the title is set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    /**
     * 四个区域的可见性：0 提示、1 账号、2 提示链接、3 备用输入
     */
    public final void setVisibility(int hint, int account, int link, int extra) {
        views.areas[0].setVisibility(hint);
        views.areas[1].setVisibility(account);
        views.areas[2].setVisibility(link);
        views.areas[3].setVisibility(extra);
    }

    /**
     * 标题、提示、备用输入的提示、提示链接文字、输入框提示
     */
    public final void setTexts(String title, String hint, String extraHint, String linkText, String inputHint) {
        views.titleView.setText(title);
        views.hintView.setText(hint);
        views.codeInput.setHint(extraHint);
        views.linkView.setText(linkText);
        views.inputView.setHint(inputHint);
    }

    public final void setButtonText(int resId) {
        // Takes a string resource id, while the constructors set the button text as a string.
        views.submitButton.setText(resId);
    }

    /**
     * 回到默认布局：各区域可见、普通文本输入、无错误
     */
    public final void resetLayout() {
        // The default shows the hint, account and link, and hides the extra input.
        setVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        // This also overwrites inputFlags with 0, so a later reset() gives plain text until
        // setInputFlags is called again.
        setInputFlags(0);
        views.errorView.setVisibility(View.GONE);
        views.inputView.reset();
    }

    /**
     * 恢复本页的输入设置
     */
    public void reset() {
        setInputFlags(inputFlags);
    }

    /**
     * 账号已知时才能发起和账号相关的操作
     */
    public final boolean isInputValid() {
        // Checks the displayed account text, not the input field, and is false during loading.
        return !loading && views.accountView.getText() != null && views.accountView.getText().length() > 0;
    }

    /**
     * 同 isInputValid，不满足时给出提示
     */
    public final boolean validateInput() {
        if (isInputValid()) {
            return true;
        }
        // During loading no message is shown and only false is returned.
        if (!loading) {
            showError("账号不能为空");
        }
        return false;
    }

    public final void showLoading() {
        // The flag also makes the click and keyboard handlers ignore input.
        loading = true;
        views.errorView.setVisibility(View.GONE);
        views.progress.setVisibility(View.VISIBLE);
        views.submitButton.setEnabled(false);
        views.inputView.setEnabled(false);
    }

    public final void hideLoading() {
        // Clears the flag and enables the button and input again; the error text stays as it is.
        loading = false;
        views.progress.setVisibility(View.GONE);
        views.submitButton.setEnabled(true);
        views.inputView.setEnabled(true);
    }

    public final void showError(String text) {
        // Red marks an error, while showHint reuses the same view in green.
        views.errorView.setTextColor(Color.RED);
        views.errorView.setText(text);
        views.errorView.setVisibility(View.VISIBLE);
    }

    public final void showHint(String text) {
        // Same view as for errors; only the color, taken from resources, tells a hint apart.
        views.errorView.setTextColor(context.getResources().getColor(R.color.fn_green));
        views.errorView.setText(text);
        views.errorView.setVisibility(View.VISIBLE);
    }

    public final void setNetworkHintVisible(boolean visible) {
        views.networkHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 页面内容设置完后调用：输入框可用时取得焦点
     */
    public final void refresh() {
        // The input gets focus only when it is visible and enabled, so never during loading.
        if (views.inputView.getVisibility() == View.VISIBLE && views.inputView.isEnabled()) {
            views.inputView.focus();
        }
    }
}
