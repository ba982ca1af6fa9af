/*
 * Keeps solve records in a SQLite database that holds twelve tables, each created with an
 * autoincrement id, a timestamp and a time column. A caller picks a table with open, works on it
 * with the insert, delete and query methods, and then calls close. Those three methods use the
 * database handle and table number that open sets, so they need open to run first. DeleteAll
 * empties every table by dropping all twelve and creating them again.
 */
package com.jaltedex.speedcube;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataStore {
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_TIME = "time";
	public static final String KEY_ROWID = "_id";

	private static final String TAG = "SpeedCube-DataStore";

	private DatabaseHelper DBHelper;
	private SQLiteDatabase Database;

	private static final String DATABASE_NAME = "speedcubedb";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Table numbers start at 1, so table number 1 uses times1 and table number 12 uses times12.
	 */
	private static final String[] DATABASE_TABLE = { "times1", "times2",
			"times3", "times4", "times5", "times6", "times7", "times8",
			"times9", "times10", "times11", "times12" };

	/**
	 * Set by open and read as TableNumber - 1 to index DATABASE_TABLE, so any value outside 1 to
	 * 12 falls outside the array.
	 */
	private int TableNumber;
	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (int i = 0; i < DATABASE_TABLE.length; i++) {
				db.execSQL("create table " + DATABASE_TABLE[i] + " ("
						+ KEY_ROWID
						+ " integer primary key autoincrement, " + KEY_TIMESTAMP
						+ " text not null, " + KEY_TIME + " text not null" + ");");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			for (int i = 0; i < DATABASE_TABLE.length; i++) {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE[i]);
			}
			onCreate(db);
		}
		
		@Override
			public void onOpen(SQLiteDatabase db) {
			for(int i = 0; i < DATABASE_TABLE.length; i++){
				// Looks up each table by name in sqlite_master and creates it if it is missing and
				// the database is writable, so a database lacking some tables gains them when
				// opened.
				Cursor c = db.query("sqlite_master", new String[] { "name" }, "type='table' AND name='" + DATABASE_TABLE[i] + "'", null, null, null, null);
				if(c.getCount() < 1 && !db.isReadOnly()){//table does not exist
					db.execSQL("create table " + DATABASE_TABLE[i] + " ("
							+ KEY_ROWID
							+ " integer primary key autoincrement, " + KEY_TIMESTAMP
							+ " text not null, " + KEY_TIME + " text not null" + ");");
				}
				c.close();
			}
			super.onOpen(db);
		}
	}

	public DataStore(Context ParentContext) {
		context = ParentContext;
		DBHelper = new DatabaseHelper(context);
	}
	
	public void DeleteAll(){
		Database = DBHelper.getWritableDatabase();
		// Reuses the upgrade path with equal versions to drop and recreate every table at once.
		DBHelper.onUpgrade(Database, DATABASE_VERSION, DATABASE_VERSION);
		DBHelper.close();
	}

	public DataStore open(Integer WhichTableNumber) throws SQLException {
		Database = DBHelper.getWritableDatabase();
		TableNumber = WhichTableNumber;
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	public long insertTime(Long TimeStamp, Long Time) {
		ContentValues tempValues = new ContentValues();
		tempValues.put(KEY_TIMESTAMP, TimeStamp);
		tempValues.put(KEY_TIME, Time);
		return Database.insert(DATABASE_TABLE[TableNumber - 1], null,
				tempValues);
	}

	public boolean deleteTime(long TimeStamp) {
		// Deletes every row whose timestamp equals the given value, so duplicates all go, and
		// returns true when at least one row was removed.
		return Database.delete(DATABASE_TABLE[TableNumber - 1],
				KEY_TIMESTAMP + "=" + TimeStamp, null) > 0;
	}

	public Cursor getAllTimes() {
		return Database.query(DATABASE_TABLE[TableNumber - 1], new String[] {
				KEY_ROWID, KEY_TIMESTAMP, KEY_TIME }, null, null, null, null,
				null);
	}

}
