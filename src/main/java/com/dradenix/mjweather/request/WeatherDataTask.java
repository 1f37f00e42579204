/*
 * Runnable that hands its stored city id and listener to the SDK's
 * checkUserIdAndGetWeatherDataFromURL on whatever thread runs it.
 */
package com.dradenix.mjweather.request;

class WeatherDataTask implements Runnable {
    private final MJWeatherSDK sdk;
    private final int cityId;
    private final DataListener listener;

    WeatherDataTask(MJWeatherSDK sdk, int cityId, DataListener listener) {
        this.sdk = sdk;
        this.cityId = cityId;
        this.listener = listener;
    }

    @Override
    public void run() {
        sdk.checkUserIdAndGetWeatherDataFromURL(cityId, listener);
    }
}
