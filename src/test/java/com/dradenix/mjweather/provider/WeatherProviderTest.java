/*
 * Checks the weather content provider through a ContentResolver and through the WeatherOperate
 * helpers built on it. The first test walks one row through insert, query, update, type lookup and
 * delete at the collection and item URIs. It also checks that the provider refuses any other URI.
 * The second test stores rows through WeatherOperate and checks which message a query listener
 * gets for a cached row, a missing row and a row with empty data. It then drops the table to check
 * that failing queries still reach the listener.
 */
package com.dradenix.mjweather.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dradenix.mjweather.SdkTestSupport;
import com.dradenix.mjweather.callback.QueryDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    private ContentResolver resolver;
    private Uri weathers;

    @Before
    public void setUp() {
        Application app = SdkTestSupport.startSdk();
        resolver = app.getContentResolver();
        // The collection URI. An item URI is this plus a numeric row id, in the form that insert
        // returns.
        weathers = Uri.parse("content://com.dradenix.mjweather.provider.weather/mojiweather");
    }

    @Test
    public void providerKeepsRowsAtItsUris() {
        ContentValues values = new ContentValues();
        values.put("cityId", "101");
        values.put("weatherData", "{\"a\":1}");
        Uri row = resolver.insert(weathers, values);
        // parseId takes the trailing row id from the item URI that insert returned; the delete
        // below builds a neighbouring URI from it.
        long id = ContentUris.parseId(row);

        try (Cursor all = resolver.query(weathers, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
        ContentValues update = new ContentValues();
        update.put("weatherData", "{\"a\":2}");
        // Update gets an item URI and a cityId selection together, and the test expects exactly
        // one row to change.
        assertEquals(1, resolver.update(row, update, "cityId=?", new String[] {"101"}));
        try (Cursor one = resolver.query(row, new String[] {"weatherData", "latitude"}, null, null, null)) {
            one.moveToFirst();
            assertEquals("{\"a\":2}", one.getString(0));
            // latitude was never put, yet the provider is expected to return an empty string for
            // it, not null.
            assertEquals("", one.getString(1));
        }
        assertEquals("vnd.android.cursor.dir/vnd.moji", resolver.getType(weathers));
        assertEquals("vnd.android.cursor.item/vnd.moji", resolver.getType(row));
        // id + 1 names a row that does not exist, so delete at that item URI changes 0 rows. The
        // collection delete by cityId then removes the one real row.
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(weathers, id + 1), null, null));
        assertEquals(1, resolver.delete(weathers, "cityId=?", new String[] {"101"}));

        Uri unknown = Uri.parse("content://com.dradenix.mjweather.provider.weather/cities");
        // Inserting at an item URI is refused just like an unknown path: only the collection URI
        // takes inserts.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
    }

    @Test
    public void operateQueriesGiveCachedRowsAndFailOtherwise() {
        Weather weather = new Weather();
        weather.weatherData = "{\"data\":{}}";
        weather.latitude = "31.2";
        weather.lonitude = "121.4";
        // Two rows go in: one that is found by its coordinates, and one under cityId 104 whose
        // data is an empty string.
        WeatherOperate.insertWeather(weather);
        Weather empty = new Weather();
        empty.weatherData = "";
        empty.cityId = "104";
        WeatherOperate.insertWeather(empty);

        Answer cached = new Answer();
        WeatherOperate.queryByLocation(31.2, 121.4, cached);
        assertEquals("{\"data\":{}}", cached.weather.weatherData);
        assertEquals("121.4", cached.weather.lonitude);

        Answer missing = new Answer();
        // 121.5 differs from the stored 121.4, so no row matches. The listener gets only fail, and
        // weather stays null.
        WeatherOperate.queryByLocation(31.2, 121.5, missing);
        assertNull(missing.weather);
        assertEquals("query failure!", missing.failure);

        Answer emptyData = new Answer();
        // A row exists for 104, but its weatherData is empty. The test expects this to be reported
        // as "Data empty", not as a missing row like 105 below.
        WeatherOperate.queryByCityId(104, emptyData);
        assertEquals("Data empty", emptyData.failure);

        Answer noCity = new Answer();
        WeatherOperate.queryByCityId(105, noCity);
        assertEquals("data query failure!", noCity.failure);

        // the provider's query throws: the listener is still told
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE weather");
        // With the table dropped, the provider's query throws. Both helpers are still expected to
        // call fail, with any message.
        Answer brokenByLocation = new Answer();
        WeatherOperate.queryByLocation(31.2, 121.4, brokenByLocation);
        assertNotNull(brokenByLocation.failure);
        Answer brokenByCity = new Answer();
        WeatherOperate.queryByCityId(104, brokenByCity);
        assertNotNull(brokenByCity.failure);
    }

    /**
     * The test reads these fields right after each query, with no wait, so it relies on
     * WeatherOperate answering before the call returns.
     */
    private static final class Answer implements QueryDataListener {
        Weather weather;
        String failure;

        @Override
        public void success(Weather weather) {
            this.weather = weather;
        }

        @Override
        public void fail(String message) {
            failure = message;
        }
    }
}
