/*
 * Builds a Toast whose view is inflated from a custom layout holding the message text.
 */
package im.yixin.b.qiye.common.ui.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import im.yixin.qiye.R;

public final class CustomToast extends Toast {

    /**
     * Private, so instances come only from create.
     */
    private CustomToast(Context context) {
        super(context);
    }

    public static CustomToast create(Context context, CharSequence text, int duration) {
        CustomToast result = new CustomToast(context);
        // The layout is inflated with no parent because the toast owns the view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.m_toast, null);
        // The m_toast layout must contain a TextView with id m_message, or the cast or setText
        // fails.
        TextView tv = (TextView) view.findViewById(R.id.m_message);
        tv.setText(text);
        result.setView(view);
        // The duration goes straight to Toast, for example Toast.LENGTH_LONG.
        result.setDuration(duration);
        return result;
    }
}
