/*
 * Wraps one static Otto Bus: subscribers register and unregister on it directly, and posts are
 * routed to the main thread before reaching it.
 */
package com.dorranix.gfree.managers;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. Events posted from another thread are delivered on the main thread.
 */
public class EventBus {

    private static final Bus BUS = new Bus();

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            // Otto's default Bus accepts only the main thread, so the event is queued to the main
            // looper and delivered later rather than synchronously.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BUS.post(event);
                }
            });
        }
    }
}
