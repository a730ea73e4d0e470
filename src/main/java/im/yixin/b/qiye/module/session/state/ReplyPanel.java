/*
 * Reply action panel that passes clicks to an outside listener and then hides itself. hide either
 * removes the container at once, or slides it out to the right over 500 ms and sets it gone when
 * the animation ends. A container that is already gone is left alone.
 */
package im.yixin.b.qiye.module.session.state;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * 回复操作面板
 */
public final class ReplyPanel implements View.OnClickListener {
    public LinearLayout container;
    public TextView titleText;
    public Handler handler;
    public View.OnClickListener clickListener;
    public Runnable hideRunnable;
    private Context context;
    private boolean autoHide;

    @Override
    public void onClick(View v) {
        // The panel hides only when a listener is set, and it animates only if autoHide is true.
        if (clickListener != null) {
            clickListener.onClick(v);
            hide(autoHide);
        }
    }

    public void hide(boolean animate) {
        if (View.GONE == container.getVisibility()) {
            return;
        }
        if (animate) {
            Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
            slideOut.setInterpolator(new AccelerateDecelerateInterpolator());
            slideOut.setDuration(500);
            // Fill-after holds the slid-out position until onAnimationEnd sets the container gone.
            slideOut.setFillAfter(true);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            container.startAnimation(slideOut);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
