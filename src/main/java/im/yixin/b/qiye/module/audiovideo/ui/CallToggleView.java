package im.yixin.b.qiye.module.audiovideo.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A labelled toggle of the call screens (mute, speaker, camera). ACTIVE shows it highlighted;
 * setActive(false) greys it out and ignores taps.
 */
public class CallToggleView extends TextView {

    private VoiceState state = VoiceState.INACTIVE;

    public CallToggleView(Context context, String label) {
        super(context);
        setText(label);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        refresh();
    }

    public VoiceState getState() {
        return state;
    }

    public void setState(VoiceState state) {
        this.state = state;
        refresh();
    }

    public void setActive(boolean active) {
        setEnabled(active);
        setAlpha(active ? 1f : 0.4f);
    }

    private void refresh() {
        setTextColor(state == VoiceState.ACTIVE ? 0xFF2E8CEF : 0xFF333333);
    }
}
