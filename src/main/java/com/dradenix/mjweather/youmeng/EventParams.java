package com.dradenix.mjweather.youmeng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The extra strings of an event.
 */
public class EventParams implements Serializable {
    private final String[] properties;

    private EventParams(String[] properties) {
        // null varargs become an empty array, so the methods below never see null.
        this.properties = properties != null ? properties : new String[0];
    }

    public static EventParams getProperty(String... properties) {
        // The array is kept as passed, so later changes to it show here.
        return new EventParams(properties);
    }

    /**
     * The label that Umeng gets: the strings joined by commas.
     */
    public String getUmengParam() {
        // For example, "a", "b" give "a,b"; no strings give "".
        return String.join(",", properties);
    }

    /**
     * The JSON that the event log keeps: {"property":[...]}.
     */
    JSONObject toJson() throws JSONException {
        // For example, "a", "b" give {"property":["a","b"]}.
        return new JSONObject().put("property", new JSONArray(Arrays.asList(properties)));
    }
}
