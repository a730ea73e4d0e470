/*
 * Forwards lifecycle and visibility changes of framework and support-library fragments to the
 * ScreenLifecycleCallbacks singleton. A fragment is forwarded only if it has a nonzero id, is not
 * hidden, has its user-visible hint set, and every parent fragment up the chain passes the same
 * test. Resume and pause calls map to onFragmentResumed and onFragmentPaused. A visibility-hint
 * call is forwarded only for a resumed fragment, and its flag picks resume or pause.
 * ScreenLifecycleCallbacks.init must run first, or getInstance returns null and the forwarding
 * call throws a NullPointerException.
 */
package com.netease.mobidroid.pageview;

import android.app.Fragment;
import android.os.Build;

import com.netease.mobidroid.log.DebugLog;

/**
 * Self-reporting override for fragments.
 */

public class FragmentAgent {

    private static final String TAG_LIFECYCLE = "DA.FragmentLifeCycle";
    private static final String TAG_AGENT = "DA.FragmentAgent";

    public static void onFragmentResume(Fragment fragment) {
        // Logged at error level on every call, before the visibility test, so calls for skipped
        // fragments still appear when DebugLog is enabled.
        DebugLog.error(TAG_LIFECYCLE, "onFragmentResume: " + fragment);
        // A fragment that fails the test is not reported, and the current fragment kept by
        // ScreenLifecycleCallbacks stays unchanged.
        if (!isFragmentVisible(fragment)) {
            return;
        }
        ScreenLifecycleCallbacks.getInstance().onFragmentResumed(fragment);
    }

    public static void onFragmentPause(Fragment fragment) {
        DebugLog.error(TAG_LIFECYCLE, "onFragmentPause: " + fragment);
        if (!isFragmentVisible(fragment)) {
            return;
        }
        ScreenLifecycleCallbacks.getInstance().onFragmentPaused(fragment);
    }

    public static void onFragmentResume(android.support.v4.app.Fragment fragment) {
        DebugLog.error(TAG_LIFECYCLE, "onFragmentResume: " + fragment);
        if (!isFragmentVisible(fragment)) {
            return;
        }
        ScreenLifecycleCallbacks.getInstance().onFragmentResumed(fragment);
    }

    public static void onFragmentPause(android.support.v4.app.Fragment fragment) {
        DebugLog.error(TAG_LIFECYCLE, "onFragmentPause: " + fragment);
        if (!isFragmentVisible(fragment)) {
            return;
        }
        ScreenLifecycleCallbacks.getInstance().onFragmentPaused(fragment);
    }


    /**
     * Recursive, following getParentFragment until it returns null, and any failing level makes
     * the whole result false. For example, a visible child inside a hidden parent fails at the
     * parent's isHidden check, and the child then logs "skip !visible parent fragment" and returns
     * false.
     */
    private static boolean isFragmentVisible(android.support.v4.app.Fragment fragment) {
        // 被add，一般不会为空(hasId)
        boolean isVisible = fragment.getId() != 0;

        if (!isVisible) {
            DebugLog.debug(TAG_AGENT, "skip non-id fragment " + fragment);
            return false;
        }
        // 没有被hide
        if (fragment.isHidden()) {
            DebugLog.debug(TAG_AGENT, "skip hidden fragment " + fragment);
            return false;
        }
        // 被切换到前面(visible)
        if (!fragment.getUserVisibleHint()) {
            DebugLog.debug(TAG_AGENT, "skip !userVisibleHint fragment " + fragment);
            return false;
        }
        // 父fragment visible
        final android.support.v4.app.Fragment parentFragment = fragment.getParentFragment();
        // Reset to true so that a top-level fragment with no parent counts as visible once its own
        // checks pass.
        isVisible = true;
        if (parentFragment != null) {
            isVisible = isFragmentVisible(parentFragment);
        }
        if (!isVisible) {
            DebugLog.debug(TAG_AGENT, "skip !visible parent fragment " + fragment);
            return false;
        }
        return true;
    }

