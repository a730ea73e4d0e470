package im.yixin.b.qiye.me;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.widget.Toast;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;

/** Reaches the me tab of the main screen after a login, as a user does, and the screens it opens. */
public final class MeTab {
    private MeTab() {
    }

    /** Logs in and taps the me tab; returns the main screen. */
    public static Activity open(String account, String password) {
        final Activity main = AppRun.login(account, password);
        main.findViewById(R.id.main_tab_me_root).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = main.findViewById(R.id.btn_goto_setting);
                return v != null && v.isShown();
            }
        }, 10000);
        return main;
    }

    /** Taps the view and returns the screen it opened. */
    public static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        }, 1000);
        return AppRun.next(from);
    }

    /** Waits until the screen starts another and returns it. */
    public static Activity waitNext(final Activity from) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.content.Intent started = Shadows.shadowOf(from).peekNextStartedActivity();
                if (started != null && started.getComponent() == null) {
                    // the system's permission screen: the permissions are granted
                    Shadows.shadowOf(from).getNextStartedActivity();
                    return false;
                }
                return started != null;
            }
        }, 10000);
        return AppRun.next(from);
    }

    /** Clicks the shown view whose text is the given one; false when there is none. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger tap on a switch. */
    public static void tapSwitch(View toggle) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        toggle.dispatchTouchEvent(down);
        toggle.dispatchTouchEvent(up);
    }

    /** The text the latest toast shows (the app's toasts carry their own view), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = AppRun.find(toast.getView(), TextView.class);
        if (text == null && toast.getView() instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) toast.getView();
            for (int i = 0; i < g.getChildCount() && text == null; i++) {
                if (g.getChildAt(i) instanceof TextView) {
                    text = (TextView) g.getChildAt(i);
                }
            }
        }
        return text == null ? null : text.getText().toString();
    }

    /** Waits until the login sync has brought the user's own card and the company's card fields. */
    public static void awaitOwnCard() {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsDataCache.getInstance().getContact(UserSession.getAccount()) != null
                        && AccountPrefs.getCardFields() != null;
            }
        }, 15000);
    }
}
