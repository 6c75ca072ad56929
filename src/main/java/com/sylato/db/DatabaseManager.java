/*
 * Stores camera devices, search history, snapshot file records and a remove list in the SQLite
 * database ubia.db, and converts bitmaps to PNG bytes and back for the device snapshot column. The
 * inner helper creates the tables the first time a connection is requested and rebuilds device and
 * search_history when the version changes. Each public write method opens the helper's connection,
 * performs one insert, update or delete, and closes it again. Inserts go through insertOrThrow and
 * return the new _id, and device rows are matched either by dev_uid or by _id.
 */
package com.sylato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DatabaseManager {
	public static int n_mainActivity_Status = 0;
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_SEARCH_HISTORY = "search_history";

	private DatabaseHelper mDbHelper = null;

	/**
	 * Decodes with a sample size of 2, which keeps every second pixel in each direction: a 640x480
	 * snapshot comes back as 320x240, a quarter of the pixels.
	 */
	public static Bitmap getBitmapFromByteArray(byte[] data) {
		return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, getBitmapOptions(2));
	}

	/**
	 * Builds fresh options on each call; inSampleSize is the shrink factor, and values of 1 or
	 * less decode at full size.
	 */
	public static BitmapFactory.Options getBitmapOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = sampleSize;
		return options;
	}

	/**
	 * A missing or recycled bitmap yields null instead of bytes, which updateDeviceSnapshotByUID
	 * then stores as a NULL snapshot. PNG is lossless, so the quality argument 0 does not change
	 * the output.
	 */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if ((bitmap == null) || (bitmap.isRecycled()))
			return null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}

	/* create private class for database use */
	private class DatabaseHelper extends SQLiteOpenHelper {

		// define database & table name and version
		private static final int DB_VERSION = 2;
		private static final String DB_NAME = "ubia.db";

		/**
		 * The flag columns (camera_public, private, public, share, alarm, my) are declared as byte
		 * and hold 0 or 1, snapshot holds PNG bytes, and dev_uid has no unique constraint, so
		 * several rows may share one uid.
		 */
		private static final String SQLCMD_CREATE_TABLE_DEVICE = "CREATE TABLE device"
				+ "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "dev_nickname NVARCHAR(30) NULL, " + "dev_uid VARCHAR(20) NULL, "
				+ "dev_name VARCHAR(30) NULL, "
				+ "dev_pwd VARCHAR(30) NULL, " + "view_acc VARCHAR(30) NULL, "
				+ "view_pwd VARCHAR(30) NULL, "
				+ "location VARCHAR(200), " + "camera_channel INTEGER, "
				+ "event_notification INTEGER, "
				+ "ask_format_sdcard INTEGER," + "snapshot    BLOB, "
				+ "camera_public byte," + "time_zone VARCHAR(50), " + "dev_location VARCHAR(200), "
				+ "private byte," + "public byte,"
				+ "share byte," + "alarm byte,"
				+ "my byte,"
                + "share_user VARCHAR(100),"
                + "share_msg VARCHAR(200));";
		private static final String SQLCMD_DROP_TABLE_DEVICE = "drop table if exists device;";

		private static final String SQLCMD_CREATE_TABLE_SEARCH_HISTORY = "CREATE TABLE search_history"
				+ "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "dev_uid\t\t\tVARCHAR(20) NULL, "
				+ "search_event_type\tINTEGER, "
				+ "search_start_time\tINTEGER, "
				+ "search_stop_time\tINTEGER);";
		private static final String SQLCMD_DROP_TABLE_SEARCH_HISTORY = "drop table if exists search_history;";


		/* constructor for DatabaseHelper */
		public DatabaseHelper(Context context) {
			// Passing the version lets SQLiteOpenHelper call onCreate for a new file or onUpgrade
			// when the stored version is lower than DB_VERSION (2); the constructor itself opens
			// nothing.
			super(context, DB_NAME, null, DB_VERSION);
		}

		/* only work for the first time */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when the first getWritableDatabase or getReadableDatabase call finds no
			// database file. It creates four tables; in remove_list, uid is the primary key, so
			// each uid appears at most once.
			db.execSQL(SQLCMD_CREATE_TABLE_DEVICE);
			db.execSQL(SQLCMD_CREATE_TABLE_SEARCH_HISTORY);
			db.execSQL("CREATE TABLE remove_list(uid VARCHAR(20) NOT NULL PRIMARY KEY )");
			String s = "CREATE TABLE snapshot"+
					   "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
					   "dev_uid\t\t\tVARCHAR(20) NULL, "+
					   "file_path\t\t\tVARCHAR(80), " +
					   "time\t\t\t\tINTEGER);";
			
			db.execSQL(s);
			
			
			Log.i("db", "ok");
		}

		/* when upgrade database version take effect */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops device and search_history, discarding all their rows, then reruns onCreate to
			// build the tables again.
			db.execSQL(SQLCMD_DROP_TABLE_DEVICE);
			db.execSQL(SQLCMD_DROP_TABLE_SEARCH_HISTORY);
			onCreate(db);
		}
	}

    /**
     * Registers a camera of the user's own: my is set to 1, share_user and share_msg stay NULL,
     * and the fourteen-argument addDevice also stores event_notification.
     */
    public long addMyDevice(String nickname, String uid, String name, String pwd,String location, int event_notification, int snapshot_ch, boolean private_privilege,boolean public_privilege,boolean share_privilege,boolean alarm_privilege){
        return addDevice(nickname, uid, name, pwd, location, event_notification, snapshot_ch,private_privilege, public_privilege, share_privilege, alarm_privilege,true, null, null) ;

    }
    /**
     * Without event_notification this goes to the thirteen-argument addDevice, which never writes
     * that column, so it stays NULL.
     */
    public long addMyDevice(String nickname, String uid, String name, String pwd,String location, int snapshot_ch,boolean private_privilege,boolean public_privilege,boolean share_privilege,boolean alarm_privilege)
    {
        return addDevice(nickname, uid, name, pwd, location, snapshot_ch,private_privilege, public_privilege, share_privilege, alarm_privilege,true, null, null) ;

    }
    
    /**
     * name and pwd are written to view_acc and view_pwd, while dev_name and dev_pwd stay NULL;
     * each boolean becomes 1 or 0.
     */
    public long addDevice(String nickname, String uid, String name, String pwd,String location, int snapshot_ch, boolean private_privilege,boolean public_privilege,boolean share_privilege,boolean alarm_privilege,
                          boolean my , String share_user,String share_msg)
    {
        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("dev_nickname", nickname);
        contentValues.put("dev_uid", uid);
        contentValues.put("view_acc", name);
        contentValues.put("view_pwd", pwd);
        contentValues.put("location",location);
        contentValues.put("camera_channel", snapshot_ch);
        contentValues.put("private",(private_privilege ? 1 :0) );
        contentValues.put("public",(public_privilege ? 1 :0) );
        contentValues.put("share",(share_privilege ? 1 :0) );
        contentValues.put("alarm",(alarm_privilege ? 1 :0) );
        contentValues.put("my",(my ? 1 :0) );

        contentValues.put("share_user",share_user);
        contentValues.put("share_msg",share_msg);
        // insertOrThrow raises SQLException on failure instead of returning -1, so the returned
        // value is the new row's _id.
        long rowId = db.insertOrThrow("device", null, contentValues);
        // Closing drops the helper's cached connection; the next getWritableDatabase call opens a
        // new one.
        db.close();
        return rowId;
    }

    /**
     * All four privilege flags and my are stored as 0, and share_user and share_msg are stored as
     * given.
     */
    public long addShareDevice(String nickname, String uid, String name, String pwd,String location, int event_notification, int snapshot_ch,String share_user,String share_msg)
    {
        return addDevice(nickname, uid, name, pwd, location,event_notification, snapshot_ch,false, false, false, false, false,share_user,share_msg) ;

    }

    public long addDevice(String nickname, String uid, String name, String pwd,String location, int event_notification, int snapshot_ch,
                          boolean private_privilege,boolean public_privilege,boolean share_privilege,boolean alarm_privilege,boolean my,
                          String share_user,String share_msg)
    {

        // Returns -1 without touching the database when no helper is set.
        if(mDbHelper == null)
            return -1;
        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("dev_nickname", nickname);
        contentValues.put("dev_uid", uid);
        contentValues.put("view_acc", name);
        contentValues.put("view_pwd", pwd);
        contentValues.put("location",location);
        contentValues.put("event_notification", event_notification);
        contentValues.put("camera_channel", snapshot_ch);
        contentValues.put("private",(private_privilege ? 1 :0) );
        contentValues.put("public",(public_privilege ? 1 :0) );
        contentValues.put("share",(share_privilege ? 1 :0) );
        contentValues.put("alarm",(alarm_privilege ? 1 :0) );

        contentValues.put("my",(my ? 1 :0) );
        contentValues.put("share_user",share_user);
        contentValues.put("share_msg",share_msg);
        long rowId = db.insertOrThrow("device", null, contentValues);
        db.close();
        return rowId;
    }

	public long addSearchHistory(String uid, int eventType, long startTime, long stopTime) {
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("dev_uid", uid);
		contentValues.put("search_event_type", Integer.valueOf(eventType));
		contentValues.put("search_start_time", Long.valueOf(startTime));
		contentValues.put("search_stop_time", Long.valueOf(stopTime));
		long rowId = db.insertOrThrow("search_history", null, contentValues);
		db.close();
		return rowId;
	}
	
	public long addSnapshot(String uid,String path,long time)
	{
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("dev_uid",uid);
		contentValues.put("file_path", path);
		contentValues.put("time", time);
		
		long rowId = db.insertOrThrow("snapshot", null, contentValues);
		db.close();
		
		return rowId;
		
	}

	/**
	 * Returns the helper's cached connection; the write methods here close that same connection,
	 * so a caller should finish its reads before calling them.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return this.mDbHelper.getReadableDatabase();
	}

	/**
	 * Deletes every device row with this dev_uid, which may be more than one. String.valueOf turns
	 * a null uid into the text "null", so it then matches only a uid stored as that text, not rows
	 * whose dev_uid is NULL.
	 */
	public void removeDeviceByUID(String uid)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete("device", "dev_uid = ?", new String[] { String.valueOf(uid) });
		db.close();
	}
	
	/**
	 * Deletes from the separate snapshot table only; the snapshot column of the device row is
	 * untouched.
	 */
	public void removeSnapshotByUID(String uid)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete("snapshot", "dev_uid = ?", new String[] { String.valueOf(uid) });
		db.close();
	}
	
	public void updateDeviceAskFormatSDCardByUID(String uid,boolean ask)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		
		ContentValues cv = new ContentValues();
		cv.put("ask_format_sdcard", ask ? 1 : 0);
		db.update("device", cv, "dev_uid = ?", new String[] { String.valueOf(uid) });
		
		db.close();
	}
	
	public void updateDeviceChannelByUID(String uid,int ch)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		
		ContentValues cv = new ContentValues();
		cv.put("camera_channel", ch);
		db.update("device", cv, "dev_uid = ?", new String[] { String.valueOf(uid) });
		db.close();
		
	}
	/**
	 * Location and privilege columns are not touched here. The id is pasted into the WHERE text,
	 * so _id 5 gives _id = '5', and SQLite converts that text to a number when comparing it with
	 * the integer _id column, so the row still matches.
	 */
	public void updateDeviceInfoByDBID(long _id, String uid,
			String nickname, String dev_name,String dev_pwd, String view_acc, String view_pwd,
			int event_notification, int camera_channel) {
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues content = new ContentValues();


		content.put("dev_uid", uid);
		content.put("dev_nickname", nickname);
		content.put("dev_name", dev_name);
		content.put("dev_pwd", dev_pwd);
		content.put("view_acc", view_acc);
		content.put("view_pwd", view_pwd);
		content.put("event_notification", event_notification);
		content.put("camera_channel", camera_channel);
		db.update("device", content, "_id = '" + _id + "'", null);
		
		db.close();
	}

    /**
     * Writes location and the four flags but leaves dev_name, dev_pwd and event_notification as
     * they were. Its flags come in the order public, private, share, alarm, while addDevice takes
     * private before public, so callers must match each order.
     */
    public void updateDeviceInfoByDBID(long _id, String uid,
                                       String nickname, String loc,String view_acc, String view_pwd,
                                       int camera_channel,boolean public_privilege,boolean private_privilege,boolean share_privilege,boolean alarm_privilege) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues content = new ContentValues();


        content.put("dev_uid", uid);
        content.put("location", loc);
        content.put("dev_nickname", nickname);
        content.put("view_acc", view_acc);
        content.put("view_pwd", view_pwd);
        content.put("camera_channel", camera_channel);
        content.put("public",  (public_privilege ? 1 :0)  );
        content.put("private",  (private_privilege ? 1 :0)  );
        content.put("share",  (share_privilege ? 1 :0)  );
        content.put("alarm",  (alarm_privilege ? 1 :0)  );

        db.update("device", content, "_id = '" + _id + "'", null);

        db.close();
    }

    /**
     * uid is the primary key of remove_list, so at most one row is removed.
     */
    public void delete_remove_list(String uid)
    {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("remove_list","uid = ?",new String[] { String.valueOf(uid) });
        db.close();
    }
	/**
	 * The bitmap is encoded to PNG first; a null or recycled bitmap clears the column, and reading
	 * it back through getBitmapFromByteArray halves each dimension.
	 */
	public void updateDeviceSnapshotByUID(String uid, Bitmap bitmap) {
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("snapshot", getByteArrayFromBitmap(bitmap));
		db.update("device", contentValues, "dev_uid = ?", new String[] { String.valueOf(uid) });
		db.close();
	}
	
	
	/**
	 * Stores the bytes unchanged, so they must be data BitmapFactory can decode if they are later
	 * read through getBitmapFromByteArray.
	 */
	public void updateDeviceSnapshotByUID(String uid, byte[] snapshot) {
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("snapshot", snapshot);
		db.update("device", contentValues, "dev_uid = ?", new String[] { String.valueOf(uid) });
		db.close();
	}
	/**
	 * Empties the device table only; search_history, snapshot and remove_list rows stay.
	 */
	public void removeAllDevice() {
		SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
		db.delete("device", null, null);
		db.close();
	}

	/* class construction */
	public DatabaseManager(Context context) {
		// Only builds the helper; the database file is created or upgraded on the first connection
		// request made by a method above.
		mDbHelper = new DatabaseHelper(context);
	}


	/**
	 * The wizard's form: a camera of the user's own (my = 1) with its time zone. location and
	 * public are also kept under their wizard names dev_location and camera_public.
	 */
	public long addDevice(String nickname, String uid, String dev_name, String dev_pwd, String view_acc, String view_pwd,
			int event_notification, int camera_channel, String location, String time_zone) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("dev_nickname", nickname);
		contentValues.put("dev_uid", uid);
		contentValues.put("dev_name", dev_name);
		contentValues.put("dev_pwd", dev_pwd);
		contentValues.put("view_acc", view_acc);
		contentValues.put("view_pwd", view_pwd);
		contentValues.put("event_notification", event_notification);
		contentValues.put("camera_channel", camera_channel);
		contentValues.put("location", location);
		contentValues.put("dev_location", location);
		contentValues.put("time_zone", time_zone);
		// my is fixed at 1, and none of the public, camera_public, private, share or alarm columns
		// is written here, so they stay NULL in the new row.
		contentValues.put("my", 1);
		long rowId = db.insertOrThrow("device", null, contentValues);
		db.close();
		return rowId;
	}

	/**
	 * Writes the one public flag to both public and camera_public and the location to both
	 * location and dev_location, so each pair stays equal; share, private, alarm and my keep their
	 * values. The id is a bound argument here rather than text in the WHERE clause.
	 */
	public void updateDeviceInfoByDBID(long _id, String uid, String nickname, String dev_name, String dev_pwd,
			String view_acc, String view_pwd, int event_notification, int camera_channel, boolean public_privilege,
			String location) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("dev_uid", uid);
		content.put("dev_nickname", nickname);
		content.put("dev_name", dev_name);
		content.put("dev_pwd", dev_pwd);
		content.put("view_acc", view_acc);
		content.put("view_pwd", view_pwd);
		content.put("event_notification", event_notification);
		content.put("camera_channel", camera_channel);
		content.put("public", public_privilege ? 1 : 0);
		content.put("camera_public", public_privilege ? 1 : 0);
		content.put("location", location);
		content.put("dev_location", location);
		db.update("device", content, "_id = ?", new String[] { String.valueOf(_id) });
		db.close();
	}
}
