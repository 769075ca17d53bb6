/*
 * Defines only this table's schema; reads, writes and notifications come from PlainTable.
 * ticketNumber is TEXT, so a number is kept exactly as the string that was stored, leading zeros
 * included.
 */
package de.brareza.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The saved lucky tickets, one row each; their boards and numbers live in BoardsTable and
 * NumbersTable.
 */
public class TicketsTable extends PlainTable {

	public TicketsTable(final Context context, final int code) {
		super(context, code, LottoStorage.Tickets.TABLE_NAME, LottoStorage.Tickets.CONTENT_URI);
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, game TEXT, drawing TEXT, term TEXT, ticketNumber TEXT, name TEXT, extra TEXT)");
	}

}
