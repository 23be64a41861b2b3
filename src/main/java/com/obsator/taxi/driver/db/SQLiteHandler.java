/*
 * Wraps one SQLite file with four tables, all built in onCreate: a single-row driver table, a list
 * of pending orders, a name-to-flag state table and a single-row device location. Each method
 * opens the database through SQLiteOpenHelper, which caches the connection, and runs one statement
 * or query. Reads turn null columns into empty strings through text(), so callers get empty fields
 * rather than null. The exception is getDeviceLocation, which returns null when no row is stored.
 */
package com.obsator.taxi.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obsator.taxi.driver.obj.CostumerData;
import com.obsator.taxi.driver.obj.DeviceLocation;
import com.obsator.taxi.driver.obj.Driver;

import java.util.ArrayList;

/**
 * The app's local store: the logged-in driver, the orders pushed while the app was in the
 * background, the named boolean states ("home", "incoming", "blockorder") and the device location.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
	/**
	 * Raising this makes onUpgrade drop and recreate every table, so the stored driver, pending
	 * orders, states and location are all lost on that update.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "taksi_driver";

	private static final String TABLE_USER = "user";
	private static final String TABLE_ORDER = "pending_order";
	private static final String TABLE_STATE = "state";
	private static final String TABLE_LOCATION = "device_location";

	// The order columns, in CostumerData's constructor order.
	private static final String[] ORDER_COLUMNS = {"full_name", "phone", "location_detail",
			"dlocation_detail", "id_customers", "latitude", "longitude", "dlatitude", "dlongitude",
			"dist", "price", "id_orders", "photo"};

	public SQLiteHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (uid TEXT, full_name TEXT, email TEXT, password TEXT, photo TEXT)");
		// join puts " TEXT, " between column names and the trailing " TEXT" closes the list, e.g.
		// {"full_name","phone"} gives "full_name TEXT, phone TEXT". Every order column is text.
		db.execSQL("CREATE TABLE " + TABLE_ORDER + " (" + TextUtils.join(" TEXT, ", ORDER_COLUMNS) + " TEXT)");
		// name is the primary key, so each state has at most one row; setState relies on this to
		// replace a row rather than add one.
		db.execSQL("CREATE TABLE " + TABLE_STATE + " (name TEXT PRIMARY KEY, value INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (lat TEXT, lng TEXT, jalan TEXT, kecamatan TEXT, kabupaten TEXT, provinsi TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : new String[]{TABLE_USER, TABLE_ORDER, TABLE_STATE, TABLE_LOCATION}) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/** Stores the driver the server logged in, in place of any earlier one. */
	public void addUser(String uid, String fullName, String email, String password, String photo) {
		SQLiteDatabase db = getWritableDatabase();
		// Clearing first keeps the table to one row, which getUserDetails and getUserID read as
		// the first row.
		db.delete(TABLE_USER, null, null);
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("full_name", fullName);
		values.put("email", email);
		values.put("password", password);
		values.put("photo", photo);
		db.insert(TABLE_USER, null, values);
	}

	/** The stored driver; with none stored, a driver whose fields are all empty. */
	public Driver getUserDetails() {
		Cursor cursor = getReadableDatabase().query(TABLE_USER, null, null, null, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return new Driver("", "", "", "");
			}
			return new Driver(text(cursor, "full_name"), text(cursor, "email"), text(cursor, "password"), text(cursor, "photo"));
		} finally {
			cursor.close();
		}
	}

	/** The stored driver's server id, or "" with none stored. */
	public String getUserID() {
		Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"uid"}, null, null, null, null, null);
		try {
			return cursor.moveToFirst() ? text(cursor, "uid") : "";
		} finally {
			cursor.close();
		}
	}

	public void deleteUsers() {
		getWritableDatabase().delete(TABLE_USER, null, null);
	}

	/** A named state; false until it is set. */
	public boolean getState(String name) {
		// Counts rows with this name and value 1, so a name never set, or set to false, gives 0
		// and thus false.
		return DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM " + TABLE_STATE + " WHERE name = ? AND value = 1", new String[]{name}) > 0;
	}

	public void setState(String name, boolean value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value ? 1 : 0);
		// CONFLICT_REPLACE on the name key makes this an upsert: setting "home" twice leaves one
		// row holding the last value.
		getWritableDatabase().insertWithOnConflict(TABLE_STATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void addOrder(CostumerData data) {
		// This array must match ORDER_COLUMNS index for index; a swap would store, say, the phone
		// under full_name.
		String[] fields = {data.getFull_name(), data.getPhone(), data.getLocation_detail(), data.getDlocation_detail(),
				data.getId_customers(), data.getLatitude(), data.getLongitude(), data.getDlatitude(),
				data.getDlongitude(), data.getDist(), data.getPrice(), data.getId_orders(), data.getPhoto()};
		ContentValues values = new ContentValues();
		for (int i = 0; i < ORDER_COLUMNS.length; i++) {
			values.put(ORDER_COLUMNS[i], fields[i]);
		}
		getWritableDatabase().insert(TABLE_ORDER, null, values);
	}

	/** The pending orders, oldest first. */
	public ArrayList<CostumerData> getOrder() {
		ArrayList<CostumerData> orders = new ArrayList<CostumerData>();
		// Passing ORDER_COLUMNS as the projection makes cursor column i equal ORDER_COLUMNS[i],
		// which the index loop and the f[0]..f[12] constructor call depend on. "rowid" is SQLite's
		// implicit insert key.
		Cursor cursor = getReadableDatabase().query(TABLE_ORDER, ORDER_COLUMNS, null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				String[] f = new String[ORDER_COLUMNS.length];
				for (int i = 0; i < f.length; i++) {
					f[i] = cursor.getString(i);
				}
				orders.add(new CostumerData(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12]));
			}
		} finally {
			cursor.close();
		}
		return orders;
	}

	public int getRowOrderCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_ORDER);
	}

	public void deleteOrderItem(String idOrder) {
		// Removes every row with this id, so duplicates of one order go together; an unknown id
		// removes nothing.
		getWritableDatabase().delete(TABLE_ORDER, "id_orders = ?", new String[]{idOrder});
	}

	public void deleteOrder() {
		getWritableDatabase().delete(TABLE_ORDER, null, null);
	}

	/**
	 * setDeviceLocation clears the table before inserting, so once it has run this counts one row.
	 */
	public int getDeviceLocationCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_LOCATION);
	}

	/** Stores the one current device location, in place of the last one. */
	public void setDeviceLocation(DeviceLocation location) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_LOCATION, null, null);
		ContentValues values = new ContentValues();
		values.put("lat", location.getLat());
		values.put("lng", location.getLng());
		values.put("jalan", location.getJalan());
		values.put("kecamatan", location.getKecamatan());
		values.put("kabupaten", location.getKabupaten());
		values.put("provinsi", location.getProvinsi());
		db.insert(TABLE_LOCATION, null, values);
	}

	public DeviceLocation getDeviceLocation() {
		Cursor cursor = getReadableDatabase().query(TABLE_LOCATION, null, null, null, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				// Callers must check for null here; unlike the driver read, no empty default is
				// built.
				return null;
			}
			return new DeviceLocation(text(cursor, "lat"), text(cursor, "lng"), text(cursor, "jalan"),
					text(cursor, "kecamatan"), text(cursor, "kabupaten"), text(cursor, "provinsi"));
		} finally {
			cursor.close();
		}
	}

	private static String text(Cursor cursor, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the column isn't in the
		// cursor's projection.
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		return value == null ? "" : value;
	}
}
