package com.dradenix.mjweather.youmeng;

import com.dradenix.mjweather.statistics.IEVENT_TAG;

/**
 * The SDK's own events; each goes to Umeng and to the event log.
 */
public enum EVENT_TAG implements IEVENT_TAG {
    /**
     * name() is written as "event" in the event log, so renaming a constant changes the logged
     * name.
     */
    UID_REGISTER, API_REGISTER, API_SHORTRAIN, API_FORECAST, API_AQI, API_CURRENT, API_24HOURS, API_INDEX,
    API_WARNING, API_TRAFFIC_CONTROLS, API_AIR_QUALITY_FORECAST, API_AIR_QUALITY_RANKING, API_AQI_POINT,
    API_AQI_HISTORY, API_CITY, API_REQ_CITYID, API_REQ_LOCATION;

    /**
     * One shared array returned to every caller, so changing it changes the receivers of all tags.
     */
    private static final EVENT_RECEIVER[] RECEIVERS = {EVENT_RECEIVER.UMENG, EVENT_RECEIVER.SERVER};

    @Override
    public EVENT_RECEIVER[] getNodes() {
        return RECEIVERS;
    }
}
