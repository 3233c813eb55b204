/*
 * Manages one SQLite file, Netflow.db, through a single shared helper that creates four tables and
 * migrates older schemas to version 4. Callers get the helper from getInstance and then use its
 * synchronized methods to count rows, check tables, insert, update, delete and run raw queries
 * that return strings. Each of these methods catches the database exception it expects, logs it
 * through Helper.PrintLog and returns a default value instead of throwing. Where-argument arrays
 * first pass through filterWhereArgs, which turns null entries into empty strings. destoryInstance
 * closes the helper, so the next getInstance opens a new one.
 */
package com.entity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavenor.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * These columns are added to NETCTRL during the upgrade to version 4. SQL_CREATE_NETCTRL
	 * already declares them, so new databases get them from onCreate instead.
	 */
	private final String[] SQL_ADD = {
			"alter table NETCTRL add WIFI_FLAG INTEGER NOT NULL DEFAULT 1",
			"alter table NETCTRL add MOBILE_FLAG INTEGER NOT NULL DEFAULT 1" };
	private static final String SQL_CREATE_APPINFOS = "CREATE TABLE APPINFOS (_id  INTEGER PRIMARY KEY NOT NULL,"
			+ "WIFI INTEGER NOT NULL DEFAULT 1,MOBILE INTEGER NOT NULL DEFAULT 1,"
			+ "WUPLINK  TEXT NOT NULL DEFAULT 0,WDOWNLINK  TEXT NOT NULL DEFAULT 0,"
			+ "MUPLINK TEXT NOT NULL DEFAULT 0,MDOWNLINK  TEXT NOT NULL DEFAULT 0,"
			+ "WMONTH  TEXT NOT NULL DEFAULT 0,WWEEK   TEXT NOT NULL DEFAULT 0,"
			+ "WDAY  TEXT NOT NULL DEFAULT 0,"
			+ "MMONTH  TEXT NOT NULL DEFAULT 0,MWEEK  TEXT NOT NULL DEFAULT 0,"
			+ "MDAY  TEXT NOT NULL DEFAULT 0,"	+ "APPNAME  TEXT,"
			+ "APPPACAGENAME  TEXT NOT NULL,T_ENABLE  INTEGER NOT NULL DEFAULT 0,"
			+ "EXPAND  INTEGER,EXPAND1  INTEGER,EXPAND2  INTEGER,EXPAND3  TEXT,EXPAND4  TEXT,"
			+ "EXPAND5  TEXT,EXPAND6  TEXT,EXPAND7  TEXT,EXPAND8  REAL,EXPAND9  REAL,"
			+ "EXPAND10  BLOB,EXPAND11  BLOB)";

	private static final String SQL_CREATE_NETCTRL = "CREATE TABLE NETCTRL (_id  INTEGER PRIMARY KEY NOT NULL,"
			+ "THRESHOLD_FLAG  INTEGER NOT NULL,THRESHOLD_VALUE INTEGER NOT NULL,"
			+ "LAST_TIME TEXT NOT NULL,MOBILE_TOTAL TEXT NOT NULL,MAX_TRAFFIC TEXT NOT NULL,"
			+ "CUR_USE TEXT NOT NULL,TIME_FLAG INTEGER NOT NULL DEFAULT 0,"
			+ "START_TIME TEXT NOT NULL DEFAULT '23:00',END_TIME TEXT NOT NULL DEFAULT '7:30',"
			+ "FLOW_SWITCH INTEGER NOT NULL DEFAULT 1,ACCOUNT_DAY INTEGER NOT NULL DEFAULT 1,"
			+ "PACKAGE_FLAG INTEGER NOT NULL DEFAULT 1,"
			+ "THRESHOLD_VALUE_USED TEXT NOT NULL DEFAULT '0',"
			+ "EXPAND  INTEGER,EXPAND1  INTEGER,EXPAND2  INTEGER,EXPAND3  TEXT,EXPAND4  TEXT,"
			+ "WIFI_FLAG INTEGER NOT NULL DEFAULT 1,"
			+ "MOBILE_FLAG INTEGER NOT NULL DEFAULT 1)";

	private static final String SQL_CREATE_PROTECTED = "CREATE TABLE PROTECTED (_id  INTEGER PRIMARY KEY NOT NULL,"
			+ "P_ENABLE  INTEGER NOT NULL DEFAULT 0)";

	private static final String SQL_CREATE_RECENT = "CREATE TABLE RECENT (phone_num TEXT,name TEXT,location TEXT)";

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade
	 * acts only when the new version is exactly 4.
	 */
	private static final int DB_VERSION = 4;
	private static final String DB_NAME = "Netflow.db";
	public static final String TAG = "DatabaseHelper";

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private static DatabaseHelper mInstance = null;

	@SuppressLint("NewApi")
	public synchronized static DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If one statement fails, the statements after it are skipped and the error is only
		// logged, so the tables listed later are not created.
		try {
			// 表创建
			db.execSQL(SQL_CREATE_APPINFOS);
			db.execSQL(SQL_CREATE_NETCTRL);
			db.execSQL(SQL_CREATE_PROTECTED);
			db.execSQL(SQL_CREATE_RECENT);
			db.setLocale(Locale.CHINA);
		} catch (SQLException e) {
			Helper.PrintLog("onCreate SQLException : " + e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from 2 to 4 runs both ALTERs and then creates PROTECTED, while 3 to 4 runs
		// only the ALTERs. If an ALTER throws, for example because the column already exists, the
		// rest of the steps are skipped, including creating PROTECTED.
		if (newVersion == 4) {
			try {
				for (int i = 0; i < SQL_ADD.length; i++) {
					db.execSQL(SQL_ADD[i]);
				}
				if (oldVersion < 3) {
					db.execSQL(SQL_CREATE_PROTECTED);
				}
			} catch (Exception e) {
				Helper.PrintLog("onUpgrade SQLException : " + e.getMessage());
			}
		}
	}

	public synchronized static void destoryInstance() {
		if (mInstance != null) {
			// Clearing the field after close lets getInstance build a new helper on its next call.
			mInstance.close();
			mInstance = null;
		}
	}

	/**
	 * 获取table所有条数
	 */
	public synchronized int getCount(String table) {
		int result = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The table name is placed directly into the SQL text, so it must name an existing
			// table. A missing table raises SQLiteException, which is logged, and 0 is returned.
			Cursor c = db.rawQuery("select count(*) from " + table, null);
			if (c != null) {
				if (c.moveToFirst()) {
					result = c.getInt(0);
				}
				c.close();
			}
		} catch (SQLiteException e) {
			Helper.PrintLog("getCount SQLException : " + e.getMessage());
		}
		return result;
	}

	/**
	 * table是否存在
	 */
	public synchronized boolean tableIsExist(String tableName) {
		boolean result = false;
		// A null or empty name returns false without touching the database.
		if (tableName == null || tableName.isEmpty()) {
		} else {
			try {
				SQLiteDatabase db = getReadableDatabase();
				// The name is bound as an argument, and the query counts sqlite_master entries of
				// type table with that name.
				String sql = "select count(*) from sqlite_master where type='table' and name=?";
				Cursor c = db.rawQuery(sql, new String[] { tableName });
				if (c != null) {
					if (c.moveToFirst()) {
						int count = c.getInt(0);
						if (count > 0) {
							result = true;
						}
					}
					c.close();
				}
			} catch (SQLiteException e) {
				Helper.PrintLog("tableIsExist SQLException : " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 更新条目
	 */
	public synchronized boolean update(String table, ContentValues values,
			String whereClause, String... whereArgs) {
		boolean result = false;
		filterWhereArgs(whereArgs);
		try {
			SQLiteDatabase db = getWritableDatabase();
			int count = db.update(table, values, whereClause, whereArgs);
			// Returns true only if at least one row matched; no match and a caught error both give
			// false.
			if (count > 0) {
				result = true;
			}
		} catch (SQLiteException e) {
			Helper.PrintLog("update SQLException : " + e.getMessage());
		}
		return result;
	}

	/**
	 * 插入条目
	 */
	public synchronized long insert(String table, ContentValues values) {
		long rowId = 0;
		try {
			// SQLiteDatabase.insert itself returns -1 on failure. The initial 0 stays only when a
			// SQLiteException escapes, for example while the database is being opened.
			rowId = getWritableDatabase().insert(table, null, values);
		} catch (SQLiteException e) {
			Helper.PrintLog("insert SQLException : " + e.getMessage());
		}
		return rowId;
	}

	/**
	 * 删除条目
	 */
	public synchronized boolean delete(String table, String key,
			String... values) {
		boolean result = false;
		filterWhereArgs(values);
		try {
			SQLiteDatabase db = getWritableDatabase();
			// key is the where clause and values are its arguments; the result is true only if at
			// least one row was removed.
			if (db.delete(table, key, values) > 0) {
				result = true;
			}
		} catch (SQLException e) {
			Helper.PrintLog("delete SQLException : " + e.getMessage());
		}
		return result;
	}

	/**
	 * Works in place, so the caller's array also shows "" where it had null. This keeps nulls out
	 * of argument binding, which does not accept null string values.
	 */
	private void filterWhereArgs(String... values) {
		if (values != null && values.length > 0) {
			int length = values.length;
			for (int i = 0; i < length; i++) {
				if (values[i] == null) {
					values[i] = "";
				}
			}
		}
	}

	public synchronized String exeScalar(String sql, String... values) {
		// Returns "" when there is no row. A NULL value in the first column comes back from
		// getString as null.
		String result = "";
		filterWhereArgs(values);
		try {
			Cursor c = getWritableDatabase().rawQuery(sql, values);
			if (c != null) {
				if (c.moveToFirst()) {
					result = c.getString(0);
				}
				c.close();
			}
		} catch (SQLException e) {
			Helper.PrintLog("exeScalar SQLException : " + e.getMessage());
		}
		return result;
	}

	public synchronized String[] exeScalarsT(int col, String sql, String... key) {
		String result[] = null;
		filterWhereArgs(key);
		try {
			Cursor c = getWritableDatabase().rawQuery(sql, key);
			if (c != null) {
				// A new array is made for every row, so only the last row is kept, and the result
				// stays null when there are no rows.
				while (c.moveToNext()) {
					result = new String[col];
					int cCol = c.getColumnCount();
					// col shrinks to the real column count after the first array is allocated.
					// Asking for 5 columns from a 3-column query gives one row as length 5 with
					// the last two null, while several rows give length 3.
					if (col > cCol)
						col = cCol;
					for (int i = 0; col > i; i++) {
						result[i] = c.getString(i);
					}
				}
				c.close();
			}
		} catch (SQLException e) {
			Helper.PrintLog("exeScalarsT SQLException : " + e.getMessage());
		}
		return result;
	}

	public synchronized String[] exeScalar(int col, String sql, String... key) {
		filterWhereArgs(key);
		// The array always has the requested length, so an empty result gives all nulls rather
		// than null.
		String result[] = new String[col];
		try {
			Cursor c = getWritableDatabase().rawQuery(sql, key);
			if (c != null) {
				if (c.moveToFirst()) {
					int cCol = c.getColumnCount();
					if (col > cCol)
						col = cCol;
					for (int i = 0; col > i; i++) {
						result[i] = c.getString(i);
					}
				}
				c.close();
			}
		} catch (SQLException e) {
			Helper.PrintLog("exeScalar SQLException String[] : "
					+ e.getMessage());
		}
		return result;
	}

	public synchronized List<String[]> exeScalars(int col, String sql,
			String... key) {
		List<String[]> ss = new ArrayList<String[]>();
		filterWhereArgs(key);
		try {
			Cursor c = getWritableDatabase().rawQuery(sql, key);
			if (c != null) {
				while (c.moveToNext()) {
					String result[] = new String[col];
					int cCol = c.getColumnCount();
					// col is clamped only after the first array is allocated. Asking for 5 columns
					// from a 3-column query makes the first array length 5 with the last two null,
					// and every later array length 3.
					if (col > cCol)
						col = cCol;
					for (int i = 0; col > i; i++) {
						result[i] = c.getString(i);
					}
					ss.add(result);
				}
				c.close();
			}
		} catch (SQLException e) {
			Helper.PrintLog("exeScalars SQLException List<String[]> : "
					+ e.getMessage());
		}
		return ss;
	}




}
