package im.yixin.b.qiye.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.stub.server.AppServer;

/** Small steps the login tests share: waiting for the next screen, finding views by their text. */
final class Screens {
    private Screens() {
    }

    /** Runs the looper until the screen starts another activity, then opens that one. */
    static Activity awaitNext(final Activity screen) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = Shadows.shadowOf(screen).peekNextStartedActivity();
                if (started != null && started.getComponent() == null) {
                    Shadows.shadowOf(screen).getNextStartedActivity();
                    return false;
                }
                return started != null;
            }
        }, 10000);
        return AppRun.next(screen);
    }

    /**
     * Opens the activity that {@code from} started last, keeping its controller, so the test can
     * destroy it once it finishes, as Android would: a finished screen that stays created still
     * receives the replies it asked for.
     */
    static ActivityController<? extends Activity> open(Activity from) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the last toast, which the app shows in its own view. */
    static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = firstText(toast.getView());
            return text == null ? null : text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static TextView firstText(View root) {
        if (root instanceof TextView) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = firstText(((ViewGroup) root).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The code the server sent to the mobile or mail address, once it has sent one. */
    static String awaitCode(final String address) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.state().loginCommands.sentCode(address) != null;
            }
        }, 10000);
        return AppServer.state().loginCommands.sentCode(address);
    }

    /** Waits until a shown text view of the screen holds the text. */
    static TextView awaitText(final Activity screen, final String text) {
        final TextView[] found = new TextView[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = findText(screen.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        }, 10000);
        return found[0];
    }

    /** The first shown text view whose text is the given one. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
