/*
 * Event tag whose name() returns the gid given to the constructor, and whose receivers, one array
 * shared by every instance, are UMENG and SERVER.
 */
package com.dradenix.mjweather.statistics;

import com.dradenix.mjweather.youmeng.EVENT_RECEIVER;

/**
 * 事件名
 */

class EventTag implements IEVENT_TAG {
    String name;

    public EventTag(String gid, String eid) {
        this.name = gid;
    }

    static EVENT_RECEIVER[] receivers = {EVENT_RECEIVER.UMENG, EVENT_RECEIVER.SERVER};

    @Override
    public EVENT_RECEIVER[] getNodes() {
        return receivers;
    }

    @Override
    public String name() {
        return name;
    }
}
