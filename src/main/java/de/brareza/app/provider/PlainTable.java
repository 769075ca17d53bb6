/*
 * Implements Table's reads and writes by passing them straight to SQLiteDatabase on tableName, and
 * ties them all to one content URI. Every query cursor registers for notifications on that URI,
 * and every write notifies it, so loaders watching the table requery after a change. upgradeTable
 * does nothing, so version changes leave these tables as they are.
 */
package de.brareza.app.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A table of the saved lucky tickets, read and written as it is; each write notifies its content
 * URI, which its queries watch.
 */
public abstract class PlainTable extends Table {

	private final Uri contentUri;

	protected PlainTable(final Context context, final int code, final String tableName, final Uri contentUri) {
		super(context, code, tableName);
		this.contentUri = contentUri;
	}

	@Override
	public void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	@Override
	public int delete(final SQLiteDatabase db, final String selection, final String[] selectionArgs) {
		// Observers are notified even when no row matched and the count is 0.
		final int count = db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}

	/**
	 * Returns the new row's URI, the content URI/<id>; callers read the id from its last segment.
	 */
	@Override
	public Uri insert(final SQLiteDatabase db, final ContentValues values) {
		final long id = db.insert(tableName, null, values);
		// -1 is SQLiteDatabase's failure result; the caller then gets null and no notification is
		// sent.
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(contentUri, null);
		return ContentUris.withAppendedId(contentUri, id);
	}

	@Override
	public Cursor query(final SQLiteDatabase db, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor registers on contentUri, so any delete, insert or update here makes it report
		// a change.
		c.setNotificationUri(getContext().getContentResolver(), contentUri);
		return c;
	}

	@Override
	public int update(final SQLiteDatabase db, final ContentValues values, final String selection, final String[] selectionArgs) {
		final int count = db.update(tableName, values, selection, selectionArgs);
		// As with delete, observers are notified even when the count is 0.
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}

}
