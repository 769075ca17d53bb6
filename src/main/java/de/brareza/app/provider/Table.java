/*
 * Base for the provider's tables: it keeps the context, the URI match code and the SQL table name,
 * and declares the schema and data hooks. containsCode lets a caller find the table for a matched
 * URI code, and its methods then receive the open database. DatabaseHelper drives createTable and
 * upgradeTable.
 */
package de.brareza.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One URI code of LottoProvider: the provider hands each call for that code to this table.
 */
public abstract class Table {

	protected final String tableName;
	private final Context context;
	private final int code;

	protected Table(final Context context, final int code, final String tableName) {
		this.context = context;
		this.code = code;
		this.tableName = tableName;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * This is an exact match on one code, so two tables given the same code would both answer
	 * true; codes must stay distinct.
	 */
	public boolean containsCode(final int code) {
		return this.code == code;
	}

	public abstract void createTable(SQLiteDatabase db);

	public abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

	public abstract int delete(SQLiteDatabase db, String selection, String[] selectionArgs);

	public abstract Uri insert(SQLiteDatabase db, ContentValues values);

	public abstract Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	public abstract int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs);

}
