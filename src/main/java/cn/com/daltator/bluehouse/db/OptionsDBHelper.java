/*
 * Keeps a local SQLite list of previously used account names, each with a last-used timestamp.
 * open must run before insert, deleteOne, deleteAllData, queryDataCount or isOneExist, because
 * they use the database field directly; queryAllData, and so getTopOne, open it themselves when
 * the field is null. insert either adds a new name, letting the column default stamp its time, or
 * refreshes the timestamp of an existing one. queryAllData returns names newest first, and
 * getTopOne takes the first of them. The inner DBHelper creates the accounts table and rebuilds it
 * when the version rises.
 */
package cn.com.daltator.bluehouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 历史账户名数据库操作
 * 
 * 
 */
public class OptionsDBHelper {

	private final static String DB_NAME = "options.db";
	/**
	 * Raising this value makes DBHelper.onUpgrade drop and recreate the table, so every stored
	 * name is discarded.
	 */
	private final static int DB_VERSION = 1;
	/**
	 * This must equal DBHelper.DB_TABLE, which is the constant that actually creates the table;
	 * the two are separate constants.
	 */
	private final static String DB_TABLE = "accounts";
	private DBHelper dbHelper;
	private SQLiteDatabase database;

	private Context mContext;
	private final static String TAG = "OptionsDBHelper";
	
	public OptionsDBHelper(Context context) {
		mContext = context;
	}

	public boolean isOpen() {

		return database.isOpen();
	}

