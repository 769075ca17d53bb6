/*
 * Defines only this table's schema; reads, writes and change notifications come from PlainTable.
 * Because _id uses AUTOINCREMENT, SQLite never reuses a deleted board's id, and ticket_id is a
 * plain integer with no foreign-key constraint.
 */
package de.brareza.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The boards of the saved tickets (ticket_id refers to TicketsTable); their numbers live in
 * NumbersTable.
 */
public class BoardsTable extends PlainTable {

	public BoardsTable(final Context context, final int code) {
		super(context, code, LottoStorage.Boards.TABLE_NAME, LottoStorage.Boards.CONTENT_URI);
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_id INTEGER, position INTEGER, extra TEXT)");
	}

}
