package com.dradenix.mjweather.statistics;

import com.dradenix.mjweather.youmeng.EVENT_RECEIVER;

/**
 * An event's name and the receivers that it goes to.
 */
public interface IEVENT_TAG {
    EVENT_RECEIVER[] getNodes();

    String name();
}
