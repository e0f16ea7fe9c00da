package com.welvavo.agent.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.ZoneDb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DbUtils {
	
	/**
	 * Opens the same "agent" database name at version 1 as SqliteDbHelper; the upgrade callback
	 * only logs, so a version change migrates no schema.
	 */
	public static FinalDb getFinalDb(Context context) {
		return FinalDb.create(context, Constant.DB_NAME, true, Constant.DB_VERSION, new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				LogUtil.i("DbUtils", "db update from " + oldVersion + " to " + newVersion);
			}
		});
	}
	
	/**
	 * Each call opens and closes its own helper, so no connection is shared between calls.
	 */
	public static void execSQL(Context context, String sql) {
		SqliteDbHelper dbHelper = new SqliteDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(sql);
		db.close();
		dbHelper.close();
	}

	/**
	 * Returns false both when no such table is listed in sqlite_master and when the query throws;
	 * the cursor is closed in every case.
	 */
	public static boolean tableIsExist(SQLiteDatabase db, String tableName){
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name =? ";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(tableName) });
			if(cursor != null && cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0) {
					result = true;
				}			
			}				
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}				
		return result;
	}
	
	/**
	 * 初始化区域表
	 * @param context
	 * @throws IOException
	 */
	public static void initZoneData(Context context) throws IOException {
		long begin = System.currentTimeMillis();
		SqliteDbHelper dbHelper = new SqliteDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// An existing t_zone table means the asset is not read again.
		if(tableIsExist(db, "t_zone")) {
			LogUtil.i("DbUtils", "表t_zone已存在");
			db.close();
		} else {
			String createSql = "CREATE TABLE IF NOT EXISTS t_zone(zone_code text primary key, zone_name text, parent_code text, zone_level text, extra text);";

			// zone.txt holds Base64 text of a compressed payload. It is decoded, then unzipped,
			// then read as UTF-8.
			String content = ViewHelper.getFromAssets(context, "zone.txt");
			byte[] bytes = Base64.decode(content, Base64.DEFAULT);
			bytes = ZipUtil.unzip(bytes);
			String tmpContent = new String(bytes, "UTF-8");
			// Records are separated by '|'. Each record is appended right after "values", so it
			// must be a complete parenthesised tuple for the four listed columns.
			String[] tmpArray = tmpContent.split("\\|");
			System.out.println("共有记录条数：" + tmpArray.length);
			// 开启事务
			db.beginTransaction();
			try {
				db.execSQL(createSql);
				// 执行插入操作
				for (String s : tmpArray) {
					String sql = "insert into t_zone(zone_code, zone_name, parent_code, zone_level) values" + s;
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			db.close();
			dbHelper.close();
			// Integer division truncates to whole seconds, e.g. 1999 ms prints 1.
			System.out.println("执行sql耗时：" + (System.currentTimeMillis() - begin) / 1000 + "秒");
		}
	}

	/**
	 * Returns an empty list when nothing matches. String.valueOf on a null code yields the text
	 * "null", which never matches SQL NULL.
	 */
	public static List<ZoneDb> getZoneListByCode(Context context, String parent_code){
		String sql = "select * from t_zone where parent_code=?";
		SqliteDbHelper dbHelper = new SqliteDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(parent_code) });
		List<ZoneDb> list = new ArrayList<ZoneDb>();
		if(cursor != null){
			try {
				while(cursor.moveToNext()){
					ZoneDb zone = new ZoneDb();
					zone.setZone_code(cursor.getString(cursor.getColumnIndex("zone_code")));
					zone.setZone_name(cursor.getString(cursor.getColumnIndex("zone_name")));
					zone.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
					zone.setZone_level(cursor.getString(cursor.getColumnIndex("zone_level")));
					list.add(zone);
				}
			} finally {
				cursor.close();
			}
		}
		db.close();
		dbHelper.close();
		return list;
	}

	/**
	 * Same shape as getZoneListByCode, filtered on zone_level instead.
	 */
	public static List<ZoneDb> getZoneListByLevel(Context context, String level){
		String sql = "select * from t_zone where zone_level=?";
		SqliteDbHelper dbHelper = new SqliteDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(level) });
		List<ZoneDb> list = new ArrayList<ZoneDb>();
		if(cursor != null){
			try {
				while(cursor.moveToNext()){
					ZoneDb zone = new ZoneDb();
					zone.setZone_code(cursor.getString(cursor.getColumnIndex("zone_code")));
					zone.setZone_name(cursor.getString(cursor.getColumnIndex("zone_name")));
					zone.setParent_code(cursor.getString(cursor.getColumnIndex("parent_code")));
					zone.setZone_level(cursor.getString(cursor.getColumnIndex("zone_level")));
					list.add(zone);
				}
			} finally {
				cursor.close();
			}
		}
		db.close();
		dbHelper.close();
		return list;
	}

	public static class SqliteDbHelper extends SQLiteOpenHelper{

		public SqliteDbHelper(Context context) {
			super(context, Constant.DB_NAME, null, Constant.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtil.i("DbUtils", "onCreate");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
							  int newVersion) {
			LogUtil.i("DbUtils", "onUpgrade");
		}
	}
}
