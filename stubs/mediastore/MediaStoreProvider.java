package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media"), on the test classpath only:
 * Robolectric, the app's host here, has none. insert takes a real file's path under "_data" and
 * answers the new item's URI; query on that URI answers the columns asked for: "_data" is the
 * path, "title" the file's name without its extension.
 */
public class MediaStoreProvider extends ContentProvider {
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString("_data"));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String path = paths.get((int) ContentUris.parseId(uri) - 1);
		String name = new File(path).getName();
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			if ("_data".equals(projection[i])) {
				row[i] = path;
			} else if ("title".equals(projection[i])) {
				row[i] = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			}
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports 0 rows, unlike the platform media store, which updates
		// matching items.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
