package im.yixin.b.qiye.common.prefs;

import android.content.Context;

import im.yixin.b.qiye.model.core.UserSession;

/**
 * Whether audio messages play through the earpiece instead of the speaker.
 */
public final class EarphonePrefs {

    private static final String FILE = "Settings";
    private static final String KEY_EARPHONE_MODE = "earphone_mode";

    private EarphonePrefs() {
    }

    public static boolean isEarphoneMode() {
        Context context = UserSession.getContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY_EARPHONE_MODE, false);
    }
}
