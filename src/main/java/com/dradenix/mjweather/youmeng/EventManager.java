/*
 * The type number passed to EventService tells which Bundle keys are set. Type 1 comes with no
 * Bundle. Type 2 carries key_event_params, plus key_event_duration when a duration is given. Type
 * 4 carries key_event_params and a serialized EventParams under key_event_sp. Type 7 carries the
 * value, the duration and JSON text under key_event_json.
 */
package com.dradenix.mjweather.youmeng;

import android.content.Context;
import android.os.Bundle;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.statistics.IEVENT_TAG;
import com.dradenix.thread.MJPools;

import org.json.JSONException;

/**
 * Records events: each call builds the Bundle that its EventService type reads and runs that
 * EventService in the background.
 */
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to keep: the receivers reach the app through AppDelegate, and no receiver reads the
     * channel.
     */
    public void init(Context context, String channel) {
    }

    public void preInit(Context context, String channel) {
        init(context, channel);
    }

    public void logEvent(IEVENT_TAG tag) {
        MJPools.execute(new EventService(tag, 1, null));
    }

    public void logEventWithParams(IEVENT_TAG tag, String value) {
        Bundle args = new Bundle();
        args.putString("key_event_params", value);
        MJPools.execute(new EventService(tag, 2, args));
    }

    /**
     * Shares type 2 with logEventWithParams; only the extra key_event_duration entry tells the two
     * apart.
     */
    public void logEventWithDuration(IEVENT_TAG tag, String value, long duration) {
        Bundle args = new Bundle();
        args.putString("key_event_params", value);
        args.putLong("key_event_duration", duration);
        MJPools.execute(new EventService(tag, 2, args));
    }

    public void logEventWithJson(IEVENT_TAG tag, String value, EventParams params) {
        Bundle args = new Bundle();
        args.putString("key_event_params", value);
        // EventParams is Serializable, which is what putSerializable needs.
        args.putSerializable("key_event_sp", params);
        MJPools.execute(new EventService(tag, 4, args));
    }

    public void logEventWithDurationAndJson(IEVENT_TAG tag, String value, long duration, EventParams params) {
        Bundle args = new Bundle();
        args.putString("key_event_params", value);
        args.putLong("key_event_duration", duration);
        try {
            // The JSON is stored as text, such as {"property":["a","b"]}, rather than as the
            // EventParams object.
            args.putString("key_event_json", params.toJson().toString());
        } catch (JSONException e) {
            // A JSON failure is logged, and the event still goes out without key_event_json.
            MJLogger.error("EventManager", e);
        }
        MJPools.execute(new EventService(tag, 7, args));
    }
}
