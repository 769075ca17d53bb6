/*
 * Defines only this table's schema; everything else is inherited from PlainTable. Each row holds a
 * single number, so a board with six numbers takes six rows that share its board_id, with subboard
 * separating groups within that board.
 */
package de.brareza.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The numbers of the saved boards (board_id refers to BoardsTable); subboard 1 holds the
 * EuroJackpot stars.
 */
public class NumbersTable extends PlainTable {

	public NumbersTable(final Context context, final int code) {
		super(context, code, LottoStorage.Numbers.TABLE_NAME, LottoStorage.Numbers.CONTENT_URI);
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, board_id INTEGER, subboard INTEGER, value INTEGER, extra TEXT)");
	}

}
