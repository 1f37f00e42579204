package com.dradenix.mjweather.youmeng;

/**
 * Where an event goes, with the handler class that EventService creates for it.
 */
public enum EVENT_RECEIVER {
    /**
     * The order here is the order in which EVENT_TAG lists its receivers.
     */
    UMENG(UmengEventHandler.class),
    SERVER(ServerEventHandler.class);

    /**
     * Any new receiver needs a class implementing EventHandler.
     */
    public final Class<? extends EventHandler> mReceiverClz;

    EVENT_RECEIVER(Class<? extends EventHandler> receiverClz) {
        this.mReceiverClz = receiverClz;
    }
}
