/*
 * Shows a banner saying whether audio goes through the earpiece or the speaker, sets that route on
 * AudioPlayManager, performs a click on the view passed in, and fades the banner out after three
 * seconds. One Handler drives both the delayed hide and the delayed click. The last instance built
 * from a non-null view is kept in the static current field.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.module.session.audio.AudioPlayManager;
import im.yixin.qiye.R;

public final class AudioModeTip {

    /**
     * Set only by the constructor, so a null view leaves it pointing at the earlier tip.
     */
    public static AudioModeTip current;

    public View rootView;

    private View closeButton;

    public TextView modeText;

    public ImageView modeIcon;

    public Handler handler;

    /**
     * Kept so that a new show, or a repeated hide, can cancel a fade that is still running.
     */
    ViewPropertyAnimator hideAnimator = null;

    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            // 400 ms fade; at the end the view is hidden and alpha goes back to 1, so the next
            // show starts opaque.
            hideAnimator = rootView.animate().setDuration(400).alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.setVisibility(View.GONE);
                    rootView.setAlpha(1);
                }
            });
            hideAnimator.start();
        }
    };

    private Runnable clickRunnable = null;

    public AudioModeTip(View view) {
        // With a null view every field stays null and current is not updated.
        if (view == null) {
            return;
        }

        handler = new Handler();
        rootView = view;

        modeText = (TextView) rootView.findViewById(R.id.audio_mode_text);
        modeIcon = (ImageView) rootView.findViewById(R.id.audio_mode_icon);
        closeButton = rootView.findViewById(R.id.audio_mode_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual close cancels the pending hide and skips the fade, restoring alpha
                // directly.
                handler.removeCallbacks(hideRunnable);
                rootView.setVisibility(View.GONE);
                rootView.setAlpha(1);
            }
        });

        current = this;
    }

    public final void show(final View clickView, boolean earpiece) {

        if (earpiece) {
            modeIcon.setImageResource(R.drawable.audio_ear_icon);
            modeText.setText(R.string.audio_ear_play);
        }
        else {
            modeIcon.setImageResource(R.drawable.audio_speaker_icon);
            modeText.setText(R.string.audio_speaker_play);
        }

        AudioPlayManager.getInstance().setEarpiece(earpiece);

        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(1);
        // Removing before posting restarts the 3000 ms timer, so repeated shows keep the tip up
        // three seconds past the last call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);

        // Earpiece mode performs the click 500 ms after the route is set; speaker mode clicks at
        // once.
        if (earpiece) {
            // cancel a click still pending from an earlier call
            if (clickRunnable != null) {
                handler.removeCallbacks(clickRunnable);
            }
            clickRunnable = new Runnable() {
                @Override
                public void run() {
                    clickView.performClick();
                }
            };
            handler.postDelayed(clickRunnable, 500);
        }
        else {
            // Drops an earpiece click still pending, so a quick switch to speaker does not produce
            // two clicks.
            if (clickRunnable != null) {
                handler.removeCallbacks(clickRunnable);
            }
            clickView.performClick();
        }
    }
}
