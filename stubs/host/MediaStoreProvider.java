/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric, the host here, lacks.
 * It keeps the external images table (_id, _data, datetaken, bucket_id) in an in-memory SQLite
 * database and serves the queries, inserts and deletes made on content://media/external/images/media
 * and content://media/external/images/media/<_id>.
 * The host registers it (a test or the launcher), e.g. Robolectric.setupContentProvider(
 * MediaStoreProvider.class, "media"); the app's manifest does not.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private static final int IMAGES = 1;
	private static final int IMAGE_ID = 2;
	private static final String TABLE = "images";
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		matcher.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
		matcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
		// The database has no name, so it lives only in memory and its rows vanish with the
		// process, unlike the media store, which keeps them on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only these four columns exist, so a query naming another, such as mime_type,
				// fails with an SQLite error, whereas the media store has it.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "_data TEXT, datetaken INTEGER, bucket_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private SQLiteQueryBuilder builder(Uri uri) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		switch (matcher.match(uri)) {
		case IMAGE_ID:
			qb.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case IMAGES:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = builder(uri).query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (matcher.match(uri) != IMAGES)
			throw new IllegalArgumentException("Unknown URI " + uri);
		ContentValues row = new ContentValues(values);
		String path = row.getAsString(MediaStore.Images.Media.DATA);
		File file = path == null ? null : new File(path);
		if (!row.containsKey(MediaStore.Images.Media.DATE_TAKEN) && file != null)
			row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
		if (!row.containsKey(MediaStore.Images.Media.BUCKET_ID) && file != null)
			row.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().toLowerCase().hashCode());
		long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, row);
		Uri result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	/** Removes the rows and, like the media store, their files. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = builder(uri).query(db, new String[] { "_id", "_data" }, selection, selectionArgs, null, null, null);
		int count = 0;
		while (c.moveToNext()) {
			count += db.delete(TABLE, "_id = ?", new String[] { c.getString(0) });
			if (c.getString(1) != null)
				new File(c.getString(1)).delete();
		}
		c.close();
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates always throw in this stub, unlike the media store, which accepts them.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return matcher.match(uri) == IMAGE_ID ? "image/*" : "vnd.android.cursor.dir/image";
	}
}
