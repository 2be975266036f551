/*
 * Checks that a value posted to a topic from a worker thread reaches the registered callback only
 * once the main looper runs, and on the main thread. It also checks that a post to another topic,
 * or a post made after unregistering, reaches nothing. The lists record each delivery and the
 * thread it ran on, so both order and thread can be asserted.
 */
package com.evrarel.dolauncher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void workerPostReachesCallbackOnMainThreadUntilUnregistered() throws Exception {
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        KeyValueCallback<String> callback = new KeyValueCallback<String>() {
            @Override
            public void put(String key, String value) {
                received.add(key + "=" + value);
                threads.add(Thread.currentThread());
            }
        };
        NotificationCenter center = NotificationCenter.getInstance();
        center.register("topic_test", callback);

        Thread worker = new Thread(() -> center.post("topic_test", "a"));
        worker.start();
        worker.join();
        // The worker has already finished, yet nothing has arrived: the post is queued on the main
        // looper, which runs only when idle() is called.
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("topic_test=a", received.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        // Neither this post to an unrelated topic nor the post after unregister below may add an
        // entry, so the count stays at the single earlier delivery.
        center.post("other_topic", "b");
        center.unregister("topic_test", callback);
        center.post("topic_test", "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
