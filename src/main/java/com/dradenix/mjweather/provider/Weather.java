package com.dradenix.mjweather.provider;

/**
 * One weather answer as cached: the raw JSON text, the city id or the point it is for, and the
 * time it was fetched.
 */
public class Weather {
    /**
     * A plain mutable holder with no checks; unset fields are null.
     */
    public String weatherData;
    public String cityId;
    public String latitude;
    public String lonitude;
    public String expireTime;
}