	/**
	 * Tries for a writable handle first. If that throws, it falls back to a read-only handle and
	 * returns false, and after a false return insert and the deletes cannot write. A
	 * SQLiteException from getReadableDatabase is passed on to the caller.
	 */
	public boolean open() throws SQLiteException {
		boolean isWritable = true;
		dbHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);

		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			isWritable = false;
			database = dbHelper.getReadableDatabase();
		}

		return isWritable;
	}

	/**
	 * Setting the field to null after closing is what lets queryAllData notice the closed state
	 * and reopen on its next call.
	 */
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * On a new name it returns the row id from insert, where -1 means the insert failed. On an
	 * existing name it returns the number of rows updated, which is at most 1 because UserName is
	 * the primary key.
	 */
	public long insert(String userName) {
		long record = 0;
		ContentValues values = new ContentValues();
		if (isOneExist(userName)) {

			Log.v(TAG, "update name = " + userName);
			// Only the timestamp changes, which moves this name to the front of the newest-first
			// order used by queryAllData.
			values.put(DBHelper.KEY_TIMESTAMP, getTimeStampNow());
			record = database.update(DB_TABLE, values, DBHelper.KEY_USERNAME
					+ "=?", new String[] { userName });
		} else {
			Log.v(TAG, "insert a record to database");
			// No timestamp is put here; the column's CURRENT_TIMESTAMP default fills it in UTC.
			values.put(DBHelper.KEY_USERNAME, userName);
			record = database.insert(DB_TABLE, null, values);

		}

		return record;
	}

	/**
	 * Returns the number of rows removed: 0 if the name is absent, at most 1 given the primary
	 * key. String.valueOf turns a null name into the text "null", so a null argument matches only
	 * a row with that literal name.
	 */
	public long deleteOne(String userName) {
		long record = 0;
		Log.v(TAG, "delete name = " + userName);
		record = database.delete(DB_TABLE, DBHelper.KEY_USERNAME + "=?",
				new String[] { String.valueOf(userName) });

		return record;

	}

	/**
	 * A null where clause deletes every row, and the return value is the number of rows removed.
	 */
	public long deleteAllData() {
		long record = 0;
		record = database.delete(DB_TABLE, null, null);
		return record;

	}

	/**
	 * Counts rows by running the full ordered query; the ordering does not change the count.
	 */
	public int queryDataCount() {
		int count = 0;
		Cursor cursor = database.query(DB_TABLE, null, null, null, null, null,
				DBHelper.KEY_TIMESTAMP + " DESC");
		count = cursor.getCount();
		cursor.close();

		Log.v(TAG, "query data count = " + count);
		return count;
	}

	/**
	 * Returns the most recently used name, or null when the table is empty or when anything in the
	 * query throws, because every exception is caught and logged here.
	 */
	public String getTopOne(){

		String topOne = null;
		try {
			List<String> userNames = queryAllData();
			// The null check is needed because queryAllData returns null rather than an empty list
			// when there are no rows.
			if(userNames !=null && userNames.size() >0) {
				topOne = userNames.get(0);
			}
			Log.v(TAG,"find the new name  is +" +topOne);

		} catch (Exception e){
			Log.e("OptionsDBHepler","get top one error, e = " +e.getMessage());
			topOne = null;
		}
		return topOne;

	}

	/**
	 * Opens the database lazily if it is closed, then walks the cursor once, reading UserName from
	 * each row in newest-first order.
	 */
	public List<String> queryAllData() {

		int counts = 0;
		if(database == null) {
			open();
		}
		// The timestamp is sorted as text. This works because both writers use "yyyy-MM-dd
		// HH:mm:ss" in UTC, which sorts in time order.
		Cursor cursor = database.query(DB_TABLE, null, null, null, null, null,
				DBHelper.KEY_TIMESTAMP + " DESC");

		counts = cursor.getCount();

		// An empty table yields null rather than an empty list, and getTopOne checks for that.
		if (counts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		List<String> userNames = new ArrayList<>();
		// The loop runs by the count taken up front: moveToFirst positioned the first row, and
		// moveToNext advances after each read.
		for (int i = 0; i < counts; i++) {
			String userName = cursor.getString(cursor
					.getColumnIndex(DBHelper.KEY_USERNAME));

			userNames.add(userName);

			cursor.moveToNext();
		}

		cursor.close();
		return userNames;
	}

	/**
	 * Reports whether a row with exactly this name exists; insert uses the answer to choose
	 * between updating the timestamp and inserting a new row.
	 */
	public boolean isOneExist(String userName) {
		Cursor cursor = database.query(DB_TABLE, null, DBHelper.KEY_USERNAME
				+ "=?", new String[] { String.valueOf(userName) }, null, null, null);
		Log.v(TAG, "check a record with username = " + userName
				+ " is exist or not");
		if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
			Log.v(TAG, "the record is not exist");
			cursor.close();
			return false;
		} else {
			Log.v(TAG, "the record is exist");
			cursor.close();
			return true;
		}

	}

	/**
	 * Creates the single accounts table on first open. UserName is the primary key, so each name
	 * appears at most once, and the timestamp defaults to the time the row is inserted.
	 */
	public class DBHelper extends SQLiteOpenHelper {
		public static final String TAG = "DBHelper";

		private final static String DB_TABLE = "accounts";
		private final static String KEY_USERNAME = "UserName";
		private final static String KEY_TIMESTAMP = "timestamp";

		private final static String CREATE_TABLE_SQL = "CREATE TABLE " + DB_TABLE
				+ " " + "(" + KEY_USERNAME + " VARCHAR(32) NOT NULL PRIMARY KEY,"
				+ KEY_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP);";

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		/**
		 * Runs only when DB_VERSION rises above the stored version; it drops and recreates the
		 * table, so stored names are lost rather than migrated.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql = "DROP TABLE IF EXISTS " + DB_TABLE;
			db.execSQL(sql);

			onCreate(db);

		}

	}

	/**
	 * Called only by insert when an existing name is refreshed. It produces the same text form as
	 * the column default, so refreshed rows and new rows sort together correctly.
	 */
	private String getTimeStampNow() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// CURRENT_TIMESTAMP, the column default for new names, is UTC
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		String nowDateTime = df.format(date);
		return nowDateTime;
	}

}
