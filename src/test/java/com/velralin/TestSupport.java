package com.velralin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Waiting for what the app does on its own threads and the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, its clock kept with real time as on a device, until the value is there (not
     * null, not false), for at most the given time.
     */
    public static <T> T await(Supplier<T> value, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next activity that the app starts.
     */
    public static Intent nextStartedActivity(long millis) {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), millis);
    }
}
