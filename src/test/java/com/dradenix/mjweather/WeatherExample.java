/*
 * Runs the SDK end to end as a host app would. It prepares the device, initialises statistics and
 * waits for user registration. It then fetches weather by coordinates and by city id, and reads
 * back the cached row for the same coordinates. Last, it logs an event, asks for an upload and
 * polls uploads.log in the stubs.dir directory until the event's value shows up. Nothing is
 * asserted: each step prints what came back, so the run shows the flow rather than checking it.
 */
package com.dradenix.mjweather;

import android.app.Application;

import com.dradenix.mjweather.callback.RegisterCallback;
import com.dradenix.mjweather.provider.Weather;
import com.dradenix.mjweather.provider.WeatherOperate;
import com.dradenix.mjweather.request.DataListener;
import com.dradenix.mjweather.request.MJWeatherSDK;
import com.dradenix.mjweather.statistics.MJStatisticsTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A host app's use of the SDK, run on Robolectric against the stand-ins in stubs/:
 * mvn -q test -Dtest=WeatherExample
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike SdkTestSupport.startSdk, this does not call AppDelegate.initContext, so
        // MJStatisticsTool.init below is the host app's only setup call.
        SdkTestSupport.setUpDevice(app);

        // the host app
        MJStatisticsTool.init(app, true);

        // Both callbacks count down, so the wait ends on either outcome. The await result is
        // ignored, so after 15 seconds with no answer the run simply goes on.
        CountDownLatch registered = new CountDownLatch(1);
        MJStatisticsTool.register(new RegisterCallback() {
            @Override
            public void onSuccess(String userId) {
                System.out.println("registered, user id: " + userId);
                registered.countDown();
            }

            @Override
            public void onError(String code, String message) {
                System.out.println("registration failed: " + code + " " + message);
                registered.countDown();
            }
        });
        registered.await(15, TimeUnit.SECONDS);

        MJWeatherSDK sdk = new MJWeatherSDK(app, "demo-token", "demo-password");
        Printer byLocation = new Printer("weather at 31.23,121.47");
        // Each await blocks the test thread until that listener answers or 15 seconds pass, which
        // keeps the two fetches in order.
        sdk.getWeatherData(31.23, 121.47, byLocation);
        byLocation.await();
        Printer byCity = new Printer("weather for city 101");
        sdk.getWeatherData(101, byCity);
        byCity.await();

        // Short pause before the cache is read for the same coordinates that were fetched above.
        // The Printer for this query is never awaited, so its line may print later or not at all.
        Thread.sleep(500);
        WeatherOperate.queryByLocation(31.23, 121.47, new Printer("cached row for 31.23,121.47"));

        // The timestamp makes the value unique to this run, so the search of uploads.log below
        // cannot match a line left by an earlier run.
        String value = "opened-forecast-" + System.currentTimeMillis();
        MJStatisticsTool.event("example_page", "forecast", value);
        Thread.sleep(500);
        MJStatisticsTool.eventUpload();
        // Polls up to 100 times at 100 ms, about 10 seconds. If the value never appears, the loop
        // just ends and the matching lines are printed anyway. readAllLines throws if the file was
        // never created.
        Path uploads = Path.of(System.getProperty("stubs.dir"), "uploads.log");
        for (int i = 0; i < 100; i++) {
            if (Files.exists(uploads) && Files.readString(uploads).contains(value)) {
                break;
            }
            Thread.sleep(100);
        }
        System.out.println("the upload stand-in recorded:");
        for (String line : Files.readAllLines(uploads)) {
            if (line.contains(value)) {
                System.out.println("  " + line);
            }
        }
    }

    private static final class Printer implements DataListener {
        private final String what;
        private final CountDownLatch done = new CountDownLatch(1);

        Printer(String what) {
            this.what = what;
        }

        @Override
        public void success(Weather weather) {
            System.out.println(what + " (fetched " + weather.expireTime + "): " + weather.weatherData.trim());
            done.countDown();
        }

        @Override
        public void fail(String message) {
            System.out.println(what + " failed: " + message);
            done.countDown();
        }

        /**
         * The await's result is dropped, so a listener that never answers only delays the run by
         * 15 seconds; it does not fail it.
         */
        void await() throws InterruptedException {
            done.await(15, TimeUnit.SECONDS);
        }
    }
}
