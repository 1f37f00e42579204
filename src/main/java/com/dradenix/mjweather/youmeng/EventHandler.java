/*
 * Contract for a receiver that handles one recorded event at a time.
 */
package com.dradenix.mjweather.youmeng;

public interface EventHandler {
    void onEvent(EventEntity entity);
}
