/*
 * Provides the lotto6of49_tickets content URI as a joined, query-only listing of tickets with
 * their boards and numbers. The static projection map gives every column a table-qualified source
 * and an alias, and query applies that map, fills in a default order by board position, and
 * registers the cursor for change notifications. Every write operation throws, and createTable and
 * upgradeTable leave the database untouched.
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

public class Lotto6of49Table extends Table {

	/**
	 * Keys are the names callers use in projection and sortOrder. Values are the SQL emitted for
	 * them. boards.position, for example, is exposed as boardPosition, and numbers.extra as
	 * numberExtra.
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

	public Lotto6of49Table(final Context context, final  int code) {
		super(context, code, "lotto6of49_tickets");
	}

	@Override
	public void createTable(final SQLiteDatabase db) {
	}

	@Override
	public void upgradeTable(final SQLiteDatabase db, final int oldVersion,  final int newVersion) {

	}

	@Override
	public int delete(final SQLiteDatabase db,  final String selection,  final String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.Lotto6of49Tickets.CONTENT_URI);
	}

	@Override
	public Uri insert(final SQLiteDatabase db,  final ContentValues values) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.Lotto6of49Tickets.CONTENT_URI);
	}

	@Override
	public Cursor query(final SQLiteDatabase db,  final Uri uri,  final String[] projection,  final String selection,  final String[] selectionArgs, String sortOrder) {

		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Rows exist only where a ticket has a board and that board has numbers. A ticket with one
		// board of six numbers yields six rows.
		qb.setTables("tickets JOIN boards ON (tickets._id=boards.ticket_id) JOIN numbers ON (boards._id=numbers.board_id) ");
		qb.setProjectionMap(projectionMap);
		// A null or empty sortOrder becomes "boardPosition ASC". A caller's own order, such as
		// "value DESC", is kept as given.
		if(TextUtils.isEmpty(sortOrder))
			sortOrder = "boardPosition ASC";
		final Cursor c = qb.query(db, projection, selection, selectionArgs, null /* no group */, null /* no filter */, sortOrder);
		assert null != c;
		// The notification URI is fixed to the 6 of 49 URI, whatever uri was matched.
		c.setNotificationUri(getContext().getContentResolver(), LottoStorage.Lotto6of49Tickets.CONTENT_URI);
		return c;
	}

	@Override
	public int update(final SQLiteDatabase db,  final ContentValues values,  final String selection,  final String[] selectionArgs) {
		throw new UnsupportedOperationException("Operation not supported for " + LottoStorage.Lotto6of49Tickets.CONTENT_URI);
	}

}
