/*
 * Callback pair that receives a fetched Weather or a failure message.
 */
package com.dradenix.mjweather.callback;

import com.dradenix.mjweather.provider.Weather;

public interface QueryDataListener {
    void success(Weather weather);

    void fail(String message);
}
