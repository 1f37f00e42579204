/*
 * Drives MJWeatherSDK's fetches by coordinates and by city id. Each test checks the listener's
 * answer, the rows left in the content provider and the lines that reach the event log. Fetches
 * answer asynchronously, so each test waits on a Result latch and polls the event cache with
 * awaitEventLine. One test checks that HttpUtil gives up on a socket that never answers. The last
 * test covers the offline case and the argument checks.
 */
package com.dradenix.mjweather.request;

import static com.dradenix.mjweather.SdkTestSupport.awaitEventLine;
import static com.dradenix.mjweather.SdkTestSupport.awaitEventLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.dradenix.mjweather.SdkTestSupport;
import com.dradenix.mjweather.SdkTestSupport.Result;
import com.dradenix.mjweather.callback.RequestCallback;
import com.dradenix.mjweather.provider.ProviderColums;
import com.dradenix.mjweather.tool.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MJWeatherSDKTest {
    private Application app;
    private MJWeatherSDK sdk;

    @Before
    public void setUp() {
        app = SdkTestSupport.startSdk();
        // A fresh SDK is built for each test with the credentials the server accepts. A wrong
        // password gets 403 below, and an empty token throws.
        sdk = new MJWeatherSDK(app, "demo-token", "demo-password");
    }

    @Test
    public void weatherByLocationIsCachedAndUpdatedInPlace() throws Exception {
        Result first = new Result();
        sdk.getWeatherData(39.91, 116.41, first);
        first.await();
        assertNull(first.failure);
        assertEquals("Beijing", cityName(first.weathers.get(0).weatherData));
        assertEquals("39.91", first.weathers.get(0).latitude);
        // The escaped quotes match the success field as it appears inside the log line, nested
        // there as a JSON string. 0 marks a good request, while the 404 and 403 cases below carry
        // the HTTP code instead.
        awaitEventLine("API_REQ_LOCATION", "\\\"success\\\":\\\"0\\\"", "39.91");
        awaitEventLine("API_CITY", "Beijing");
        awaitEventLine("API_CURRENT");

        Result second = new Result();
        sdk.getWeatherData(39.91, 116.41, second);
        second.await();
        // The second fetch must log its own request event, so two matching lines are awaited. Yet
        // only one row exists for those coordinates: the cached row is updated in place, not added
        // again.
        awaitEventLines(2, "API_REQ_LOCATION", "\\\"success\\\":\\\"0\\\"", "39.91");
        assertEquals(1, rowsAt("latitude=? and longtitude=?", "39.91", "116.41"));
    }

    @Test
    public void weatherByCityIdIsCachedUnderThatId() throws Exception {
        Result result = new Result();
        sdk.getWeatherData(102, result);
        result.await();
        assertEquals("Shanghai", cityName(result.weathers.get(0).weatherData));
        assertEquals("102", result.weathers.get(0).cityId);
        awaitEventLine("API_REQ_CITYID", "\\\"success\\\":\\\"0\\\"", "102");
        awaitEventLine("API_WARNING");
        assertEquals(1, rowsAt("cityId=?", "102"));
    }

    @Test
    public void refusalsReachTheRequestEventWithTheHttpCode() throws Exception {
        Result unknownCity = new Result();
        sdk.getWeatherData(999, unknownCity);
        // A 404 reply becomes this exact fail message, and the same code reaches the request
        // event.
        assertEquals("404 http code not 2XX", unknownCity.await().failure);
        awaitEventLine("API_REQ_CITYID", "\\\"success\\\":\\\"404\\\"", "999");

        // This Result is never awaited, so the 403 is checked only through the event log.
        new MJWeatherSDK(app, "demo-token", "wrong-password").getWeatherData(103, new Result());
        awaitEventLine("API_REQ_CITYID", "\\\"success\\\":\\\"403\\\"", "103");

        Result unknownPlace = new Result();
        // The server answers 404 for coordinates 0.5, 0.5, which takes the same failure path as an
        // unknown city id.
        sdk.getWeatherData(0.5, 0.5, unknownPlace);
        assertEquals("404 http code not 2XX", unknownPlace.await().failure);
        awaitEventLine("API_REQ_LOCATION", "\\\"success\\\":\\\"404\\\"", "0.5");
    }

    @Test
    public void aServerThatNeverAnswersEndsInAnError() throws Exception {
        // Port 0 picks a free port. A backlog of 1 lets the connection queue, but it is never
        // accepted or answered, so HttpUtil must give up on its own. The test only requires
        // onError within 15 seconds.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch failed = new CountDownLatch(1);
            HttpUtil.getJson("http://localhost:" + silent.getLocalPort() + "/whapi/json/weather", new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(String code, String message) {
                    failed.countDown();
                }
            });
            assertTrue(failed.await(15, TimeUnit.SECONDS));
        }
    }

    @Test
    public void checkedBranches() throws Exception {
        // With the active network cleared, the listener is expected to get exactly this fail
        // message.
        SdkTestSupport.setConnected(app, false);
        Result offline = new Result();
        sdk.getWeatherData(104, offline);
        assertEquals("net not connect", offline.await().failure);

        // A null listener on either overload, an empty token and a null password are each expected
        // to throw at the call itself.
        assertThrows(RuntimeException.class, () -> sdk.getWeatherData(104, null));
        assertThrows(RuntimeException.class, () -> sdk.getWeatherData(30.5, 104.0, null));
        assertThrows(RuntimeException.class, () -> new MJWeatherSDK(app, "", "demo-password"));
        assertThrows(RuntimeException.class, () -> new MJWeatherSDK(app, "demo-token", null));
    }

    /**
     * Reads data.city.name from the JSON text that the listener or the cached row holds.
     */
    private static String cityName(String weatherData) throws Exception {
        return new JSONObject(weatherData).getJSONObject("data").getJSONObject("city").getString("name");
    }

    /**
     * Counts rows through the provider URI built from the app's package name. This is the store
     * the SDK's fetches are expected to leave rows in.
     */
    private int rowsAt(String selection, String... args) {
        try (Cursor cursor = app.getContentResolver().query(ProviderColums.WeatherColums.buildContentUri(app.getPackageName()),
                null, selection, args, null)) {
            return cursor.getCount();
        }
    }
}
