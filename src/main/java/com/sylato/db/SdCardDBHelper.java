/*
 * Opens the SQLite file video.db at version 4 and, when the file is first created, makes the
 * video_info table, which holds one row per video with its URLs, title, description, upload
 * progress, finish flag and error state.
 */
package com.sylato.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SdCardDBHelper extends SQLiteOpenHelper{
	public final static String TAG = "SdCardDBHelper";
	public static String DATABASE_NAME = "video.db";
	public static int DATABASE_VERSION =  4;

	public SdCardDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "\u0435\u0458\u0402\u0435\u00a7\u2039\u0435\u20ac\u203a\u0435\u00bb\u0454\u0436\u2022\u00b0\u0436\u040c\u00ae\u0435\u0454\u201c\u0438\u040e\u0401");
		// A SQLException from the CREATE statement is caught and logged, not rethrown, so onCreate
		// still returns normally.
		try {
			db.execSQL("create table if not exists video_info(_id integer primary key autoincrement,"
					+ "video_url varchar(200),"
					+ "youku_url varchar(20),"
					+ "title varchar(200),"
					+ "description varchar(200),"
					+ "progress integer,"
					+ "finish integer,"
					+ "error integer,"
					+ "error_msg varchar(200))");
			Log.e(TAG, "\u0435\u20ac\u203a\u0435\u00bb\u0454\u0437\u00a6\u00bb\u0437\u0454\u0457\u0436\u2030\u0402\u0439\u045a\u0402\u0436\u2022\u00b0\u0436\u040c\u00ae\u0435\u0454\u201c\u0438\u040e\u0401\u0436\u20ac\u0452\u0435\u0409\u045f");
		} catch (SQLException se) {
			se.printStackTrace();
			Log.e(TAG, "\u0435\u20ac\u203a\u0435\u00bb\u0454\u0437\u00a6\u00bb\u0437\u0454\u0457\u0436\u2030\u0402\u0439\u045a\u0402\u0436\u2022\u00b0\u0436\u040c\u00ae\u0435\u0454\u201c\u0438\u040e\u0401\u0435\u00a4\u00b1\u0438\u0491\u0490");
		}

	}

	/**
	 * Left empty, so raising DATABASE_VERSION changes no existing table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
