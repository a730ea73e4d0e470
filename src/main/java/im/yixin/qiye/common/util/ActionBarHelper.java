/*
 * Installs a custom view in the support action bar of a TActionBarActivity: either a clickable
 * text button on the right, or any layout with a width chosen by the caller. Both paths turn on
 * custom-view display while keeping the title visible. Both inflate without a parent, then set
 * explicit ActionBar.LayoutParams aligned right and vertically centred. Each call replaces the
 * custom view set by any earlier call, so only one such view shows at a time.
 */
package im.yixin.qiye.common.util;

import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

/**
 * 自定义ActionBar
 */


public final class ActionBarHelper {

    /**
     * @return action bar 右侧自定义TextView
     */
    public static TextView addRightTextButton(TActionBarActivity activity, int stringId, View.OnClickListener listener) {
        // Resolves the string resource and delegates, so both overloads share one inflation path.
        return addRightTextButton(activity, activity.getString(stringId), listener);
    }

    /**
     * @return action bar 右侧自定义TextView
     */
    public static TextView addRightTextButton(TActionBarActivity activity, String text, View.OnClickListener listener) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView = inflater.inflate(R.layout.nim_action_bar_right_clickable_tv, null);
        TextView textButton = (TextView) customView.findViewById(R.id.action_bar_right_clickable_textview);
        textButton.setText(text);
        // The view was inflated with a null parent, so its root layout params are not applied;
        // wrap-content size and right gravity are supplied here instead.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(customView, layoutParams);
        textButton.setOnClickListener(listener);

        return textButton;
    }

    /**
     * @param activity Activity
     * @param layoutId layout resource
     * @param width    custom view width
     * @return ActionBar custom view
     */
    public static View addCustomActionBarView(TActionBarActivity activity, int layoutId, int width) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView = inflater.inflate(layoutId, null);
        // The height always fills the bar; only the width comes from the caller.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(customView, layoutParams);
        return customView;
    }

}
