package com.belsavik.relaxmachine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's data under content://com.belsavik.relaxmachine.contentprovider/. query runs the SQL
 * passed as the selection as a raw query (projection and the URI's table are ignored); insert,
 * update and delete act on the table that the URI's last path segment names.
 */
public class RelaxContentProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The file is created on the first getReadableDatabase or getWritableDatabase call, which
		// runs onCreate once; later launches reuse it, so seeded rows are not rewritten.
		helper = new SQLiteOpenHelper(getContext(), "relaxmachine.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table ZTHEMELIST (pk integer primary key autoincrement, ZNAME text, ZPICTURE text, ZSOUND text, ZSOURCE integer, ZTHUMIMG text, ZDATETIME text)");
				db.execSQL("create table log (log text)");
				db.execSQL("create table log2 (log2 text)");
				db.execSQL("create table timer (pk integer primary key, timer integer, action integer)");
				ContentValues timer = new ContentValues();
				timer.put("pk", 1);
				timer.put("timer", 1800);
				timer.put("action", 1);
				// pk 1 is the row that timer updates select; 1800 s is a 30-minute countdown,
				// first shown as 29:59.
				db.insert("timer", null, timer);
				// RelaxMachine seeds the built-in themes when it finds exactly this one row.
				ContentValues log = new ContentValues();
				log.put("log", "log");
				db.insert("log", null, log);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// selection must be a whole SQL statement with ? for selectionArgs; projection, sortOrder
		// and the URI are not used.
		return helper.getReadableDatabase().rawQuery(selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert returns -1, so the answered URI then ends in /-1.
		long id = helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection,
				selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
