/*
 * Builds an alert dialog in two phases. Setters store title, message and button settings in fields
 * and touch widgets only if they already exist. onCreate then inflates the layout and pushes every
 * stored value onto the views it finds, so the intended order is constructor, setters, then show.
 * A color of -99999999 or a size of -100000000 means not set, which leaves the layout's own style
 * in effect. Every widget lookup is null-checked, so a custom layout may leave out any of these
 * views.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseAlertDialog extends Dialog {

    /**
     * Resolved once, when the class is initialized, from UserSession's context; it is the default
     * color of the positive button.
     */
    public static final int accentColor = ContextCompat.getColor(UserSession.getContext(), R.color.txt_green);

	private Context context;
	
	private CharSequence title = "";
	private CharSequence message = "";
	private CharSequence message2 = "";
	private CharSequence positiveText = "";
	private CharSequence negativeText = "";
	
	// custom color or size
	private int titleColor=-99999999;
	private int messageColor=-99999999;
	private int positiveColor=accentColor;
	private int negativeColor=-99999999;
	/**
	 * -100000000 marks a text size as not set and is checked the same way before setTextSize.
	 */
	private float titleSize=-100000000;
	private float messageSize=-100000000;
	private float positiveSize=-100000000;
	private float negativeSize=-100000000;
	//custom layout
	private int layoutResId;
	
	//default flag
	private boolean showPositive = true;
	/**
	 * With these defaults only the message and the positive button show until setters change them.
	 */
	private boolean showNegative = false;
	private boolean showTitle = false;
	private boolean showMessage = true;
	private boolean showCloseButton = false;
	
	// button listeners
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	//子view & listener
	private HashMap<Integer, View.OnClickListener> viewClickListeners=new HashMap<>();
	
	//widget
	private View titleContainer;
	private ImageButton closeButton;
	private TextView titleText;
	private TextView messageText;
    private TextView messageText2;
	private Button negativeButton;
	private Button positiveButton;
	private View dividerView;

	/**
	 * public constructor for dialog not with default layout
	 * @param context
	 * @param layoutResId  用户自定义布局id
	 */
	public BaseAlertDialog(Context context,int layoutResId) {
		super(context, R.style.dialog_default_style);
		this.context = context;
		// -1 leaves layoutResId untouched so a delegating constructor can set the default layout
		// afterwards.
		if(-1!=layoutResId){
			this.layoutResId=layoutResId;
		}
		android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 *
	 * construct the dialog with default layout
	 * @param context
	 */
	private BaseAlertDialog(Context context) {
		this(context,-1);
		layoutResId = R.layout.nim_easy_alert_dialog_default_layout;
	}

	/**
	 * 1.constructor -> 2.setXXX -> 3.show()
	 * @param context
	 * @param flag  no params
	 */
	public BaseAlertDialog(Context context, byte flag) {
		// The flag's value is never read; it only sets this public signature apart from the
		// layout-id constructor.
		this(context);
		layoutResId = R.layout.nim_easy_alert_dialog_default_layout;
	}

	///////////////// Public API
	/**
	 * 对话框的标题;
	 * @param title 对话框的标题
	 */
	@Override
	public void setTitle(CharSequence title) {
		// A null or empty title hides the title area. A null title also keeps the stored text, so
		// setTitle(null) after setTitle("A") hides the bar but keeps "A".
		showTitle = !TextUtils.isEmpty(title);
		setTitleVisible(showTitle);
		if (title != null) {
			this.title = title;
			if (titleText != null) {
				titleText.setText(title);
			}
		}
	}

    /**
     * 显示/隐藏整个titleview(包括titleText, closeButton)
     */
	public final void setTitleVisible(boolean visible) {
		showTitle=visible;
		if (titleContainer != null) {
			titleContainer.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 显示/隐藏对话框内容区域
	 * @param visible
	 */
	public final void setMessageVisible(boolean visible) {
		this.showMessage = visible;
		if (messageText != null) {
			messageText.setVisibility(showMessage ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 补充/修改 对话框内容
	 */
	public final void setMessage(CharSequence message) {
		// A null message is ignored and the previous text stays.
		if (message != null) {
			this.message = message;
			if (messageText != null) {
			    messageText.setText(message);
			}
		}
	}
	
	/**
	 * set positive button
	 * @param text 按钮文案
	 * @param color 按钮字体颜色
	 */
	public final void setPositiveButton(CharSequence text,int color,View.OnClickListener listener) {
		showPositive=true;
		// Empty or null text falls back to the R.string.ok label, and the size goes back to not
		// set, so the layout's size is used.
		positiveText = TextUtils.isEmpty(text) ? context.getString(R.string.ok) : text;
		positiveColor = color;
		positiveSize = -100000000;
		positiveListener = listener;
		if (positiveButton != null) {
			positiveButton.setText(positiveText);
			positiveButton.setTextColor(positiveColor);
			if (-100000000 != positiveSize) {
				positiveButton.setTextSize(positiveSize);
			}
			positiveButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * set default positive button ,with color default
	 * @param text	按钮文案
	 */
	public final void setDefaultPositiveButton(CharSequence text,View.OnClickListener listener){
		setPositiveButton(text, accentColor, listener);
	}

	/**
	 * set negative button
	 * @param text 按钮文案
	 */
	public final void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		showNegative=true;
		// Empty text falls back to R.string.cancel, and color and size go back to not set. The
		// button and divider are only made visible in onCreate, so call this before the dialog is
		// first shown.
		negativeText = TextUtils.isEmpty(text) ? context.getString(R.string.cancel) : text;
		negativeColor = -99999999;
		negativeSize = -100000000;
		negativeListener = listener;
		if (negativeButton != null) {
			negativeButton.setText(negativeText);
			if (-99999999 != negativeColor) {
				negativeButton.setTextColor(negativeColor);
			}
			if (-100000000 != negativeSize) {
				negativeButton.setTextSize(negativeSize);
			}
			negativeButton.setOnClickListener(listener);
		}
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		titleContainer=findViewById(R.id.easy_dialog_title_view);
		if(titleContainer!=null){
			setTitleVisible(showTitle);
		}
		
		// showCloseButton is false by default, so the close button stays hidden.
		closeButton=(ImageButton) findViewById(R.id.easy_dialog_title_button);
		if(closeButton!=null){
			closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
		}
		
		titleText = (TextView) findViewById(R.id.easy_dialog_title_text_view);
		if (titleText != null) {
				// The stored title is written even while hidden, so a later setTitleVisible(true)
				// shows it.
				titleText.setText(title);
			
			if (-99999999 != titleColor) {
				titleText.setTextColor(titleColor);
			}
			if (-100000000 != titleSize) {
				titleText.setTextSize(titleSize);
			}
		}
		
		messageText = (TextView) findViewById(R.id.easy_dialog_message_text_view);
		if(messageText!=null){

            // lets long content scroll
            messageText.setMovementMethod(ScrollingMovementMethod.getInstance());

				messageText.setText(message);
				setMessageVisible(showMessage);
			
			if (-99999999 != messageColor) {
				messageText.setTextColor(messageColor);
			}
			if (-100000000 != messageSize) {
				messageText.setTextSize(messageSize);
			}
		}

        messageText2 = (TextView) findViewById(R.id.easy_dialog_message_2);
        // The second message line only appears when message2 is non-empty; otherwise the layout's
        // own visibility stands.
        if(messageText2 != null && !TextUtils.isEmpty(this.message2)){
            messageText2.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageText2.setVisibility(View.VISIBLE);
            messageText2.setText(message2);
        }
		
		
		positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
		// This only makes the positive button visible and never hides it, so when showPositive is
		// false the layout decides.
		if(showPositive&&positiveButton!=null){
			positiveButton.setVisibility(View.VISIBLE);
			if (-99999999 != positiveColor) {
				positiveButton.setTextColor(positiveColor);
			}
			
			if (-100000000 != positiveSize) {
				positiveButton.setTextSize(positiveSize);
			}
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(positiveListener);
		}
		
		negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
		dividerView =findViewById(R.id.easy_dialog_btn_divide_view);
		// The negative button and divider are shown or hidden together, and only when the layout
		// has both.
		if(negativeButton!=null&&dividerView!=null){
			if (showNegative) {
				negativeButton.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
				
				if (-99999999 != negativeColor) {
					negativeButton.setTextColor(negativeColor);
				}
				
				if (-100000000 != negativeSize) {
					negativeButton.setTextSize(negativeSize);
				}
				
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(negativeListener);
			} else {
				negativeButton.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
		}
		
		if (viewClickListeners != null && viewClickListeners.size() != 0) {
			for (Map.Entry<Integer, View.OnClickListener> entry : viewClickListeners.entrySet()) {
				View v = findViewById(entry.getKey());
				if (v != null && entry.getValue() != null) {
					v.setOnClickListener(entry.getValue());
				}
			}
		}
		
		ViewGroup alertLayout = (ViewGroup) findViewById(R.id.easy_alert_dialog_layout);
		if (alertLayout != null) {
			ViewGroup.LayoutParams params = alertLayout.getLayoutParams();
			// Overrides the layout's width with ScreenUtil's scaled short side.
			params.width = ScreenUtil.getScaledShortSide();
			alertLayout.setLayoutParams(params);
		}
	}
}
