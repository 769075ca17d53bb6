/*
 * Serves the glucksspirale_tickets content URI as a query-only view that joins tickets, boards and
 * numbers into one row per stored number. The static projection map renames the columns of all
 * three tables, and query builds every request from that map. Insert, update and delete always
 * throw, and table creation and upgrade do nothing here.
 */
package de.brareza.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class GlucksscheineTable extends Table {

	/**
	 * Maps each column name a caller may ask for to a qualified SQL expression. The aliases keep
	 * the three _id and extra columns apart, so _id, board_id and number_id can sit in one row.
	 * SQLiteQueryBuilder rejects any requested name that is not a key here, and a null projection
	 * selects every value.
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
	public GlucksscheineTable(final Context context, final  int code) {
		super(context, code, "glucksspirale_tickets");
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
	}

	@Override
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public int delete( final SQLiteDatabase db,  final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.GlucksspiraleTickets.CONTENT_URI);
	}

	@Override
	public Uri insert( final SQLiteDatabase db, final ContentValues values) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.GlucksspiraleTickets.CONTENT_URI);
	}

	@Override
	public Cursor query( final SQLiteDatabase db,  final Uri uri,  final String[] projection,  final String selection,  final String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// These are inner joins, so a ticket without boards, or a board without numbers, gives no
		// rows. A ticket with two boards of six numbers each gives twelve rows, and each of them
		// repeats the ticket columns.
		qb.setTables("tickets JOIN boards ON (tickets._id=boards.ticket_id) JOIN numbers ON (boards._id=numbers.board_id) ");
		qb.setProjectionMap(projectionMap);

		// Unlike the jackpot and 6 of 49 tables, this one sets no default, so sortOrder is passed
		// on exactly as the caller gave it.
		final Cursor c = qb.query(db, projection, selection, selectionArgs, null /* no group */, null /* no filter */, sortOrder);
		assert null != c;
		// Binds the cursor to the content URI so that it is told to requery when a change is
		// notified on that URI.
		c.setNotificationUri(getContext().getContentResolver(), LottoStorage.GlucksspiraleTickets.CONTENT_URI);
		return c;
	}

	@Override
	public int update( final SQLiteDatabase db,  final ContentValues values,  final String selection,  final String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.GlucksspiraleTickets.CONTENT_URI);
	}

}
