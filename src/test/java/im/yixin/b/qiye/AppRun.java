package im.yixin.b.qiye;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.stub.server.AppServer;

/**
 * Runs the app under Robolectric as Android starts it: the servers' stand-ins come up on loopback
 * before the application is created (call {@link #startServers()} from a @BeforeClass), the
 * launcher intent opens WelcomeActivity, and each screen the app starts is followed.
 */
public final class AppRun {
    private AppRun() {
    }

    public static synchronized void startServers() {
        try {
            AppServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ServerConfig.KEY_SERVER_URL, AppServer.url());
        // the cloud disk's server (its storage answers on the same loopback server)
        System.setProperty(im.yixin.b.qiye.module.clouddisk.CloudDiskConstants.APIS.KEY_SERVER_URL,
                im.yixin.b.qiye.stub.server.CloudStorage.baseUrl());
    }

    /** Opens WelcomeActivity with the launcher intent; the user has granted what the app asks for. */
    public static Activity launch() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return track(Robolectric.buildActivity(WelcomeActivity.class, intent).setup()).get();
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    private static <T extends org.robolectric.android.controller.ActivityController<?>> T track(T controller) {
        synchronized (OPENED) {
            OPENED.add(controller);
        }
        return controller;
    }

    /**
     * Destroys the screens that launch() and next() opened, as Android does when a test's task
     * ends: call it from an @After, so a screen of an earlier test no longer receives the app's
     * events (the app's event bus outlives the test).
     */
    public static void closeAll() {
        synchronized (OPENED) {
            for (int i = OPENED.size() - 1; i >= 0; i--) {
                org.robolectric.android.controller.ActivityController<?> c = OPENED.get(i);
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a screen that finished or failed on its way down is left as it is
                }
            }
            OPENED.clear();
        }
    }

    /** Destroys the screens that finished, as Android does: they no longer receive the app's events. */
    public static void closeFinished() {
        synchronized (OPENED) {
            for (int i = OPENED.size() - 1; i >= 0; i--) {
                org.robolectric.android.controller.ActivityController<?> c = OPENED.get(i);
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    OPENED.remove(i);
                }
            }
        }
    }

    /** Starts the activity that {@code from} asked for last, or returns null when it asked for none. */
    public static Activity next(Activity from) {
        Intent intent = nextScreenIntent(from);
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return track(Robolectric.buildActivity(type, intent).setup()).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next activity the screen started, passing over the system's permission dialog (the
     * permissions are granted, so it returns at once).
     */
    private static Intent nextScreenIntent(Activity from) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Runs the main looper until the condition holds: replies from the servers come on other threads. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in from the start as a user does: the launcher opens the login screen, the account is
     * typed and sent, then the password; returns the screen the app opens after the login.
     */
    public static Activity login(String account, String password) {
        Activity welcome = launch();
        Activity accountScreen = next(welcome);
        Activity passwordScreen = submit(accountScreen, account, false);
        return submit(passwordScreen, password, true);
    }

    /**
     * Types the text into the screen's input and presses its button, or the keyboard's done key;
     * returns the next screen.
     */
    public static Activity submit(final Activity screen, String text, boolean doneKey) {
        View root = screen.getWindow().getDecorView();
        EditText input = find(root, EditText.class);
        input.setText(text);
        if (doneKey) {
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            find(root, Button.class).performClick();
        }
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = Shadows.shadowOf(screen).peekNextStartedActivity();
                if (started[0] != null && started[0].getComponent() == null) {
                    Shadows.shadowOf(screen).getNextStartedActivity();
                    return false;
                }
                return started[0] != null;
            }
        }, 30000);
        return next(screen);
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view in the tree, shown or not, whose text is the given one (or holds it, when not exact). */
    public static android.widget.TextView withText(View root, String text, boolean exact) {
        if (root instanceof android.widget.TextView) {
            String t = ((android.widget.TextView) root).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) {
                return (android.widget.TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = withText(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view whose text is the given one, or the nearest clickable view holding it. */
    public static void clickText(View root, String text) {
        View v = withText(root, text, true);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        v.performClick();
    }

    /** Lays the list out on a phone-sized screen; returns its shown row that holds the text, or null. */
    public static View rowWithText(android.widget.ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text, false) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the screen finishes. */
    public static void untilFinished(final Activity screen, long timeoutMillis) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }, timeoutMillis);
    }

    /** Hands the result the finished screen set to the screen that asked for it, as Android does. */
    public static void returnResult(Activity asker, Intent asked, Activity finished) {
        Shadows.shadowOf(asker).receiveResult(asked, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
    }

    /**
     * The same under the asker's own request code: Robolectric finds a request by its intent's
     * filter alone, so a screen that asked for the same screen again (a selector opening a nested
     * selector) gave the asker the later request's code.
     */
    public static void returnResult(Activity asker, org.robolectric.shadows.ShadowActivity.IntentForResult asked, Activity finished) {
        Shadows.shadowOf(asker).internalCallDispatchActivityResult(null, asked.requestCode,
                Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the activity shows as target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
