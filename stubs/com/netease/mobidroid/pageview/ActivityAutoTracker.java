// Stand-in for the analytics SDK's activity page-view interface (com.netease.mobidroid, not served
// by any registry).
package com.netease.mobidroid.pageview;

public interface ActivityAutoTracker {
    /** True when the activity's fragments report the page views instead of the activity. */
    boolean trackFragmentAsScreen();
}