    private static boolean isFragmentVisible(Fragment fragment) {
        // getUserVisibleHint exists on the framework Fragment only from API 15, so below that
        // level every framework fragment is treated as not visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return false;
        }
        // 被add，一般不会为空(hasId)
        boolean isVisible = fragment.getId() != 0;

        if (!isVisible) {
            DebugLog.debug(TAG_AGENT, "skip non-id fragment " + fragment);
            return false;
        }
        // 没有被hide
        if (fragment.isHidden()) {
            DebugLog.debug(TAG_AGENT, "skip hidden fragment " + fragment);
            return false;
        }
        // 被切换到前面(visible)
        if (!fragment.getUserVisibleHint()) {
            DebugLog.debug(TAG_AGENT, "skip !userVisibleHint fragment " + fragment);
            return false;
        }
        // 父fragment visible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getParentFragment exists on the framework Fragment only from API 17. On API 15 and
            // 16 the parent test is skipped, and a fragment passing its own checks counts as
            // visible.
            final Fragment parentFragment = fragment.getParentFragment();
            isVisible = true;
            if (parentFragment != null) {
                isVisible = isFragmentVisible(parentFragment);
            }
            if (!isVisible) {
                DebugLog.debug(TAG_AGENT, "skip !visible parent fragment " + fragment);
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a visibility change of a resumed, visible fragment as a screen resume or pause.
     */
    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        // Catches Throwable, so any failure here, such as a null singleton, is only logged at
        // debug level and never reaches the caller.
        try {
            if (fragment instanceof Fragment) {
                // Checks run in order: API level, then isResumed, then the visibility test. A hint
                // change on a fragment that is not resumed is only logged. isFragmentVisible reads
                // getUserVisibleHint itself, so the result depends on whether the fragment already
                // holds the new hint when this is called.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    return;
                } else if (!((Fragment) fragment).isResumed()) {
                    DebugLog.debug(TAG_AGENT, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: false @ " + fragment);
                    return;
                } else if (!isFragmentVisible((Fragment) fragment)) {
                    return;
                }
                DebugLog.debug(TAG_AGENT, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: true @ " + fragment);
                // true is reported as a screen resume and false as a pause, and a pause clears the
                // current fragment only if it is the tracked one.
                if (isVisibleToUser) {
                    ScreenLifecycleCallbacks.getInstance().onFragmentResumed((Fragment) fragment);
                } else {
                    ScreenLifecycleCallbacks.getInstance().onFragmentPaused((Fragment) fragment);
                }
            } else if (fragment instanceof android.support.v4.app.Fragment) {
                // The support branch has no API-level gate, because its visibility test has none.
                if (!((android.support.v4.app.Fragment) fragment).isResumed()) {
                    DebugLog.debug(TAG_AGENT, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: false @ " + fragment);
                    return;
                } else if (!isFragmentVisible((android.support.v4.app.Fragment) fragment)) {
                    return;
                }
                DebugLog.debug(TAG_AGENT, "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: true @ " + fragment);
                if (isVisibleToUser) {
                    ScreenLifecycleCallbacks.getInstance().onFragmentResumed((android.support.v4.app.Fragment) fragment);
                } else {
                    ScreenLifecycleCallbacks.getInstance().onFragmentPaused((android.support.v4.app.Fragment) fragment);
                }
            }
        } catch (Throwable e) {
            DebugLog.debug(TAG_AGENT, e.getLocalizedMessage());
        }
    }

    /**
     * Same as setFragmentUserVisibleHint with the visibility flag inverted.
     */
    public static void setFragmentUserVisibleHintInverse(Object fragment, boolean hidden) {
        // For example, hidden=true becomes isVisibleToUser=false and takes the pause path, while
        // hidden=false takes the resume path.
        setFragmentUserVisibleHint(fragment, !hidden);
    }
}
