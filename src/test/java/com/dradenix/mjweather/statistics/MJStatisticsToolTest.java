/*
 * Checks MJStatisticsTool's setup, activity tracking, user registration, event logging and log
 * upload. Each test starts the SDK through startSdk. Many then poll the shared event cache with
 * awaitEventLine, because a line may appear only after the call returns. Registration tests look
 * at the callback's id or code, at checkUIDValid, and at the UID_REGISTER and API_REGISTER lines.
 * Event tests check how each event overload, and raw EventService input, becomes fields of a log
 * line. The upload test waits for uploads.log to hold the value and for lla.log to be gone.
 */
package com.dradenix.mjweather.statistics;

import static com.dradenix.mjweather.SdkTestSupport.awaitEventLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dradenix.mjweather.SdkTestSupport;
import com.dradenix.mjweather.callback.RegisterCallback;
import com.dradenix.mjweather.manager.RegisterManager;
import com.dradenix.mjweather.youmeng.EVENT_TAG;
import com.dradenix.mjweather.youmeng.EventLogWriter;
import com.dradenix.mjweather.youmeng.EventService;
import com.dradenix.tool.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MJStatisticsToolTest {
    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.startSdk();
    }

    @Test
    public void preInitGivesTheSdkItsContextAndTracksActivities() {
        // RuntimeEnvironment hands back the same Application that setUp already passed to init, so
        // preInit runs on it a second time.
        Application other = RuntimeEnvironment.getApplication();
        MJStatisticsTool.preInit(other, false);
        assertSame(other, AppDelegate.getAppContext());
        // Counts are compared as deltas, because ActivityLifePrefer is reached through getInstance
        // and its counts may carry over from earlier tests.
        int starts = ActivityLifePrefer.getInstance().getStartCount();
        // setup() drives create, start and resume, so exactly one start happens here.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // init and preInit both ran on this Application: one start is counted once
        assertEquals(starts + 1, ActivityLifePrefer.getInstance().getStartCount());
        activity.pause().stop();
    }

    @Test
    public void lifecycleFlipsBetweenForegroundAndBackground() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // After setup the app counts as in the foreground. Stop flips it to the background, and
        // restart plus resume flip it back.
        assertFalse(ActivityLifePrefer.getInstance().isInBackground());
        int stops = ActivityLifePrefer.getInstance().getStopCount();
        activity.pause().stop();
        assertEquals(stops + 1, ActivityLifePrefer.getInstance().getStopCount());
        assertTrue(ActivityLifePrefer.getInstance().isInBackground());
        activity.restart().resume();
        assertFalse(ActivityLifePrefer.getInstance().isInBackground());
        // Leaves the activity stopped, as the test above does.
        activity.pause().stop();
    }

    @Test
    public void registerStoresTheIdAndAnswersFromItLater() throws Exception {
        // No id is stored yet, because startSdk does not register.
        assertFalse(MJStatisticsTool.checkUIDValid());
        Registration first = new Registration();
        MJStatisticsTool.register(first);
        first.await();
        // The id is the assertion message, so a failure shows it. A valid id is digits only.
        assertTrue(first.userId, first.userId.matches("\\d+"));
        assertTrue(MJStatisticsTool.checkUIDValid());
        // The register event carries value 0 for a good registration; the refused case below
        // expects 4.
        awaitEventLine("UID_REGISTER", first.userId);
        awaitEventLine("API_REGISTER", "\"value\":\"0\"");

        Registration second = new Registration();
        MJStatisticsTool.register(second);
        // The latch is already at zero right after register returns. A second call answers
        // synchronously, with the id the first one stored.
        assertEquals(0, second.done.getCount());
        assertEquals(first.userId, second.userId);
        // the RTraceID that each registration carries
        assertTrue(RegisterManager.generateUniqueId().matches("\\d{13}-[0-9a-f]{32}-" + Locale.getDefault().getCountry()));
    }

    @Test
    public void registerBelowNougatTrustsTheNetworkConfig() throws Exception {
        // SDK_INT is set to KITKAT for this test only and restored in finally, so later tests in
        // the same run see the real value.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            Registration registration = new Registration();
            MJStatisticsTool.register(registration);
            registration.await();
            // The error code is the assertion message, so a failed registration shows the code it
            // got.
            assertTrue(registration.code, MJStatisticsTool.checkUIDValid());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void refusedRegistrationStoresNothing() throws Exception {
        // An empty Android id is expected to get the registration refused with code -11, and
        // nothing is stored.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        Registration refused = new Registration();
        MJStatisticsTool.register(refused);
        refused.await();
        assertEquals("-11", refused.code);
        assertFalse(MJStatisticsTool.checkUIDValid());
        awaitEventLine("API_REGISTER", "\"value\":\"4\"");
    }

    @Test
    public void eachEventOverloadReachesTheEventLog() throws Exception {
        // The test expects these mappings: a lone long becomes duration, and a lone string becomes
        // value. Trailing strings become a JSON array, and duration is 0 when none is given.
        MJStatisticsTool.event("ev_count", "e", 7L);
        MJStatisticsTool.event("ev_opt", "e", "opt-a");
        MJStatisticsTool.event("ev_count_opt", "e", 8L, "opt-b");
        MJStatisticsTool.event("ev_plain", "e");
        MJStatisticsTool.event("ev_params", "e", "opt-c", "p1", "p2");
        MJStatisticsTool.event("ev_duration", "e", "opt-d", 9L, "p3");
        awaitEventLine("\"event\":\"ev_count\"", "\"duration\":7");
        awaitEventLine("\"event\":\"ev_opt\"", "\"value\":\"opt-a\"", "\"duration\":0");
        awaitEventLine("\"event\":\"ev_count_opt\"", "\"value\":\"opt-b\"", "\"duration\":8");
        awaitEventLine("\"event\":\"ev_plain\"", "\"duration\":0");
        awaitEventLine("\"event\":\"ev_params\"", "\"value\":\"opt-c\"", "[\"p1\",\"p2\"]");
        awaitEventLine("\"event\":\"ev_duration\"", "\"value\":\"opt-d\"", "\"duration\":9", "[\"p3\"]");
    }

    @Test
    public void eventServiceRules() throws Exception {
        int before = EventLogWriter.getInstance().getEventCache().size();
        // Types 2 to 7 with a null Bundle each leave the cache the same size right after run, so
        // nothing is logged without params.
        for (int type = 2; type <= 7; type++) {
            new EventService(EVENT_TAG.API_CITY, type, null).run();
        }
        assertEquals(before, EventLogWriter.getInstance().getEventCache().size());

        // An explicit duration of 0 is logged as 0. A Bundle with no duration key gives -1, so the
        // two cases stay distinct in the log.
        Bundle zero = new Bundle();
        zero.putString("key_event_params", "zero-duration");
        zero.putLong("key_event_duration", 0);
        new EventService(EVENT_TAG.API_CITY, 2, zero).run();
        awaitEventLine("\"value\":\"zero-duration\"", "\"duration\":0");
        Bundle none = new Bundle();
        none.putString("key_event_params", "no-duration");
        new EventService(EVENT_TAG.API_CITY, 2, none).run();
        awaitEventLine("\"value\":\"no-duration\"", "\"duration\":-1");
    }

    @Test
    public void eventUploadSendsTheLogToTheServer() throws Exception {
        // nanoTime makes the value unique, so lines from earlier uploads cannot satisfy the check.
        String value = "upload-" + System.nanoTime();
        MJStatisticsTool.event("ev_upload", "e", value);
        // Waits until the event is in the log before asking for the upload, so the upload has this
        // line to send.
        awaitEventLine(value);
        MJStatisticsTool.eventUpload();
        File uploads = new File(System.getProperty("stubs.dir"), "uploads.log");
        // Success needs both conditions: uploads.log holds the value, and the local lla.log no
        // longer exists after the upload.
        File log = new File(EventLogWriter.getInstance().getLogDir(), "lla.log");
        // 200 tries at 50 ms give about 10 seconds.
        for (int i = 0; i < 200; i++) {
            if (uploads.exists() && new String(Files.readAllBytes(uploads.toPath()), StandardCharsets.UTF_8).contains(value)
                    && !log.exists()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the upload stand-in did not record " + value);
    }

    /**
     * Both callbacks count down, so await ends on success or failure. Tests tell which one
     * happened from userId or code.
     */
    private static final class Registration implements RegisterCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String userId;
        volatile String code;

        @Override
        public void onSuccess(String userId) {
            this.userId = userId;
            done.countDown();
        }

        @Override
        public void onError(String code, String message) {
            this.code = code;
            done.countDown();
        }

        /**
         * A missing answer fails the test here, unlike WeatherExample's Printer, which only waits.
         */
        void await() throws InterruptedException {
            assertTrue("no answer", done.await(15, TimeUnit.SECONDS));
        }
    }
}
