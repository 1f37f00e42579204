package com.dradenix.mjweather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dradenix.mjweather.provider.Weather;
import com.dradenix.mjweather.request.DataListener;
import com.dradenix.mjweather.statistics.MJStatisticsTool;
import com.dradenix.mjweather.youmeng.EventLogWriter;
import com.dradenix.tool.AppDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the SDK as a host app does, and waits for what it does in the background. */
public final class SdkTestSupport {
    public static Application startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets a new Application, while the SDK keeps the first context it was given.
        AppDelegate.initContext(app);
        MJStatisticsTool.init(app, true);
        setUpDevice(app);
        return app;
    }

    /** The device's part: a connected network and an Android id. */
    public static void setUpDevice(Application app) {
        setConnected(app, true);
        // This is a non-empty id. MJStatisticsToolTest sets it to empty to get a refused
        // registration.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public static void setConnected(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected means no active network at all, not a network in a disconnected state.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Waits for an event-log line holding every text given, and returns it. */
    public static String awaitEventLine(String... texts) throws InterruptedException {
        return awaitEventLines(1, texts);
    }

    /** Waits for count event-log lines holding every text given, and returns the last. */
    public static String awaitEventLines(int count, String... texts) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, before failing the test.
        for (int i = 0; i < 200; i++) {
            List<String> found = new ArrayList<>();
            List<String> cache = EventLogWriter.getInstance().getEventCache();
            // The lock is held while iterating, so that lines added by the SDK do not interrupt
            // the loop, as long as the writer locks the same list.
            synchronized (cache) {
                for (String line : cache) {
                    if (containsAll(line, texts)) {
                        found.add(line);
                    }
                }
            }
            // Lines matched before this call count too, so count is a total over the cache, not
            // the number of lines that are new since the call.
            if (found.size() >= count) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(50);
        }
        fail("no event line with " + String.join(", ", texts));
        // Never reached, because fail throws.
        return null;
    }

    /**
     * With no texts given, every line matches.
     */
    public static boolean containsAll(String line, String... texts) {
        for (String text : texts) {
            if (!line.contains(text)) {
                return false;
            }
        }
        return true;
    }

    /** A DataListener that keeps what it got. */
    public static final class Result implements DataListener {
        /**
         * The first answer, success or fail, releases the latch. Later answers are still recorded,
         * but await does not wait for them.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        public final List<Weather> weathers = new ArrayList<>();
        public volatile String failure;

        @Override
        public void success(Weather weather) {
            weathers.add(weather);
            done.countDown();
        }

        @Override
        public void fail(String message) {
            failure = message;
            done.countDown();
        }

        public Result await() throws InterruptedException {
            // Returns as soon as either outcome arrives, and fails the test after 15 seconds
            // without one.
            if (!done.await(15, TimeUnit.SECONDS)) {
                org.junit.Assert.fail("no answer");
            }
            return this;
        }
    }
}
