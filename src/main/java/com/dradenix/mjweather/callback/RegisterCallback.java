package com.dradenix.mjweather.callback;

/**
 * Gets the registered user id on success.
 */
public interface RegisterCallback {
    /**
     * userId is the id the server gave back for this install.
     */
    void onSuccess(String userId);

    /**
     * Both code and message are strings, so codes need no parsing here.
     */
    void onError(String code, String message);
}
