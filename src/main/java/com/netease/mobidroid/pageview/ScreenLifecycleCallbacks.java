/*
 * Tracks screen views. It listens to activity lifecycle callbacks and to the fragment calls
 * forwarded by FragmentAgent, keeps the current activity and fragment in weak references, and
 * sends one "pv"/"da_screen" event through DATracker for each tracked resume. An activity resume
 * clears the current fragment and tracks the activity itself, unless the activity is an
 * ActivityAutoTracker that opts into fragment tracking. In that case only fragment resumes produce
 * events, named "Activity/Fragment". referrerUrl carries the url of one FragmentAutoTracker screen
 * into the $referrer of the next one.
 */
package com.netease.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.PropertyUtils;
import com.netease.mobidroid.SdkConfig;
import com.netease.mobidroid.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Screen view tracking
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScreenLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {

    public static final String TAG = "DA.ScreenLifecycleCallbacks";
    /**
     * Null until init runs. Each init call builds a new object and registers it with the
     * Application, and the earlier object stays registered.
     */
    private static ScreenLifecycleCallbacks instance;
    /**
     * Raw WeakReference that holds an Activity, so tracking does not keep a finished activity in
     * memory.
     */
    private WeakReference activityRef = new WeakReference<Object>(null);
    /**
     * Holds either a framework or a support Fragment. It is cleared on every activity resume and
     * when that same fragment pauses.
     */
    private WeakReference fragmentRef = new WeakReference<Object>(null);
    /**
     * Url of the last FragmentAutoTracker screen. It is overwritten on every such screen, even
     * with null or empty, so a screen without a url leaves the next screen without $referrer.
     */
    private String referrerUrl;

    /**
     * Casting getApplicationContext to Application throws a ClassCastException if the context's
     * application object is not an Application.
     */
    private ScreenLifecycleCallbacks(Context context) {
        //注册生命周期监听器
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Must be called before getInstance is used, including by FragmentAgent.
     */
    public static void init(Context context) {
        instance = new ScreenLifecycleCallbacks(context);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        DebugLog.debug("DA.AppState", "onActivityCreated " + activity.toString());
        // Set on creation as well as on resume, so fragment callbacks arriving before the first
        // resume can already be matched to this activity.
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugLog.debug("DA.AppState", "onActivityStarted " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DebugLog.debug("DA.AppState", "onActivityResumed " + activity.toString());
        setCurrentActivity(activity);
        // Cleared before tracking, so an activity resume is never reported under a fragment left
        // over from before.
        fragmentRef.clear();

        // An activity that tracks fragments as screens sends no event of its own, and only its
        // fragments produce events.
        if (!(activity instanceof ActivityAutoTracker && ((ActivityAutoTracker) activity).trackFragmentAsScreen())) {
            trackScreen(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DebugLog.debug("DA.AppState", "onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog.debug("DA.AppState", "onActivityStopped " + activity.toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        DebugLog.debug("DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DebugLog.debug("DA.AppState", "onActivityDestroyed " + activity.toString());
    }

    public static ScreenLifecycleCallbacks getInstance() {
        return instance;
    }

    public Object getCurrentFragment() {
        return fragmentRef.get();
    }

    public Activity getCurrentActivity() {
        return (Activity) activityRef.get();
    }

    public void setCurrentActivity(Activity activity) {
        // A null activity is ignored, and the previous reference is kept.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    private boolean isInCurrentActivity(Object fragment) {
        final Activity currentActivity = getCurrentActivity();
        // Fragments belonging to any activity other than the current one are ignored by all four
        // fragment callbacks.
        return currentActivity != null && belongsToActivity(fragment, currentActivity);
    }

    private boolean belongsToActivity(Object fragment, Activity activity) {
        // Compares getActivity by identity. A detached fragment whose getActivity is null never
        // matches.
        return fragment != null &&
                ((fragment instanceof Fragment
                        && ((Fragment) fragment).getActivity() == activity)
                        || (fragment instanceof android.support.v4.app.Fragment
                        && ((android.support.v4.app.Fragment) fragment).getActivity() == activity));
    }

    private void trackScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        final DATracker tracker = DATracker.getInstance();

        if (null == tracker) {
            return;
        }

        final HashSet<String> disabledActivity = tracker.getDisabledActivity();

        // Disabled screens are matched by the activity's canonical class name, and they suppress
        // fragment events inside that activity too.
        if (disabledActivity != null && disabledActivity.contains(activity.getClass().getCanonicalName())) {
            return;
        }

        if (!SdkConfig.getInstance().isAutoTrackEnabled()) {
            return;
        }
        Map<String, String> pageViewProp = new HashMap<>();

        String screenName = activity.getClass().getSimpleName();
        Object screen = activity;
        // String.valueOf turns a null activity title into the string "null". A FragmentAutoTracker
        // with a non-empty title overrides it below.
        pageViewProp.put("$screenTitle", String.valueOf(activity.getTitle()));

        // 当前fragment
        final Object currentFragment = getCurrentFragment();
        // A current fragment is set only by onFragmentResumed, so this branch handles fragment
        // resumes; activity resumes cleared it earlier.
        if (currentFragment != null) {
            // activity没有开启fragment追踪
            if (!(activity instanceof ActivityAutoTracker && ((ActivityAutoTracker) activity).trackFragmentAsScreen())) {
                // If the activity has not opted in, the fragment resume sends no event at all, not
                // even one for the activity.
                DebugLog.debug(ScreenLifecycleCallbacks.TAG, String.format("Discards Fragment Screen: %s. Its activity does not enable it.", currentFragment));
                // 忽略本次fragment事件
                return;
            }
            screen = currentFragment;
            // For example, activity MainActivity with fragment HomeFragment gives the screen name
            // "MainActivity/HomeFragment".
            screenName = screenName + "/" + currentFragment.getClass().getSimpleName();
        }
        pageViewProp.put("$screenName", screenName);

        //自定义页面基本属性，对FragmentAutoTracker进行处理
        if (screen instanceof FragmentAutoTracker) {
            // Only the screen object is checked here, which is the fragment when one is current
            // and otherwise the activity.
            final FragmentAutoTracker fTracker = (FragmentAutoTracker) screen;
            String screenUrl = fTracker.getScreenUrl();
            String screenTitle = fTracker.getScreenTitle();
            //自定义属性merge
            final Map<String, String> trackProperties = fTracker.getTrackProperties();
            if (trackProperties != null) {
                // $referrer, $url and $screenTitle are put after this merge, so those three puts
                // are the last writes to their keys.
                PropertyUtils.merge(trackProperties, pageViewProp, true);
            }
            if (!TextUtils.isEmpty(referrerUrl)) {
                pageViewProp.put("$referrer", referrerUrl);
            }
            if (!TextUtils.isEmpty(screenUrl)) {
                pageViewProp.put("$url", screenUrl);
            }
            // Example: screen A with url "a" stores "a". The next FragmentAutoTracker screen B
            // then gets $referrer "a" and stores its own url.
            referrerUrl = screenUrl;

            if (!TextUtils.isEmpty(screenTitle)) {
                pageViewProp.put("$screenTitle", screenTitle);
            }
        }

        tracker.trackEvent("pv", "da_screen", 0, 0.0, 0.0, pageViewProp);

    }

    public void onFragmentResumed(Fragment fragment) {
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        // The fragment is stored before trackScreen, which reads it back through
        // getCurrentFragment to build the fragment screen name.
        fragmentRef = new WeakReference<Object>(fragment);
        trackScreen(getCurrentActivity());
    }

    public void onFragmentPaused(Fragment fragment) {
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        // 仅当暂停的是当前fragment时清除
        if (fragment == getCurrentFragment()) {
            // After this, getCurrentFragment returns null until another fragment of the current
            // activity resumes.
            fragmentRef.clear();
        }
    }

    public void onFragmentResumed(android.support.v4.app.Fragment fragment) {
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        fragmentRef = new WeakReference<>(fragment);
        trackScreen(getCurrentActivity());
    }

    public void onFragmentPaused(android.support.v4.app.Fragment fragment) {
        if (!isInCurrentActivity(fragment)) {
            return;
        }
        // 仅当暂停的是当前fragment时清除
        if (fragment == getCurrentFragment()) {
            fragmentRef.clear();
        }
    }

}
