/*
 * Wraps an SQLite file holding one table of speed test results. open() must run before any other
 * call, and close() releases it. insertTest writes one row, packing IP, coordinates and operator
 * into the single ip column. getTestResult reads a row from a queryTests cursor back into a
 * SpeedResult, splitting that column by position. The nested helper creates the table and, when
 * the schema version changes, drops and recreates it, losing every stored row.
 */
package testwifi2018.internetanalytics2018.speedmeter2018;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class SpeedTestDatabase {
	private SpeedTestOpenHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public SpeedTestDatabase(Context cont) {
		context = cont;
	}
	
	private static class SpeedTestOpenHelper extends SQLiteOpenHelper {
		public SpeedTestOpenHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(c, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			if (database != null && database.isOpen())
				database.execSQL("CREATE TABLE tests( id INTEGER PRIMARY KEY AUTOINCREMENT, id_server INTEGER DEFAULT 0, download STRING NOT NULL, upload STRING NOT NULL, latency STRING NOT NULL, dt STRING NOT NULL, dc STRING NOT NULL, ut STRING NOT NULL, uc STRING NOT NULL, lt STRING NOT NULL, time STRING NOT NULL, type STRING NOT NULL, network STRING NOT NULL, ip STRING NOT NULL, hash STRING NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			if (database != null && database.isOpen()) {
				// Any version change discards all saved tests before the table is rebuilt.
				database.execSQL("DROP TABLE IF EXISTS tests");  //delete the table and create it again.
				onCreate(database);
			}
		}
		
	}
	
	/**
	 * Writes one row and returns its new id, or -1 when the database is closed or read-only. The
	 * hash column is always stored as an empty string.
	 */
	public long insertTest(String id_server, String download, String upload, String latency, String dt, String dc, String ut, String uc, String lt, String time, String type, String network, String ip, double latitude, double longitude, String operator) {
		ContentValues values = new ContentValues();
		values.put("id_server", id_server);
		values.put("download", download);
		values.put("upload", upload);
		values.put("latency", latency);
		values.put("dt", dt);
		values.put("dc", dc);
		values.put("ut", ut);
		values.put("uc", uc);
		values.put("lt", lt);
		values.put("time", time);
		values.put("type", type);
		values.put("network", network);
		// getTestResult splits this field on ';', so an operator containing ';' would shift the
		// parsed values.
		values.put("ip",  ip + ";" + latitude + ";"  +longitude + ";" + operator);  //ip column stores ip, latitude, longitude and operator joined by ';'
		values.put("hash", "");
		
		if (database != null && database.isOpen() && !database.isReadOnly())
			return database.insert("tests", null, values);   //return long from insertion (id variable)
		else
			return -1;
	}
	
	/**
	 * Returns all rows sorted by "order direction", e.g. ("time", "DESC") gives ORDER BY time
	 * DESC. getTestResult depends on this column order, and the database must already be open.
	 */
	public Cursor queryTests(String order, String direction) {
		String[] columns = {
			"id",
			"id_server",
			"download",
			"upload",
			"latency",
			"dt",
			"dc",
			"ut",
			"uc",
			"lt",
			"time",
			"type",
			"network",
			"ip",
			"hash"
		};
		String orderByClause = order + " " + direction;
		return database.query("tests", columns, null, null, null, null, orderByClause, null);
	}
	
	/**
	 * Each call creates a new helper and closes any previous connection. If opening for writing
	 * throws, it falls back to a readable handle, and insertTest and deleteTest then return -1 and
	 * false.
	 */
	public SpeedTestDatabase open() {
        dbHelper = new SpeedTestOpenHelper(context, "speedtest.db", null, 1);
    	if (database != null && database.isOpen())
    		database.close();
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			database = dbHelper.getReadableDatabase();
		}
		return this;
	}
	
	public SpeedResult getTestResult(Cursor cursor, int pos) {
		SpeedResult row = null;
		// moveToFirst followed by move(pos) moves relative to the first row, so pos 0 reads the
		// first row and pos 2 the third; a position out of range, or an empty cursor, returns
		// null.
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst() && cursor.move(pos)) {
			//directly fetching from columns, note: order of columns may be changed if you change queryTests function
			int id = cursor.getInt(0);
			int idServer = cursor.getInt(1);
			// The numeric columns are declared STRING, so SQLite converts the stored text to
			// numbers when they are read.
			double download = cursor.getDouble(2);
			double upload = cursor.getDouble(3);
			long latency = cursor.getLong(4);
			int downloadTime = cursor.getInt(5);
			int downloadConnections = cursor.getInt(6);
			int uploadTime = cursor.getInt(7);
			int uploadConnections = cursor.getInt(8);
			int latencyTime = cursor.getInt(9);
			int typeCode = cursor.getInt(11);
			String time = cursor.getString(10);
			String network = cursor.getString(12);
			String ipField= cursor.getString(13);
			String hash= cursor.getString(14);
			String ip = "";
			String str_lat = "";
			String str_lon = "";
			String operator = "";
			double lat = 0;
			double lon = 0;
			int operatorCode = 0;
			// split drops trailing empty parts, e.g. "x;52.5;;" gives two parts, so longitude
			// falls back to 181 and the operator to 0.
			String[] split = ipField.split(";");
			if (split.length > 0)
				ip = split[0];
			if (split.length > 1)
				str_lat = split[1];
			if (split.length > 2)
				str_lon = split[2];
			if (split.length > 3)
				operator = split[3];
			
			
			if (!TextUtils.isEmpty(str_lat))
				lat = Double.parseDouble(str_lat);
			else 
				lat = 91;
			if (!TextUtils.isEmpty(str_lon))
				lon = Double.parseDouble(str_lon);
			else
				lon = 181;
			// The numeric check keeps parseInt from throwing on a non-numeric operator, which
			// becomes 0 instead.
			if (!TextUtils.isEmpty(operator) && NumberChecker.isNumeric(operator))
				operatorCode = Integer.parseInt(operator);
			else
				operatorCode = 0;
			
			
			row = new SpeedResult(id, idServer, download, upload,latency, downloadTime, downloadConnections, uploadTime, uploadConnections, latencyTime, time, typeCode, network, ip, hash, lat, lon ,operatorCode);
		}			
		return row;
	}
	
	/**
	 * Returns true only when at least one row with that id was removed. It returns false for a
	 * missing id, or for a database that is closed or read-only.
	 */
	public boolean deleteTest(long rowid) {
		String where = "id=" + rowid;
		if (database != null && database.isOpen() && !database.isReadOnly())
			if (database.delete("tests", where, null) > 0)
				return true;
		return false;
	}
	
	public void close() {
		if (dbHelper != null)
			dbHelper.close();
		if (database != null && database.isOpen())
			database.close();
	}

	public int count() {
		int result = 0;
	    // Needs an open database; the cursor is closed once its single value has been read.
	    Cursor cursor = database.rawQuery("SELECT Count(*) FROM tests", null);
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			result = cursor.getInt(0);   //column 0 holds the row count
			cursor.close();
		}
		return result;
	}
	
}
