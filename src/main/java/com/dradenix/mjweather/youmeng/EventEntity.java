/*
 * Value object for one event: every constructor chains into EventEntity(tag), so mTime is stamped
 * when the object is built, and each overload adds a value, duration, parameters or JSON on top.
 * Any field that the chosen overload does not set stays null.
 */
package com.dradenix.mjweather.youmeng;

import com.dradenix.mjweather.statistics.IEVENT_TAG;

import org.json.JSONObject;

/**
 * One recorded event: its tag, value, duration (-1 when none was given), parameters, JSON and
 * the time it was made.
 */
public class EventEntity {
    public final IEVENT_TAG mEventTag;
    public String mEventValue;
    public long mDuration = -1;
    public EventParams mEventParams;
    public JSONObject mEventJson;
    /**
     * Set once at construction, so it marks when the event was recorded, not when a handler reads
     * it.
     */
    public final long mTime = System.currentTimeMillis();

    public EventEntity(IEVENT_TAG tag) {
        this.mEventTag = tag;
    }

    public EventEntity(IEVENT_TAG tag, String value) {
        this(tag);
        this.mEventValue = value;
    }

    /**
     * Chains through the tag-and-value constructor, then replaces the -1 default.
     */
    public EventEntity(IEVENT_TAG tag, String value, long duration) {
        this(tag, value);
        this.mDuration = duration;
    }

    public EventEntity(IEVENT_TAG tag, EventParams params) {
        this(tag);
        this.mEventParams = params;
    }

    public EventEntity(IEVENT_TAG tag, String value, EventParams params) {
        this(tag, value);
        this.mEventParams = params;
    }

    public EventEntity(IEVENT_TAG tag, EventParams params, JSONObject json) {
        this(tag, params);
        this.mEventJson = json;
    }

    public EventEntity(IEVENT_TAG tag, String value, JSONObject json) {
        this(tag, value);
        this.mEventJson = json;
    }

    public EventEntity(IEVENT_TAG tag, String value, long duration, JSONObject json) {
        this(tag, value, duration);
        this.mEventJson = json;
    }
}
