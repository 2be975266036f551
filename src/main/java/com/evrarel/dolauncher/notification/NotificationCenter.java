/*
 * Delivers values to callbacks by topic through one shared instance. register adds a callback once
 * per topic, and post runs each registered callback's put on the main thread. A post from another
 * thread is re-posted to the main thread, so it arrives later rather than during the call.
 */
package com.evrarel.dolauncher.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topic-keyed events. A post reaches each callback registered for its topic, on the main thread;
 * a post from another thread is handed to the main thread.
 */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    private final Map<String, List<KeyValueCallback>> callbacks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void register(String topic, KeyValueCallback<?> callback) {
        // computeIfAbsent on the concurrent map creates at most one list per topic, even when
        // registrations race. The copy-on-write list lets a callback unregister while a post
        // iterates over it.
        List<KeyValueCallback> list = callbacks.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void unregister(String topic, KeyValueCallback<?> callback) {
        List<KeyValueCallback> list = callbacks.get(topic);
        if (list != null) {
            list.remove(callback);
        }
    }

    public void post(final String topic, final Object value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> post(topic, value));
            return;
        }
        List<KeyValueCallback> list = callbacks.get(topic);
        if (list != null) {
            for (KeyValueCallback callback : list) {
                callback.put(topic, value);
            }
        }
    }
}
