package de.brareza.app.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The boards of the saved tickets (ticket_id refers to TicketsTable); their numbers live in
 * NumbersTable.
 */
public class BoardsTable extends Table {

	public BoardsTable(final Context context, final int code) {
		super(context, code, LottoStorage.Boards.TABLE_NAME);
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_id INTEGER, position INTEGER, extra TEXT)");
	}

	@Override
	public void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	@Override
	public int delete(final SQLiteDatabase db, final String selection, final String[] selectionArgs) {
		final int count = db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(LottoStorage.Boards.CONTENT_URI, null);
		return count;
	}

	/**
	 * Returns the new row's URI, CONTENT_URI/<id>; callers read the id from its last segment.
	 */
	@Override
	public Uri insert(final SQLiteDatabase db, final ContentValues values) {
		final long id = db.insert(tableName, null, values);
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(LottoStorage.Boards.CONTENT_URI, null);
		return ContentUris.withAppendedId(LottoStorage.Boards.CONTENT_URI, id);
	}

	@Override
	public Cursor query(final SQLiteDatabase db, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), LottoStorage.Boards.CONTENT_URI);
		return c;
	}

	@Override
	public int update(final SQLiteDatabase db, final ContentValues values, final String selection, final String[] selectionArgs) {
		final int count = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(LottoStorage.Boards.CONTENT_URI, null);
		return count;
	}

}
