/*
 * Serves a single SQLite table, "weather", to other components through the platform
 * ContentProvider contract. onCreate builds the URI matcher, the projection map and the database
 * helper, and every later call depends on those fields. query, insert, update and delete each
 * resolve the incoming URI to either the whole table or one row by numeric id. The writes and
 * queries are synchronized on the provider instance. Changes are announced through the
 * ContentResolver so that observers and returned cursors can refresh.
 */
package com.dradenix.mjweather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.tool.AppDelegate;

import java.util.HashMap;

public class WeatherProvider extends ContentProvider {

	/**
	 * Created in onCreate and used by every data method to open the database; closed again in
	 * shutdown.
	 */
	private DatabaseHelper dbHelper;

	// Uri规则匹配
	private UriMatcher uriMatcher;

	// 每一条集合型的规则给一个int值
	private static final int WEATHERS = 1;
	// 每一条单一型的规则给一个int值
	private static final int WEATHERS_ID = 2;

	/**
	 * Identity map for the six columns. Given to SQLiteQueryBuilder, it limits which column names
	 * a caller's projection may use, and a null projection expands to these columns.
	 */
	private static HashMap<String, String> columnMap;

	// 设置uriMatcher的规则
	@Override
	public boolean onCreate() {
		// Returning false here leaves the matcher, map and helper null, so later calls cannot
		// work.
		if (getContext() == null)
			return false;

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(ProviderColums.buildAuthority(getContext().getPackageName()), "mojiweather", WEATHERS);
		// "#" matches only a numeric segment, so ".../mojiweather/7" maps to WEATHERS_ID, while a
		// non-numeric tail gets NO_MATCH and makes each method throw IllegalArgumentException.
		uriMatcher.addURI(ProviderColums.buildAuthority(getContext().getPackageName()), "mojiweather" + "/#", WEATHERS_ID);

		columnMap = new HashMap<String, String>();
		columnMap.put("_id", "_id");
		columnMap.put("weatherData",
				"weatherData");
		columnMap.put("cityId","cityId");
		columnMap.put("latitude","latitude");
		columnMap.put("longtitude","longtitude");
		columnMap.put("weatherTime","weatherTime");

		dbHelper = new DatabaseHelper(getContext());

		return true;
	}

	// 删除时调用
	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case WEATHERS_ID:
			// For ".../mojiweather/7" the path segments are ["mojiweather", "7"], so index 1 is
			// the row id. A caller filter "cityId=?" then yields "_id=7 AND (cityId=?)".
			String noteId = uri.getPathSegments().get(1);
			count = db.delete("weather", "_id" + "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case WEATHERS:
			count = db.delete("weather", where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers of the given URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// 能够获得uri所代表数据的MIME类型 必须实现这个方法
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case WEATHERS:
			return "vnd.android.cursor.dir/vnd.moji";
		case WEATHERS_ID:
			return "vnd.android.cursor.item/vnd.moji";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;

		// Only the collection URI accepts inserts, because the row id comes from the database and
		// not from the caller.
		switch (uriMatcher.match(uri)) {
		case WEATHERS:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// fill in missing columns with empty values
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Every absent column is filled with an empty string, so a null or partial ContentValues
		// still produces a complete row.
		if (values.containsKey("weatherData") == false) {
			values.put("weatherData", "");
		}
		if (values.containsKey("cityId") == false) {
			values.put("cityId", "");
		}
		if (values.containsKey("latitude") == false) {
			values.put("latitude", "");
		}
		if (values.containsKey("longtitude") == false) {
			values.put("longtitude", "");
		}
		if (values.containsKey("weatherTime") == false) {
			values.put("weatherTime", "");
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("weather", "weatherData",
				values);
		// SQLiteDatabase.insert returns -1 on failure. On success the row URI is built from the
		// application package's content URI plus the new id, and that row URI is notified.
		if (rowId > 0) {
			Uri weatherUri = ContentUris.withAppendedId(
					ProviderColums.WeatherColums.buildContentUri(AppDelegate.getAppContext().getPackageName()), rowId);
			getContext().getContentResolver().notifyChange(weatherUri, null);
			return weatherUri;
		}
		// The message ends with "true" when getContext() is null.
		throw new SQLException("Failed to insert row into " + uri + ",context:" + (getContext() == null));
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("weather");
		switch (uriMatcher.match(uri)) {
		case WEATHERS:
			qb.setProjectionMap(columnMap);
			break;
		case WEATHERS_ID:
			qb.setProjectionMap(columnMap);
			// The builder ANDs this id restriction with any caller selection.
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The builder receives null for grouping, having and ordering, so rows come back in the
		// database's own order.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, null);
		// Ties the cursor to the queried URI so that notifyChange calls on it reach the cursor's
		// observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		// Builds the same id-plus-optional-filter clause as delete.
		case WEATHERS_ID:
			String noteId = uri.getPathSegments().get(1);
			count = db.update("weather", values, "_id" + "=" + noteId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case WEATHERS:
			count = db.update("weather", values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
