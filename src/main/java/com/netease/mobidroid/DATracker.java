package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mobidroid.log.DebugLog;
import com.netease.mobidroid.pageview.FragmentAgent;
import com.netease.mobidroid.pageview.ScreenLifecycleCallbacks;

public final class DATracker {
    private static final String TAG = "DA.DATracker";
    private static final String THREAD_EXCEPTION_TAG = "DA.ThreadException";
    private static volatile DATracker instance = null;
    private Handler handler;
    private Context context = null;
    private final HashSet<String> disabledActivities = new HashSet<>();
    static HandlerThread createHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread;
    }

    private static final HandlerThread workerThread = createHandlerThread(
                                                          TrackerHandler.class.getSimpleName());

    People people;
    /**
     * Gets public device ID.
     *
     * @return Public device ID
     */
    public final String getDeviceId() {
        return DeviceIdProvider.getDeviceId(context);
    }

    public final void trackComment(String content, String from) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("content", content);
        eventData.put("from", from);
        trackInternalEvent("da_comment", 0, 0.0, 0.0, "", "", eventData, false);
    }

    public final void trackFavorite(String from) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("from", from);
        trackInternalEvent("da_favorite", 0, 0.0, 0.0, "", "", eventData, false);
    }

    public static class EventTimer {
        EventTimer(TimeUnit unit) {
            this.timeUnit = unit;
            this.eventAccumulatedDuration = 0;
        }

        /**
         * Gets the elapsed duration so far in the unit of this {@link
         * EventTimer}. Negative durations are reported as zero.
         */
        long elapsedDuration() {
            final long durationInMilliSec =
                System.currentTimeMillis() - this.startTime +
                eventAccumulatedDuration;
            final long duration = this.timeUnit.convert(durationInMilliSec,
                    TimeUnit.MILLISECONDS);
            return duration >= 0 ? duration : 0;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public long getOccurTime() {
            return this.occurTime;
        }

        public long getEventAccumulatedDuration() {
            return this.eventAccumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEventAccumulatedDuration(long eventAccumulatedDuration) {
            this.eventAccumulatedDuration = eventAccumulatedDuration;
        }

        @Override
        public String toString() {
            return new StringBuilder("\"EventTimer\":")
                   .append("{\"timeUnit\":")
                   .append(timeUnit)
                   .append(", \"occurTime\":")
                   .append(occurTime)
                   .append(", \"startTime\":")
                   .append(startTime)
                   .append(", \"eventAccumulatedDuration\":")
                   .append(eventAccumulatedDuration)
                   .append("}")
                   .toString();
        }
        private long occurTime = System.currentTimeMillis();
        private long startTime = System.currentTimeMillis();
        private final TimeUnit timeUnit;
        private long eventAccumulatedDuration;
    }

    /**
     * People interface defines a family of actions to set on Hubble people properties also update people behaviour
     */
    public interface People {
        void set(Map<String, String> properties);
        void set(String property, String value);
        void setOnce(Map<String, String> properties);
        void setOnce(String property, String value);
        void unset(String property);
        void deleteUser();
        void trackCharge(double amount);
        void trackCharge(double amount, Map<String, String> properties);
        void clearCharges();
        People setRealName(String realName);
        People setAccount(String account);
        People setGender(int gender);
        People setBirthday(Date birthday);
        void setLocation(String country, String region, String city);
        void setPopulationAttributes(String account, String realName,
                                     Date birthday, int gender);
    }

    private class PeopleImpl implements People {
        public void set(Map<String, String> properties) {
            if (!sanitizeProperties(properties)) {
                return;
            }
            handler.sendMessage(
                handler.obtainMessage(28,
                                      properties));
        }

        public void set(String property, String value) {
            if (property == null || value == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(
                                    29,
                                    new Pair2<>(property, value)));
        }

        public void setOnce(Map<String, String> properties) {
            if (!sanitizeProperties(properties)) {
                return;
            }
            handler.sendMessage(
                handler.obtainMessage(30,
                                      properties));
        }

        public void setOnce(String property, String value) {
            if (property == null || value == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(
                                    31,
                                    new Pair2<>(property, value)));
        }

        public void unset(String property) {
            if (property == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(
                                    32, property));
        }

        public void deleteUser() {
            handler.sendMessage(handler.obtainMessage(33));
        }

        public void trackCharge(double amount) {
            trackCharge(amount, new HashMap<String, String>());
        }

        public void trackCharge(double amount, Map<String, String> properties) {
            if (!sanitizeProperties(properties)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(
                                    34,
                                    new Pair2<Double, Map<String, String>>(amount, properties)));
        }

        public void clearCharges() {
            handler.sendMessage(handler.obtainMessage(
                                    35));
        }

        /* Reserved property setting logic, do json for uploader */
        public People setRealName(String realName) {
            if (realName == null) {
                return this;
            }
            try {
                JSONObject people = new JSONObject();
                people.put("$realName", realName);
                handler.sendMessage(handler.obtainMessage(36, people));
            } catch (JSONException e) {
                DebugLog.debug(PEOPLE_LOG_TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        public People setAccount(String account) {
            if (account == null) {
                return this;
            }
            try {
                JSONObject people = new JSONObject();
                people.put("$account", account);
                handler.sendMessage(handler.obtainMessage(36, people));
            } catch (JSONException e) {
                DebugLog.debug(PEOPLE_LOG_TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        public People setGender(int gender) {
            try {
                JSONObject people = new JSONObject();
                people.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(36, people));
            } catch (JSONException e) {
                DebugLog.debug(PEOPLE_LOG_TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        public People setBirthday(Date birthday) {
            if (birthday == null) {
                return this;
            }
            try {
                JSONObject people = new JSONObject();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String birthdayStr = dateFormat.format(birthday);
                people.put("$birthday", birthdayStr);
                handler.sendMessage(handler.obtainMessage(36, people));
            } catch (JSONException e) {
                DebugLog.debug(PEOPLE_LOG_TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        public void setLocation(String country, String region, String city) {
            if (country == null || region == null || city == null) {
                return;
            }
            try {
                JSONObject people = new JSONObject();
                people.put("$country", country);
                people.put("$region", region);
                people.put("$city", city);
                handler.sendMessage(handler.obtainMessage(36, people));
            } catch (JSONException e) {
                DebugLog.debug(PEOPLE_LOG_TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        public void setPopulationAttributes(String account, String realName,
                                            Date birthday, int gender) {
            if (account == null || realName == null || birthday == null) {
                return;
            }
            try {
                JSONObject people = new JSONObject();
                people.put("$account", account);
                people.put("$realName", realName);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String birthdayStr = dateFormat.format(birthday);
                people.put("$birthday", birthdayStr);
                people.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(36, people));
            } catch (JSONException e) {
                DebugLog.debug(PEOPLE_LOG_TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        private static final String PEOPLE_LOG_TAG = "DA.PeopleImpl";
    }

    /**
     * Utility class holding two kinds of objects.
     *
     * @param <F> Type of first object
     * @param <S> Type of second object
     */
    static final class Pair2<F, S> {
        public final F first;
        public final S second;

        public Pair2(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param activity Activity
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static DATracker enableTracker(
        Activity activity, String appKey, String appChannel, String appVersion) {
        return enableTracker(activity, appKey, appChannel, appVersion,
                             new DefaultDAClient());
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param activity Activity
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @param client A class that implement DAClient if developer desires to customize the network connection
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static DATracker enableTracker(
        Activity activity, String appKey, String appChannel, String appVersion,
        DAClient client) {
        return enableTracker(activity, appKey, appChannel, appVersion, true, false, client);
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param context Context
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static DATracker enableTracker(
        Context context, String appKey, String appChannel, String appVersion) {
        return enableTracker(context, appKey, appChannel, appVersion,
                             new DefaultDAClient());
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param context Context
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @param client A class that implement DAClient if developer desires to customize the network connection
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static DATracker enableTracker(
        Context context, String appKey, String appChannel, String appVersion,
        DAClient client) {
        return enableTracker(context, appKey, appChannel, appVersion, true, false, client);
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param activity Activity
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @param autoUploadOn Flag of whether auto-upload should be applied
     * @param sendOnWifi Flag of whether or not sending data only on WIFI
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static synchronized DATracker enableTracker(
        Activity activity, String appKey, String appChannel, String appVersion,
        boolean autoUploadOn, boolean sendOnWifi) {
        return enableTracker(activity, appKey, appChannel, appVersion, autoUploadOn,
                             sendOnWifi, new DefaultDAClient());
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param activity Activity
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @param autoUploadOn Flag of whether auto-upload should be applied
     * @param sendOnWifi Flag of whether or not sending data only on WIFI
     * @param client A class that implement DAClient if developer desires to customize the network connection
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static synchronized DATracker enableTracker(
        Activity activity, String appKey, String appChannel, String appVersion,
        boolean autoUploadOn, boolean sendOnWifi, DAClient client) {
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && activity != null && appKey != null && appKey.length() != 0) {
                    instance = new DATracker(
                        activity.getApplicationContext(), appKey, appChannel,
                        appVersion, autoUploadOn, sendOnWifi, client);
                }
            }
        }
        return instance;
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param context Context
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @param autoUploadOn Flag of whether auto-upload should be applied
     * @param sendOnWifi Flag of whether or not sending data only on WIFI
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static synchronized DATracker enableTracker(
        Context context, String appKey, String appChannel, String appVersion,
        boolean autoUploadOn, boolean sendOnWifi) {
        return enableTracker(context, appKey, appChannel, appVersion, autoUploadOn,
                             sendOnWifi, new DefaultDAClient());
    }

    /**
     * Enables tracker with given context, Hubble App Key and app version.
     * Only after this method successfully returns, should the tracking APIs be used.
     *
     * @param context Context
     * @param appKey Hubble App Key
     * @param appVersion Version of the app
     * @param appChannel Channel of the app
     * @param autoUploadOn Flag of whether auto-upload should be applied
     * @param sendOnWifi Flag of whether or not sending data only on WIFI
     * @param client A class that implement DAClient if developer desires to customize the network connection
     * @return DATracker instance for further invoking, or null if the initialization fails
     */
    public static synchronized DATracker enableTracker(
        Context context, String appKey, String appChannel, String appVersion,
        boolean autoUploadOn, boolean sendOnWifi, DAClient client) {
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null && appKey != null && appKey.length() != 0) {
                    instance = new DATracker(
                        context.getApplicationContext(), appKey, appChannel,
                        appVersion, autoUploadOn, sendOnWifi, client);
                }
            }
        }
        return instance;
    }

    public final void setAutoUploadOn(boolean autoUploadOn) {
        handler.sendMessage(handler.obtainMessage(
                                15, Boolean.valueOf(autoUploadOn)));
    }

    public final void setSendOnWifiOn(boolean sendOnWifiOn) {
        handler.sendMessage(handler.obtainMessage(
                                16, Boolean.valueOf(sendOnWifiOn)));
    }

    /**
     * Enable the mobile campaign feature.
     * This feature is deprecated.
     */
    @Deprecated
    public final void enableCampaign() {
        DebugLog.debug(TAG, "Enable mobile campaign feature");
        if (null == handler) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(8));
    }

    /**
     * Gets the singleton instance. This method could return null if {@link
     * #enableTracker(Context, String, String, String)} is not called prior to this call. Thread-safe.
     *
     * @return DATracker instance
     */
    public static synchronized DATracker getInstance() {
        if (instance == null) {
            DebugLog.debug(TAG, "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    private void sendFirstMessage() {
        handler.sendMessage(handler.obtainMessage(
                                1));
    }

    /**
     * Informs Hubble that the app is back to foreground.
     * This method must be called in main thread.
     */
    public final void resume() {
        if (!isOnMainThread()) {
            DebugLog.error(
                THREAD_EXCEPTION_TAG,
                "resume cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(5));
    }

    /**
     * Informs Hubble that the app is entering background.
     * This method must be called in main thread.
     */
    public final void close() {
        if (!isOnMainThread()) {
            DebugLog.error(
                THREAD_EXCEPTION_TAG,
                "close cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Tracks an event. Event ID should not be null.
     *
     * @param eventId Event ID
     */
    public final void trackEvent(String eventId) {
        trackTypedEvent(eventId, 0, 0, 0, "", "", null, false);
    }

    /**
     * Tracks an event. Either event ID or data map should not be null.
     *
     * @param eventId Event ID
     * @param data Data map
     */
    public final void trackEvent(
        String eventId, Map<String, String> data) {
        trackTypedEvent(eventId, 0, 0, 0, "", "", data, false);
    }

    /**
     * Tracks an event with event type. Event ID should not be null.
     *
     * @param eventId Event ID
     * @param eventType Event type (0 for default)
     */
    public final void trackEvent(String eventId, int eventType)
     {
        trackTypedEvent(eventId, eventType, 0, 0, "", "", null, false);
    }

    /**
     * Tracks an event with event type. Event ID should not be null.
     *
     * @param eventId Event ID
     * @param eventType Event type (0 for default)
     * @param data Data map
     */
    public final void trackEvent(
        String eventId, int eventType,
        Map<String, String> data) {
        trackTypedEvent(eventId, eventType, 0, 0, "", "", data, false);
    }

    /**
     * Tracks an event with a pair of double values. Event ID should not be null.
     *
     * @param eventId Event ID
     * @param longValue Long value
     * @param doubleValue Double value
     */
    public final void trackEvent(
        String eventId, double longValue, double doubleValue) {
        trackTypedEvent(eventId, 0, longValue, doubleValue, "", "", null, false);
    }

    /**
     * Tracks an event with a pair of double values. Event ID should not be null.
     *
     * @param eventId Event ID
     * @param longValue Long value
     * @param doubleValue Double value
     */
    public final void trackEvent(
        String eventId, double longValue, double doubleValue,
        Map<String, String> data) {

        trackTypedEvent(eventId, 0, longValue, doubleValue, "", "", data, false);
    }

    /**
     * Tracks an event with a pair of double values. Event ID should not be null.
     *
     * @param eventId Event ID
     * @param eventType Event type (0 for default)
     * @param longValue Long value
     * @param doubleValue Double value
     */
    public final void trackEvent(
        String eventId, int eventType, double longValue, double doubleValue,
        Map<String, String> data) {
        trackTypedEvent(eventId, eventType, longValue, doubleValue, "", "", data, false);
    }

    /**
     * Tracks an event with given type and a pair of double values.
     * Event ID should not be null.
     *
     * @param eventType Event type
     * @param eventId   Event ID
     * @param category  Event category
     * @param longValue Long value
     * @param doubleValue Double value
     * @param data      Data map
     */
    public final void trackEvent(
            String eventType,
            String eventId, int category, double longValue, double doubleValue,
            Map<String, String> data) {
        trackIdentifiedEvent(eventType, eventId, category, longValue, doubleValue, "", "", data, false);
    }

    /**
     * @deprecated
     * This method is deprecated.
     */
    @Deprecated
    public final void trackEvent(
        String eventId, String mapKey, String mapValue) {
        trackEvent(eventId, 0, mapKey, mapValue, null);
    }

    /**
     * @deprecated
     * This method is deprecated.
     */
    @Deprecated
    public final void trackEvent(
        String eventId, String key, String value,
        Map<String, String> data) {
        trackEvent(eventId, 0, key, value, data);
    }

    /**
     * @deprecated
     * This method is deprecated.
     */
    @Deprecated
    public final void trackEvent(
        String eventId, int eventType,
        String mapKey, String mapValue) {
        trackEvent(eventId, eventType, mapKey, mapValue, null);
    }

    /**
     * @deprecated
     * This method is deprecated.
     */
    @Deprecated
    public final void trackEvent(
        String eventId, int eventType, String key,
        String value, Map<String, String> data) {
        trackTypedEvent(eventId, eventType, 0, 0, key, value, data, false);
    }

    /**
     * @deprecated
     * This method is deprecated.
     */
    @Deprecated
    public final void trackEvent(
        String eventId, int eventType, double longValue,
        double doubleValue, String mapKey, String mapValue,
        Map<String, String> data) {
        trackTypedEvent(
            eventId, eventType, longValue, doubleValue, mapKey, mapValue, data, false);
    }

    /**
     * Tracks a typed event.
     * Event ID should not be null.
     *
     * @param eventId Event ID
     * @param eventType Event type (0 for default)
     * @param longValue Long value
     * @param doubleValue Double value
     * @param key Key of map attached to the event
     * @param value Value of map attached to the event
     * @param data Data map attached to the event
     * @param isInternal Flag of whether or not this event should be treated as internal event
     */
    private void trackTypedEvent(
        String eventId, int eventType, double longValue,
        double doubleValue, String key, String value,
        Map<String, String> data, boolean isInternal) {
        trackIdentifiedEvent("e", eventId, eventType, longValue, doubleValue, key, value, data, isInternal);
    }

    /**
     * Tracks an internal event.
     * Event ID should not be null.
     *
     * @param eventId Event ID
     * @param eventType Event type (0 for default)
     * @param longValue Long value
     * @param doubleValue Double value
     * @param key Key of map attached to the event
     * @param value Value of map attached to the event
     * @param data Data map attached to the event
     * @param isInternal Flag of whether or not this event should be treated as internal event
     */
    private void trackInternalEvent(
        String eventId, int eventType, double longValue,
        double doubleValue, String key, String value,
        Map<String, String> data, boolean isInternal) {
        trackIdentifiedEvent("ie", eventId, eventType, longValue, doubleValue, key, value, data, isInternal);
    }

    /**
     * Tracks an event with given type.
     * This method is deprecated.
     */
    @Deprecated
    public final void trackEvent(String eventType,
                                 String eventId, int eventCategory, double longValue,
                                 double doubleValue, String key, String value,
                                 Map<String, String> data) {
        trackIdentifiedEvent(eventType, eventId, eventCategory, longValue, doubleValue, key, value, data, true);
    }

    /**
     * Tracks an event with given type, id and category, plus a pair of values.
     * Event ID should not be null.
     *
     * @param eventType  Event type
     * @param eventId    Event ID
     * @param category   Event category
     * @param longValue  Long value
     * @param doubleValue double Value
     * @param key        Key of map attached to the event
     * @param value      Value of map attached to the event
     * @param data       Data map attached to the event
     * @param isInternal Flag of whether or not this event should be treated as internal event
     */
    private void trackIdentifiedEvent(
        String eventType, String eventId,
        int eventCategory, double longValue,
        double doubleValue, String key, String value,
        Map<String, String> data, boolean isInternal) {
        if (eventId == null || eventId.length() == 0) {
            DebugLog.debug(TAG, "Invalid event id");
            return;
        }
        if (handler == null) {
            return;
        }
        if (eventCategory < 0) {
            eventCategory = 0;
        }
        final EventRecord record = new EventRecord(eventType,
                eventId, eventCategory, longValue, doubleValue, key, value, data, isInternal);
        handler.sendMessage(handler.obtainMessage(
                                4, record));
    }

    /**
     * Tracks an H5 event with given data.
     *
     * @param data  Event data in H5 page
     */
    public final void trackH5Event(String data ) {
        handler.sendMessage(handler.obtainMessage(38, data));
    }


    // -------------------------------------------------------------------
    // Internal events

    /**
     * Tracks an exception.
     *
     * @param e Exception to track
     */
    public final void trackException(Exception e) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("name", e.toString());
        eventData.put("reason", e.getLocalizedMessage());
        trackInternalEvent(
            "da_except", 0, 0, 0, "", "", eventData, false);
    }

    /**
     * Tracks an exception with call stack.
     *
     * @param e Exception to track
     */
    public final void trackExceptionWithCallstack(Exception e) {
        try {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("name", e.toString());
            eventData.put("reason", e.getLocalizedMessage());

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter, true);
            e.printStackTrace(printWriter);
            printWriter.flush();
            stringWriter.flush();

            eventData.put("callstack", stringWriter.toString());

            trackInternalEvent(
                "da_except", 0, 0, 0, "", "", eventData, false);
        } catch (Throwable t) {
            DebugLog.debug(TAG, "Error occured during track exception with callstack");
        }
    }

    /**
     * Tracks a search event with given keyword and search type.
     *
     * @param keyword Search keyword
     * @param searchType Search type
     */
    public final void trackSearch(
        String keyword, String searchType) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("keyword", keyword);
        eventData.put("searchType", searchType);

        trackInternalEvent(
            "da_search", 0, 0, 0, "", "", eventData, false);
    }

    /**
     * Tracks a share event with given content, source and destination.
     *
     * @param content Content being shared
     * @param from Source of the share
     * @param to Destination of the share
     */
    public final void trackShare(
        String content, String from, String to) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("content", content);
        eventData.put("from", from);
        eventData.put("to", to);
        trackInternalEvent("da_share", 0, 0, 0, "", "", eventData, false);
    }

    public static class UncaughtExceptionHandler
        implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previousHandler =
            Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                Map<String, String> eventData = new HashMap<>();
                eventData.put("name", e.toString());
                eventData.put("threadId", String.valueOf(t.getId()));
                eventData.put("threadName", t.getName());
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter, true);
                e.printStackTrace(printWriter);
                printWriter.flush();
                stringWriter.flush();

                eventData.put("callstack", stringWriter.toString());

                final DATracker tracker = DATracker.getInstance();
                if (tracker != null) {
                    tracker.trackInternalEvent(
                        "da_crash", 0, 0, 0, "", "", eventData, false);
                }
            } catch (Throwable t1) {
                DebugLog.debug(TAG, "Error occured during track uncaught exception");
            }
            if (previousHandler != null && previousHandler != this) {
                previousHandler.uncaughtException(t, e);
            }
        }
    }

    /**
     * Manually uploads pending event records.
     * This method is used when auto-upload option is turned off when calling {@link #enableTracker}.
     */
    public final void upload() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    /**
     * Associates user to a user ID
     * Please call {@link #logoutUser()} before switching user ID
     *
     * @param userId User ID
     */
    public final void loginUser(String userId) {
        handler.sendMessage(handler.obtainMessage(
                                10, userId));
    }

    /**
     * Clears the user id. Returns all to unassociated state.
     */
    public final void logoutUser() {
        handler.sendMessage(handler.obtainMessage(11));
    }

    /**
     * Sets user's location
     * @param latitude  Latitude
     * @param longitude Longitude
     */
    public final void setLocation(double latitude, double longitude) {
        handler.sendMessage(handler.obtainMessage(
                                17, new Pair2<>(latitude, longitude)));
    }

    /**
     * Sets whether enable location feature or not
     *
     * @param enableLocation Flag
     */
    public final DATracker enableLocationAccess(boolean enableLocation) {
        SdkConfig.getInstance().setLocationEnabled(enableLocation);
        return this;
    }
    /**
     * Tracks an event to Hubble which is corresponding to particular screen (e.g. Activity)
     * @param screen Screen name
     */
    public final void trackScreen(String screen) {
        handler.sendMessage(handler.obtainMessage(
                                18, screen));
    }

    public final void trackOnMissionBegan(String missionId) {
        handler.sendMessage(handler.obtainMessage(
                                12, missionId));
    }

    public final void trackOnMissionAccomplished(String missionId) {
        handler.sendMessage(handler.obtainMessage(
                                13, missionId));
    }

    public final void trackOnMissionFailed(
        String missionId, String failReason) {
        handler.sendMessage(handler.obtainMessage(
                                14,
                                new Pair2<>(missionId, failReason)));
    }

    /**
     * Starts an event timer with given event ID.
     * The default unit is {@link TimeUnit#MILLISECONDS}.
     * @param eventId The event ID to start
     */
    public final void trackTimer(String eventId) {
        trackTimer(eventId, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts an event timer with given event ID and unit.
     *
     * @param eventId The event ID to start
     * @param unit    The unit to use in this timer
     */
    public final void trackTimer(
        String eventId, TimeUnit unit) {
        if (eventId == null || unit == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(
                                19,
                                new Pair2<>(eventId, unit)));
    }

    /**
     * Clears the timed event recorder. I.e., all previously-added
     * starting times are dropped.
     */
    public final void clearTimedEvents() {
        handler.sendMessage(handler.obtainMessage(22));
    }

    public final Map<String, EventTimer> currentTrackTimer() {
         return ((TrackerHandler)handler).getTimedEvents();
    }


    /**
     * Registers a set of properties as super properties;
     * All subsequent button click/page view/track timer/track events will be attached with these properties
     *
     * @param properties Properties to registers to super properties
     */
    public final void registerSuperProperties(Map<String, String> properties) {
        if (!sanitizeProperties(properties)) {
            return;
        }
        handler.sendMessage(
            handler.obtainMessage(23, properties));
    }

    /**
     * Registers a set of properties as super properties if they are not previous set;
     * All subsequent button click/page view/track timer/track events will be attached with these properties
     *
     * @param properties Properties to registers to super properties
     */
    public final void registerSuperPropertiesOnce(Map<String, String> properties) {
        if (!sanitizeProperties(properties)) {
            return;
        }
        handler.sendMessage(
            handler.obtainMessage(24, properties));
    }

    /**
     * Unregisters a property from super properties
     *
     * @param propertyName Super property name to remove
     */
    public final void unregisterSuperProperty(String propertyName) {
        if (propertyName == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(
                                25, propertyName));
    }

    /**
     * Clears all super property
     */
    public final void clearSuperProperties() {
        handler.sendMessage(handler.obtainMessage(
                                26));
    }

    /**
     * Return a set of current super properties
     */

    public final Map<String, String> currentSuperProperties() {
        return ((TrackerHandler)handler).getSuperProperties();
    }

    public final People getPeople() {
        return people;
    }

    // Drops a null key in place; returns false for a null map
    private boolean sanitizeProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey(null)) {
            properties.remove(null);
        }
        return true;
    }

    // // Auto-track related

    /**
     * Filters activities from automatic view track.
     *
     * @param activities Set of activity simple/canonical name to ignore; null/empty value will be skipped
     */
    public final void filterAutoTrackActivities(HashSet<String> activities) {
        if (activities == null) {
            return;
        }

        for (String activity: activities) {
            if (activity != null) {
                disabledActivities.add(activity);
            }
        }
    }

    public final HashSet<String> getDisabledActivity() {
        return this.disabledActivities;
    }

    /**
     * Checks if this method/function is called in main thread.
     *
     * @return true if it's in main thread; false otherwise
     */
    private boolean isOnMainThread() {
        return Looper.getMainLooper().getThread().getId()
                == Thread.currentThread().getId();
    }

    public final void onFragmentResume(Fragment fragment) {
        if (!isOnMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentResume(fragment);
    }

    public final void onFragmentResume(
        android.support.v4.app.Fragment fragment) {
        if (!isOnMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG,
                    "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentResume(fragment);
    }

    public final void onFragmentPause(Fragment fragment) {
        if (!isOnMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG,
                    "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentPause(fragment);
    }

    public final void onFragmentPause(
        android.support.v4.app.Fragment fragment) {
        if (!isOnMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG,
                    "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentAgent.onFragmentPause(fragment);
    }


    public final void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (!isOnMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG,
                    "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        }
        FragmentAgent.setFragmentUserVisibleHint(fragment, isVisibleToUser);
    }

    public final void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        if (!isOnMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG,
                    "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        }
        FragmentAgent.setFragmentUserVisibleHintInverse(fragment, hidden);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public final void showUpWebView(WebView webView, boolean exceptionNeeded) {
        showUpWebView(webView, exceptionNeeded, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public final void showUpWebView(WebView webView, boolean exceptionNeeded, JSONObject properties) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DebugLog.info(TAG, "For applications targeted to API level JELLY_BEAN or below, this feature NOT SUPPORTED");
            return;
        }

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // JS hook must be enabled
            webSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new AppWebViewInterface(context, properties), "HubbleData_APP_JS_Bridge");
        }
    }

    /**
     * Get user id
     *
     * @return User id
     */
    public final String getUserId() {
        TrackerHandler th = (TrackerHandler)this.handler;
        if (th == null) {
            return null;
        }

        return th.getUserId();
    }

    /**
     * Sets flush interval of request for upload
     *
     * @param flushInterval Interval millisecond
     */
    public final DATracker setFlushInterval(long flushInterval) {
        SdkConfig.getInstance().setFlushInterval(flushInterval);
        return this;
    }

    /**
     * Sets flush request bulk size
     *
     * @param flushBulkSize Bulk size
     */
    public final DATracker setFlushBulkSize(int flushBulkSize) {
        SdkConfig.getInstance().setFlushBulkSize(flushBulkSize);
        return this;
    }

    /**
     * Sets enable or disable page track
     *
     * @param enabled Boolean Enabled
     */
    public final DATracker enablePageTrack(boolean enabled) {
        SdkConfig.getInstance().setPageTrackEnabled(enabled);
        return this;
    }

    /**
     * Sets to debug mode on or off
     * @param enabled Boolean Enabled
     * @see #enableLog(boolean)
     */
    @Deprecated
    public final DATracker setDebugMode(boolean enabled) {
        SdkConfig.getInstance().setLogEnabled(enabled);
        return this;
    }

    /**
     * Enable or disable Hubble SDK log.
     * This method will enable or disable all Hubble''s log messages.
     * @param enabled true to enable the log, false to disable the log.
     * @see #enableRemoteDebug(boolean)
     */
    public final DATracker enableLog(boolean enabled) {
        SdkConfig.getInstance().setLogEnabled(enabled);
        return this;
    }

    /**
     * Enable or disable data pushing to Hubble platform for debugging purpose.
     * This method will not enable SDK log printing, so the developer need to call
     * "DATracker.getInstance().enableLog(true)" manually in debug mode.
     * @param enabled true to enable pushing data to Hubble server, false to disable
     * @see DATracker#startRemoteDebug(Intent)
     */
    public final DATracker enableRemoteDebug(boolean enabled) {
        SdkConfig.getInstance().setRemoteDebugEnabled(enabled);
        return this;
    }

    /**
     * Start remote debug if the host is matching.
     * Please fill in your access token in platform, e.g.
     * "mobidroid://hubble.sdk?token=your_access_token".
     * @param intent The intent passed to the activity in AndroidManifest.xml for setting intent-filter
     * @see DATracker#enableRemoteDebug(boolean)
     */
    public final void startRemoteDebug(Intent intent) {
        if (intent == null) {
            DebugLog.error("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            if (null == host || !"hubble.sdk".equals(host)) {
                DebugLog.error("DA.RemoteDebug", "Cannot start remote debug; because host is not matching \"hubble.sdk\".");
                return;
            }
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                if (SdkConfig.getInstance().isRemoteDebugEnabled()) {
                    SdkConfig.getInstance().startRemoteDebug(token);
                } else {
                    DebugLog.error("DA.RemoteDebug",
                            "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
                }
            } else {
                DebugLog.error("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
            }

        }

    }

    /**
     * Internal auto-track listener for application life-cycle events.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            if (startedActivityCount == 1) {
                handler.sendMessage(
                    handler.obtainMessage(20));
                DebugLog.debug(TAG,
                        "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            close();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            if (startedActivityCount == 0) {
                handler.sendMessage(
                    handler.obtainMessage(21));
                DebugLog.debug(TAG,
                        "The app enters into the background");
            }
        }

        private int startedActivityCount = 0;
    }

    private DATracker(
        Context context, String appKey, String appChannel, String appVersion,
        boolean autoUploadOn, boolean sendOnWifiOn, DAClient client) {
        if (context == null) {
            return;
        }
        this.context = context;

        if (appKey == null || appKey.length() == 0) {
            return;
        }

        handler = new TrackerHandler(context, appKey, appChannel, appVersion,
                                     workerThread.getLooper(), autoUploadOn, sendOnWifiOn, client);
        handler.sendMessage(
            handler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Application)(context.getApplicationContext()))
            .registerActivityLifecycleCallbacks(new AppLifecycleTracker());
            // register screen lifecycle callbacks
            ScreenLifecycleCallbacks.init(context);
        }

        people = new PeopleImpl();
    }
}
