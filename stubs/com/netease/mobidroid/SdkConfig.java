// Stand-in for the analytics SDK's settings (com.netease.mobidroid, not served by any registry):
// one instance holding the switches that DATracker sets. Remote debugging only keeps the token;
// nothing is sent from this machine.
package com.netease.mobidroid;

import com.netease.mobidroid.log.DebugLog;

public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private boolean locationEnabled = true;
    private long flushInterval = 15000;
    private int flushBulkSize = 100;
    private boolean pageTrackEnabled = true;
    private boolean logEnabled;
    private boolean remoteDebugEnabled;
    private String remoteDebugToken;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public void setFlushInterval(long interval) {
        flushInterval = interval;
    }

    public void setFlushBulkSize(int size) {
        flushBulkSize = size;
    }

    public void setPageTrackEnabled(boolean enabled) {
        pageTrackEnabled = enabled;
    }

    /** Page views are tracked automatically while page tracking is on. */
    public boolean isAutoTrackEnabled() {
        return pageTrackEnabled;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        DebugLog.setEnabled(enabled);
    }

    public void setRemoteDebugEnabled(boolean enabled) {
        remoteDebugEnabled = enabled;
    }

    public boolean isRemoteDebugEnabled() {
        return remoteDebugEnabled;
    }

    public void startRemoteDebug(String token) {
        remoteDebugToken = token;
        DebugLog.info("DA.RemoteDebug", "Remote debug started (nothing is sent from this stand-in)");
    }
}
