/*
 * Receives a request's result text, or an error code with its message.
 */
package com.dradenix.mjweather.callback;

public interface RequestCallback {
    void onSuccess(String result);

    void onError(String code, String message);
}
