package com.dradenix.mjweather.request;

import com.dradenix.mjweather.callback.QueryDataListener;

/**
 * Gets the weather that MJWeatherSDK fetched, or why it could not.
 */
public interface DataListener extends QueryDataListener {
}
