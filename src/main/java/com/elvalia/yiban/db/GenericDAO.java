/*
 * A singleton SQLite helper for the local database. On first creation it builds a user table and
 * then runs, line by line, a bundled asset script that fills the province, city, department and
 * illness tables. getInstance creates the helper once and opens the writable database into the
 * static db field, which every lookup method queries. Each lookup reads only the first row the
 * query returns. When no row matches, it returns a fixed default instead: 1 for getProvinceID, an
 * empty string for the name and string lookups, and 0 for the others.
 */
package com.elvalia.yiban.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GenericDAO extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "client_base.db";
	/**
	 * Only _id has a declared type; SQLite accepts untyped columns and stores whatever values are
	 * given.
	 */
	private static final String createTable = "CREATE TABLE IF NOT EXISTS user(_id integer primary key autoincrement,tel_no,password,nick_name)";
	/**
	 * Each line must hold one complete statement, because execSQL runs a single statement per
	 * call; a statement split across lines would fail.
	 */
	private static final String DATA_SQL = "client_base.sql";//省市、科室、疾病数据，每行一条语句
	/**
	 * Static and assigned in getInstance, so the lookup methods depend on getInstance having
	 * opened it first.
	 */
	public static SQLiteDatabase db;

	public static final String KEY_ID = "id";
	public static final int DATABASE_VERSION = 14;
	private Context context;
	/**
	 * The volatile instance combined with the lock object gives double-checked locking, so
	 * concurrent first calls build only one helper.
	 */
	private static volatile GenericDAO instance;
	private static Object lock = new Object();

	private GenericDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Any exception thrown while creating or opening is printed and swallowed, and the current
	 * instance, possibly null, is returned.
	 */
	public static GenericDAO getInstance(Context context) {
		try {
			if (instance == null) {
				synchronized (lock) {
					if (instance == null) {
						instance = new GenericDAO(context);
						// Opening the database for the first time calls onCreate, so the asset
						// script runs inside this call.
						db = instance.getWritableDatabase();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable);
		try {
			// An IOException is rethrown unchecked. SQLiteOpenHelper runs onCreate in a
			// transaction, so the failure undoes the table and the rows and aborts the open.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_SQL), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("--")) {
					db.execSQL(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/*
	 *根据省份名称获取省份ID 
	 */
	public int getProvinceID(String name) {
		// Starts at 1 rather than 0, so an unknown province name yields ID 1.
		int id = 1;
		String sql = "select ID from gd_province where Name=?";
		Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(name)});
		if (cs.moveToNext()) {
			id = cs.getInt(0);
		}
		cs.close();
		return id;
	}
	/*
	 * 根据省份的ID获取省会城市的ID
	 */
	public int getProvinceMainCityId(int provinceId) {
		// The query has no ORDER BY, so the city returned is whichever one SQLite yields first for
		// that province, and 0 if there is none.
		int cityId = 0;
		String sql = "select id from gd_city where ProvinceID='" + provinceId
				+ "'";
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			cityId = cs.getInt(0);
		}
		cs.close();
		return cityId;
	}
	/*
	 * 根据城市名称获取城市ID
	 */
	public int getCityId(String cityName) {
		int id = 0;
		String sql = "SELECT ID FROM gd_city WHERE Name=?";
		Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(cityName)});
		if (cs.moveToNext()) {
			id = cs.getInt(0);
		}
		cs.close();
		return id;
	}
	public String getCityName(int id) {
		String cityName = "";
		String sql = "SELECT Name FROM gd_city WHERE ID='" + id + "'";
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			cityName = cs.getString(0);
		}
		cs.close();
		return cityName;
	}

	/*
	 * 根据省份ID获取该省第一个城市的ID
	 */
	public String getProvinceCityId(int provinceId) {
		String cityId = "";
		String sql = "select id from gd_city where ProvinceID='" + provinceId
				+ "'";
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			cityId = cs.getString(0);
		}
		cs.close();
		return cityId;
	}
	/*
	 * 根据省份ID获取省份名称
	 */
	public String getProvinceName(int id) {
		String provinceName = "";
		String sql = "SELECT Name FROM gd_province WHERE ID='" + id + "'";
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			provinceName = cs.getString(0);
		}
		cs.close();
		return provinceName;
	}
	/*
	 * 根据疾病的名称获取疾病的ID
	 */
	public int getIllId(String name) {
		int ill_id = 0;
		String sql = "select ill_id from gd_depart_ill where ill_name=?";
		Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(name)});
		if (cs.moveToNext()) {
			ill_id = cs.getInt(0);
		}
		cs.close();
		return ill_id;
	}
	/*
	 * 根据疾病的ID获取疾病的名称
	 */
	public String getIllName(int id) {
		String ill_name = "";
		// The numeric id is appended unquoted, so id 12 produces "where ill_id=12".
		String sql = "select ill_name from gd_depart_ill where ill_id=" + id;
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			ill_name = cs.getString(0);
		}
		cs.close();
		return ill_name;
	}
	/*
	 * 根据疾病的ID获取疾病所属的父科室的ID
	 */
	public int getIllDepartParentId(int id) {
		// The parent department ID comes from the same illness row as getIllDepartId, just a
		// different column.
		int parent_id = 0;
		String sql = "select super_depart_id from gd_depart_ill where ill_id="
				+ id;
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			parent_id = cs.getInt(0);
		}
		cs.close();
		return parent_id;
	}
	/*
	 * 根据疾病的ID获取疾病所属的科室的ID
	 */
	public int getIllDepartId(int id) {
		int depart_id = 0;
		String sql = "select detail_depart_id from gd_depart_ill where ill_id="
				+ id;
		Cursor cs = db.rawQuery(sql, null);
		if (cs.moveToNext()) {
			depart_id = cs.getInt(0);
		}
		cs.close();
		return depart_id;
	}
	
	/**根据科室名称获取科室ID*/
	public int getDepartId(String name){
		int id = 0;
		// Matches the name exactly, so spelling or spacing differences return 0.
		String sql = "select id from gd_departments where name=?";
		Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(name)});
		if (cs.moveToNext()) {
			id = cs.getInt(0);
		}
		cs.close();
		return id;
	}
}
