package com.application.xeropan.core;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus (EventBus.getDefault()). A second register of the same subscriber is a
 * no-op: XActivity registers every activity, and some subclasses register themselves too.
 */
public class ServiceBus {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void triggerEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
