// Stand-in for the analytics SDK's worker (com.netease.mobidroid, not served by any registry): it
// handles the messages DATracker posts on its worker thread and keeps the events in memory; it
// sends nothing. Super properties are attached to each event, a running timer of the same event id
// is closed by that event ($duration), and the logged-in user id and people properties are kept.
package com.netease.mobidroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class TrackerHandler extends Handler {
    private final Context context;
    private final String appKey;
    private final String appChannel;
    private final String appVersion;
    private boolean autoUploadOn;
    private boolean sendOnWifiOn;
    private final DAClient client;

    private final List<EventRecord> events = new ArrayList<>();
    private final Map<String, DATracker.EventTimer> timedEvents = new ConcurrentHashMap<>();
    private final Map<String, String> superProperties = new ConcurrentHashMap<>();
    private final Map<String, String> peopleProperties = new HashMap<>();
    private volatile String userId;

    TrackerHandler(Context context, String appKey, String appChannel, String appVersion, Looper looper,
                   boolean autoUploadOn, boolean sendOnWifiOn, DAClient client) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appChannel = appChannel;
        this.appVersion = appVersion;
        this.autoUploadOn = autoUploadOn;
        this.sendOnWifiOn = sendOnWifiOn;
        this.client = client;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                record((EventRecord) msg.obj);
                break;
            case 10:
                userId = (String) msg.obj;
                break;
            case 11:
                userId = null;
                break;
            case 15:
                autoUploadOn = (Boolean) msg.obj;
                break;
            case 16:
                sendOnWifiOn = (Boolean) msg.obj;
                break;
            case 18:
                record(new EventRecord("pv", "da_screen", 0, 0, 0, "", "",
                        singleton("$screenName", (String) msg.obj), true));
                break;
            case 19: {
                DATracker.Pair2<String, TimeUnit> timer = (DATracker.Pair2<String, TimeUnit>) msg.obj;
                timedEvents.put(timer.first, new DATracker.EventTimer(timer.second));
                break;
            }
            case 22:
                timedEvents.clear();
                break;
            case 23:
                superProperties.putAll(withoutNullValues((Map<String, String>) msg.obj));
                break;
            case 24:
                for (Map.Entry<String, String> e : withoutNullValues((Map<String, String>) msg.obj).entrySet()) {
                    if (!superProperties.containsKey(e.getKey())) {
                        superProperties.put(e.getKey(), e.getValue());
                    }
                }
                break;
            case 25:
                superProperties.remove((String) msg.obj);
                break;
            case 26:
                superProperties.clear();
                break;
            case 28:
                peopleProperties.putAll((Map<String, String>) msg.obj);
                break;
            case 29: {
                DATracker.Pair2<String, String> p = (DATracker.Pair2<String, String>) msg.obj;
                peopleProperties.put(p.first, p.second);
                break;
            }
            case 30:
                PropertyUtils.merge((Map<String, String>) msg.obj, peopleProperties, false);
                break;
            case 31: {
                DATracker.Pair2<String, String> p = (DATracker.Pair2<String, String>) msg.obj;
                if (!peopleProperties.containsKey(p.first)) {
                    peopleProperties.put(p.first, p.second);
                }
                break;
            }
            case 32:
                peopleProperties.remove((String) msg.obj);
                break;
            case 33:
                peopleProperties.clear();
                break;
            case 36: {
                JSONObject json = (JSONObject) msg.obj;
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    peopleProperties.put(k, json.optString(k));
                }
                break;
            }
            case 38:
                record(new EventRecord("h5", "da_h5", 0, 0, 0, "", "",
                        singleton("data", (String) msg.obj), true));
                break;
            default:
                // session start/stop, upload and the rest concern sending, which this stand-in never does
                break;
        }
    }

    private void record(EventRecord record) {
        Map<String, String> data = record.data;
        for (Map.Entry<String, String> e : superProperties.entrySet()) {
            if (!data.containsKey(e.getKey())) {
                data.put(e.getKey(), e.getValue());
            }
        }
        DATracker.EventTimer timer = timedEvents.remove(record.eventId);
        if (timer != null) {
            data.put("$duration", String.valueOf(timer.elapsedDuration()));
        }
        if (userId != null) {
            data.put("$userId", userId);
        }
        synchronized (events) {
            events.add(record);
        }
    }

    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> withoutNullValues(Map<String, String> map) {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getValue() != null) {
                copy.put(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    /** The events tracked so far, oldest first. */
    List<EventRecord> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    Map<String, DATracker.EventTimer> getTimedEvents() {
        return new HashMap<>(timedEvents);
    }

    Map<String, String> getSuperProperties() {
        return new HashMap<>(superProperties);
    }

    String getUserId() {
        return userId;
    }
}
