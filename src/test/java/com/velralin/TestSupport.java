package com.velralin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import auctionserver.AuctionServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
     * Runs the main looper for the given time.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /**
     * The latest showing dialog that holds the view.
     */
    public static Dialog dialog(int viewId) {
        return await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                    return dialogs.get(i);
                }
            }
            return null;
        }, 10000);
    }

    /**
     * The text of the latest showing alert (custom_alert_dialogue).
     */
    public static String alertText() {
        return ((TextView) dialog(R.id.alert_text).findViewById(R.id.alert_text)).getText().toString();
    }

    public static String alertTitle() {
        return ((TextView) dialog(R.id.alert_title).findViewById(R.id.alert_title)).getText().toString();
    }

    /**
     * Runs the call on a thread of its own, as a WebView runs its JavaScript bridge, and waits for it.
     */
    public static void onBridgeThread(Callable<?> call) throws InterruptedException {
        Thread bridge = new Thread(() -> {
            try {
                call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        bridge.join();
    }

    /**
     * A server at the auction server's address that answers every request with HTTP 503; the auction
     * server must be stopped first.
     */
    public static HttpServer unavailable() throws IOException {
        HttpServer busy = HttpServer.create(new InetSocketAddress("localhost", AuctionServer.PORT), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        return busy;
    }

    /**
     * The next activity that the app starts.
     */
    public static Intent nextStartedActivity(long millis) {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), millis);
    }
}
