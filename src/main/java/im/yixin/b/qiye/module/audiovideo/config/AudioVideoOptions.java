package im.yixin.b.qiye.module.audiovideo.config;

import android.app.Activity;

/**
 * What the call screens need from the app: the screen a call notification leads back to, and the
 * small icon of call notifications.
 */
public class AudioVideoOptions {

    public Class<? extends Activity> entranceActivity;

    public int notificationIcon;
}
