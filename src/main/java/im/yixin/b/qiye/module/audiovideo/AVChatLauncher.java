/*
 * Opens the incoming call screen on the main thread after a 200 ms wait. Each time it runs it
 * checks the login state, and it re-posts itself until that check lets the screen open.
 */
package im.yixin.b.qiye.module.audiovideo;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

import im.yixin.b.qiye.common.util.HandlerUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;

public final class AVChatLauncher {
    /**
     * The shared instance is built when Holder is first loaded, not when AVChatLauncher is.
     */
    public static final class Holder {
        public static final AVChatLauncher INSTANCE = new AVChatLauncher();
    }

    public boolean enabled = false;

    public AVChatLauncher() {
    }

    public final void launchCall(final AVChatData data, final String displayName, final int source) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // The screen opens only while isLoggedIn() is false. Otherwise another 200 ms wait
                // follows, with no limit on how many times it retries.
                if (!UserSession.isLoggedIn()) {
                    AVChatActivity.startIncomingCall(AudioVideoManager.getContext(), data, displayName, source);
                } else {
                    // retry after another delay
                    launchCall(data, displayName, source);
                }
            }
        };
        HandlerUtils.getMainHandler(AudioVideoManager.getContext()).postDelayed(runnable, 200L);
    }
}
