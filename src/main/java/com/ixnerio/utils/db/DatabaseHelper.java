/*
 * Opens the ORMLite SQLite database that holds the upload group and upload photo tables, through
 * one shared helper per application object. gainInstance builds the helper on first use or when
 * the application object changes. onCreate makes both tables when the database is first created,
 * and onUpgrade changes nothing.
 */
package com.ixnerio.utils.db;

import android.database.sqlite.SQLiteDatabase;

import com.ixnerio.MyApplication;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 上传照片数据库，存放上传组(UpPhotoGroupInfo)和上传照片(UpPhotoInfo)两张表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static DatabaseHelper mInstance = null;
	private final MyApplication mApp;

	private DatabaseHelper(MyApplication app, String name, int version) {
		super(app, name, null, version);
		mApp = app;
	}

	/** One helper per application object (a new application, as in each test run, gets its own). */
	public static synchronized DatabaseHelper gainInstance(String name, int version) {
		MyApplication app = MyApplication.getInstance();
		// Name and version are used only when a new helper is built; later calls with other values
		// get the existing one.
		if (mInstance == null || mInstance.mApp != app) {
			mInstance = new DatabaseHelper(app, name, version);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		createTable(UpPhotoGroupInfo.class);
		createTable(UpPhotoInfo.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public void createTable(Class<?> table) {
		try {
			// Errors are only printed, so a failed create throws nothing and callers go on without
			// the table.
			TableUtils.createTableIfNotExists(getConnectionSource(), table);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void dropTable(Class<?> table) {
		try {
			TableUtils.dropTable(getConnectionSource(), table, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
