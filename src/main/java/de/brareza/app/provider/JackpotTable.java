/*
 * Answers queries on the jackpot_tickets content URI by joining tickets to boards and boards to
 * numbers. Each result row holds one number, and rows come ordered by board position unless the
 * caller sets another order. Only query does work. Insert, update and delete throw
 * UnsupportedOperationException, and createTable and upgradeTable are empty.
 */
package de.brareza.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class JackpotTable extends Table {
	
	/**
	 * Uses the same column aliases as the other ticket tables. The boardPosition alias must stay,
	 * because the default sort in query refers to it by that name.
	 */
	private static final HashMap<String, String> projectionMap;

	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "tickets._id AS _id");
		projectionMap.put("game", "tickets.game AS game");
		projectionMap.put("drawing", "tickets.drawing AS drawing");
		projectionMap.put("term", "tickets.term AS term");
		projectionMap.put("ticketNumber", "tickets.ticketNumber AS ticketNumber");
		projectionMap.put("name", "tickets.name AS name");
		projectionMap.put("extra", "tickets.extra AS extra");
		projectionMap.put("board_id", "boards._id AS board_id");
		projectionMap.put("boardPosition", "boards.position AS boardPosition");
		projectionMap.put("boardExtra", "boards.extra AS boardExtra");
		projectionMap.put("number_id", "numbers._id AS number_id");
		projectionMap.put("subboard", "numbers.subboard AS subboard");
		projectionMap.put("value", "numbers.value AS value");
		projectionMap.put("numberExtra", "numbers.extra AS numberExtra");
	}

	public JackpotTable(final Context context, final int code) {
		super(context, code, "jackpot_tickets");
	}

	@Override
	public void createTable(SQLiteDatabase db) {
	}

	@Override
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.JackpotTickets.CONTENT_URI);
	}

	@Override
	public Uri insert(SQLiteDatabase db, ContentValues values) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.JackpotTickets.CONTENT_URI);
	}

	@Override
	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Each ticket appears once per number on its boards. Tickets or boards that have no
		// children are dropped by the inner joins.
		qb.setTables("tickets JOIN boards ON (tickets._id=boards.ticket_id) JOIN numbers ON (boards._id=numbers.board_id) ");
		qb.setProjectionMap(projectionMap);
		// TextUtils.isEmpty is true for both null and "". In either case rows are sorted by board
		// position, so the numbers of board 0 come before those of board 1.
		if(TextUtils.isEmpty(sortOrder))
			sortOrder = "boardPosition ASC";
		final Cursor c = qb.query(db, projection, selection, selectionArgs, null /* no group */, null /* no filter */, sortOrder);
		assert null != c;
		// Cursors from this table follow change notifications on the jackpot URI, not on the URI
		// passed in.
		c.setNotificationUri(getContext().getContentResolver(), LottoStorage.JackpotTickets.CONTENT_URI);
		return c;
	}

	@Override
	public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.JackpotTickets.CONTENT_URI);
	}

}
