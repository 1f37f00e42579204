/*
 * Runnable that, when a pool thread runs it, passes its stored coordinates and listener to the
 * SDK's checkUserIdAndGetShortFromURL; it keeps no result itself.
 */
package com.dradenix.mjweather.request;

class ShortDataTask implements Runnable {
    private final MJWeatherSDK sdk;
    private final double latitude;
    private final double longitude;
    private final DataListener listener;

    ShortDataTask(MJWeatherSDK sdk, double latitude, double longitude, DataListener listener) {
        this.sdk = sdk;
        this.latitude = latitude;
        this.longitude = longitude;
        this.listener = listener;
    }

    @Override
    public void run() {
        sdk.checkUserIdAndGetShortFromURL(latitude, longitude, listener);
    }
}
