/*
 * Stores ads and per-package records in a SQLite database named adcache.db, with one table for
 * each. The adcache table is replaced wholesale: clearAds empties it, saveAds refills it, and
 * loadAds reads every row back. The sign table keeps one row per package, written by saveSign as
 * an insert or update keyed on pkg, removed by deleteSign and read back by loadSigns. A schema
 * version change drops both tables, recreates them empty and writes -1 to the "version" key of the
 * Config preferences.
 */
package com.torraro;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AdCacheDatabase extends SQLiteOpenHelper {
	/**
	 * Kept only so onUpgrade can reach the Config preferences.
	 */
	private Context context;

	public AdCacheDatabase(Context context) {
		// SQLiteOpenHelper compares 280 with the version stored in the file and calls onUpgrade
		// when the stored one is lower, which discards every row.
		super(context, "adcache.db", null, 280);
		this.context = context;
	}

	/**
	 * Returns the new row id, cast to int and -1 on failure, when no row for the package exists;
	 * otherwise it returns the count of rows updated, which is 1 because pkg is the primary key.
	 * Both dates are stored as epoch milliseconds, so createdDate and modifiedDate must be
	 * non-null.
	 */
	public final int saveSign(AppInfo si) {
		int rowAffected = 0;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("pkg", si.packageName);
		cv.put("memo", si.memo);
		cv.put("logo", si.logoUrl);
		cv.put("date", si.createdDate.getTime());
		cv.put("date2", si.modifiedDate.getTime());
		cv.put("apkType", si.apkType);
		cv.put("sign", si.signStatus);

		// The lookup only decides between insert and update, and a null cursor counts as no row.
		Cursor ca = sqLiteDatabase.query("sign", null, "pkg = ?",
				new String[] { String.valueOf(si.packageName) }, null, null,
				null);
		if (ca == null || ca.getCount() <= 0) {
			if (ca != null)
				ca.close();
			rowAffected = (int) sqLiteDatabase.insert("sign", null, cv);
		} else {
			ca.close();
			rowAffected = sqLiteDatabase.update("sign", cv, "pkg = ?",
					new String[] { String.valueOf(si.packageName) });
		}
		return rowAffected;
	}

	/**
	 * Returns the count of rows deleted, which is 0 when nothing matches; String.valueOf turns a
	 * null pkg into the text "null" instead of a null argument.
	 */
	public final int deleteSign(String pkg) {
		return getReadableDatabase().delete("sign", "pkg = ?",
				new String[] { String.valueOf(pkg) });
	}

	/**
	 * Errors are logged and swallowed, so the caller cannot tell whether the table was emptied;
	 * the helper reopens the closed database on its next get call.
	 */
	public final synchronized void clearAds() {
		try {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			sqLiteDatabase.delete("adcache", null, null);
			sqLiteDatabase.close();
		} catch (SQLException e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Runs all inserts in one transaction, committed only when the loop finishes. insert returns
	 * -1 for a failing row instead of throwing, so that row is skipped and the rest still commit.
	 * An empty list commits nothing.
	 */
	public final synchronized void saveAds(List<AdInfo> ads) {
		try {
			SQLiteDatabase sqLiteDatabase = getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			Iterator iterator;
			iterator = ads.iterator();
			try {
				while (true) {
					if (!iterator.hasNext())
						break;
					AdInfo info = (AdInfo) iterator.next();
					ContentValues cv = new ContentValues();
					cv.put("adId", info.adId);
					cv.put("logo", info.logo);
					cv.put("caption", info.caption);
					// The column is spelled "packagName" in the schema and in loadAds too, so all
					// three must change together.
					cv.put("packagName", info.packageName);
					cv.put("title", info.title);
					cv.put("link", info.link);
					cv.put("memo", info.memo);
					cv.put("point", info.point);
					cv.put("netType", info.netType);
					sqLiteDatabase.insert("adcache", null, cv);
				}
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				sqLiteDatabase.endTransaction();
			}
			sqLiteDatabase.close();
		} catch (SQLException e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Reads every adcache row, in table order, into a new AdInfo. After a SQL error it returns the
	 * ads collected so far, possibly none, never null.
	 */
	public final synchronized List<AdInfo> loadAds() {
		List<AdInfo> ads = new ArrayList<AdInfo>();
		try {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query("adcache", null, null, null,
					null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Fields with no column here, such as bannerUrl or apkUrl, keep their AdInfo
					// defaults; netType's default of 111 is overwritten by the stored value.
					int idIdx = cursor.getColumnIndex("adId");
					int logoIdx = cursor.getColumnIndex("logo");
					int captionIdx = cursor.getColumnIndex("caption");
					int packagNameIdx = cursor.getColumnIndex("packagName");
					int titleIdx = cursor.getColumnIndex("title");
					int linkIdx = cursor.getColumnIndex("link");
					int memoIdx = cursor.getColumnIndex("memo");
					int pointIdx = cursor.getColumnIndex("point");
					int netTypeIdx = cursor.getColumnIndex("netType");

					AdInfo app = new AdInfo();
					app.adId = cursor.getInt(idIdx);
					app.logo = cursor.getString(logoIdx);
					app.caption = cursor.getString(captionIdx);
					app.packageName = cursor.getString(packagNameIdx);
					app.title = cursor.getString(titleIdx);
					app.link = cursor.getString(linkIdx);
					app.memo = cursor.getString(memoIdx);

					app.point = cursor.getInt(pointIdx);
					app.netType = cursor.getInt(netTypeIdx);

					ads.add(app);
					cursor.moveToNext();
				}
				cursor.close();
			}
			sqLiteDatabase.close();
		} catch (SQLException e) {
			Logger.error(e.getMessage());
		}
		return ads;
	}

	/**
	 * Works like loadAds on the sign table, leaving the column mapping to AppInfo.fillFromCursor.
	 */
	public final synchronized List<AppInfo> loadSigns() {
		List<AppInfo> signs = new ArrayList<AppInfo>();
		try {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query("sign", null, null, null,
					null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AppInfo si = new AppInfo();
					si.fillFromCursor(cursor);
					signs.add(si);
					cursor.moveToNext();
				}
				cursor.close();
			}
			sqLiteDatabase.close();
		} catch (SQLException e) {
			Logger.error(e.getMessage());
		}
		return signs;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY gives each cached ad an automatic row id, and this class never
		// writes or reads bmp; pkg as the sign primary key allows only one row per package,
		// matching saveSign.
		db.execSQL("CREATE TABLE adcache (_id INTEGER PRIMARY KEY,adId INTEGER,logo TEXT,caption TEXT,packagName TEXT,title TEXT,link TEXT,memo TEXT,point INTEGER,netType INTEGER,bmp BLOB);");
		db.execSQL("CREATE TABLE sign (pkg TEXT PRIMARY KEY,logo TEXT, memo TEXT,date INTEGER, date2 INTEGER,apkType INTEGER,sign INTEGER);");
	}

	/**
	 * Drops tables instead of migrating them, and resets the saved ad version so it no longer
	 * describes the now-empty ad table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn(
				AdCacheDatabase.class,
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// A failed drop is ignored so that onCreate still runs.
		try {
			db.execSQL("DROP TABLE IF EXISTS adcache");
			db.execSQL("DROP TABLE IF EXISTS sign");
		} catch (Exception e) {
		}
		onCreate(db);
		SharedPreferences settings = context.getSharedPreferences("Config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", -1);
		editor.commit();
	}
}
