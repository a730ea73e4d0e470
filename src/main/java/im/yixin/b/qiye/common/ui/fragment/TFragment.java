package im.yixin.b.qiye.common.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.Serializable;
import java.util.Map;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.events.EventTracker;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.RemoteSender;

/**
 * Base of the app's fragments: the container the hosting activity puts it in, view lookup,
 * posting to the main thread, the soft keyboard and event tracking.
 */
public abstract class TFragment extends Fragment {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private int containerId;

    private boolean destroyed;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }

    protected final <T extends View> T findView(int resId) {
        return (T) getView().findViewById(resId);
    }

    protected final void postRunnable(final Runnable runnable) {
        postDelayed(runnable, 0);
    }

    protected final void postDelayed(final Runnable runnable, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have left its activity in the meantime.
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        }, delay);
    }

    /**
     * Shows the soft keyboard for the focused view, or hides it.
     */
    protected void showKeyboard(boolean isShow) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (isShow) {
            if (focus == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(focus, 0);
            }
        } else if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A remote (an app event) the hosting activity hands on; fragments that follow remotes
     * override this.
     */
    public void onReceiveRemote(Remote remote) {
    }

    /**
     * Puts child fragments into their containers in this fragment's view; a container that
     * already holds one keeps it.
     */
    protected void addFragments(TFragment... fragments) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        boolean needCommit = false;
        for (TFragment f : fragments) {
            if (fm.findFragmentById(f.getContainerId()) == null) {
                transaction.add(f.getContainerId(), f);
                needCommit = true;
            }
        }
        if (needCommit) {
            transaction.commitAllowingStateLoss();
        }
    }

    public void notifyUI(int what, int action, Serializable object) {
        RemoteSender.sendRemote(what, action, object);
    }

    public void trackEvent(AnalyticsEvents.EventName event, Map<String, String> eventArgs) {
        EventTracker.trackEvent(event.value, eventArgs);
    }

    public void trackEvent(String eventId, Map<String, String> eventArgs) {
        EventTracker.trackEvent(eventId, eventArgs);
    }
}
