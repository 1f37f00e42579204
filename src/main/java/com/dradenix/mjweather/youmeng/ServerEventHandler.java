/*
 * Builds the cached line from the entity's fields and adds it while holding the list's monitor,
 * because handlers can run on several pool threads at once.
 */
package com.dradenix.mjweather.youmeng;

import com.dradenix.mjweather.manager.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Puts each event, as one line of JSON, into EventLogWriter's cache for the next upload.
 */
class ServerEventHandler implements EventHandler {
    @Override
    public void onEvent(EventEntity entity) {
        try {
            JSONObject line = new JSONObject();
            line.put("event", entity.mEventTag.name());
            line.put("value", entity.mEventValue);
            line.put("duration", entity.mDuration);
            // Prefers mEventJson, then the JSON from the params; org.json drops a key that is put
            // with null, so "json" and a null "value" are left out.
            line.put("json", entity.mEventJson != null ? entity.mEventJson
                    : entity.mEventParams != null ? entity.mEventParams.toJson() : null);
            line.put("time", entity.mTime);
            List<String> cache = EventLogWriter.getInstance().getEventCache();
            synchronized (cache) {
                cache.add(line.toString());
            }
        } catch (JSONException e) {
            MJLogger.error("ServerEventHandler", e);
        }
    }
}
