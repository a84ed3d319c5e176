// Stand-in for the phone's media store; see README.md.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the phone's media store (authority "media"), which Robolectric does not supply;
 * the start and the tests register it. Audio rows of every volume live in one SQLite table with
 * the MediaStore columns that the app reads and writes; the albums and artists URIs group the
 * music rows. An insert fills what the phone's scanner would: the display name from the file,
 * "<unknown>" artist and album, and an album id per album name.
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " _display_name TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
				+ " duration INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1,"
				+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
				+ " is_alarm INTEGER DEFAULT 0)");
		return true;
	}

	/** content://media/VOLUME/audio/KIND: the table or grouped view that KIND names. */
	private String table(Uri uri) {
		String kind = uri.getPathSegments().get(2);
		if (kind.equals("albums")) {
			return "(SELECT album_id AS _id, album, lower(album) AS album_key, COUNT(*) AS numsongs,"
					+ " NULL AS album_art FROM audio WHERE is_music=1 GROUP BY album_id)";
		}
		if (kind.equals("artists")) {
			return "(SELECT MIN(_id) AS _id, artist, COUNT(*) AS number_of_tracks"
					+ " FROM audio WHERE is_music=1 GROUP BY artist)";
		}
		return "audio";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(uri));
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString("_data");
		if (!values.containsKey("_display_name") && path != null) {
			values.put("_display_name", new File(path).getName());
		}
		for (String column : new String[] { "artist", "album" }) {
			if (values.getAsString(column) == null) {
				values.put(column, "<unknown>");
			}
		}
		if (!values.containsKey("album_id")) {
			values.put("album_id", values.getAsString("album").hashCode() & 0x7fffffff);
		}
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
