// Stand-in for the analytics SDK's event record (com.netease.mobidroid, not served by any
// registry): one tracked event as DATracker hands it to the TrackerHandler.
package com.netease.mobidroid;

import java.util.HashMap;
import java.util.Map;

public final class EventRecord {
    final String eventType;
    final String eventId;
    final int category;
    final double longValue;
    final double doubleValue;
    final String key;
    final String value;
    final Map<String, String> data;
    final boolean isInternal;
    final long time = System.currentTimeMillis();

    public EventRecord(String eventType, String eventId, int category, double longValue, double doubleValue,
                       String key, String value, Map<String, String> data, boolean isInternal) {
        this.eventType = eventType;
        this.eventId = eventId;
        this.category = category;
        this.longValue = longValue;
        this.doubleValue = doubleValue;
        this.key = key;
        this.value = value;
        // the caller's map may change after the call, so the record keeps its own copy
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.isInternal = isInternal;
    }

    @Override
    public String toString() {
        return eventType + ":" + eventId + " " + data;
    }
}
