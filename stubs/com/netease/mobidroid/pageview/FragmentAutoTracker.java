// Stand-in for the analytics SDK's screen description interface (com.netease.mobidroid, not served
// by any registry).
package com.netease.mobidroid.pageview;

import java.util.Map;

public interface FragmentAutoTracker {
    String getScreenUrl();

    String getScreenTitle();

    Map<String, String> getTrackProperties();
}
