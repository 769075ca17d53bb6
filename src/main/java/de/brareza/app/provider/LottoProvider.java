/*
 * Routes content resolver calls for one authority to table handlers. The static UriMatcher turns a
 * URI into an integer code. onCreate builds one handler per code and a DatabaseHelper over that
 * list. Each of query, insert, update and delete finds its handler through findTable and hands it
 * a database taken from the helper. getType answers null for every URI.
 */
package de.brareza.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

public class LottoProvider extends ContentProvider {

	/**
	 * Each code is registered with one URI path below and passed to the matching table in
	 * onCreate. findTable only works while the two stay paired.
	 */
	private static final int SIMPLE_REST = 1;
	private static final int NUMBERS = 2;
	private static final int BOARDS = 3;
	private static final int TICKETS = 4;
	private static final int LOTTO_49OF6 = 5;
	private static final int JACKPOT = 6;
	private static final int GLUCKSSPIRALE = 7;

	private DatabaseHelper helper;
	/**
	 * Filled in onCreate. findTable walks this list in insertion order.
	 */
	private List<Table> tables;

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The "*" wildcard matches exactly one path segment of any text. So simple_rest/abc maps
		// to SIMPLE_REST, while simple_rest alone or simple_rest/a/b does not match.
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "simple_rest/*", SIMPLE_REST );
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "numbers", NUMBERS );
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "boards", BOARDS );
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "tickets", TICKETS );
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "lotto6of49_tickets", LOTTO_49OF6 );
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "jackpot_tickets", JACKPOT );
		uriMatcher.addURI("de.brareza.kiosk.app.lite.provider", "glucksspirale_tickets", GLUCKSSPIRALE );
	}

	/**
	 * alles was noetig ist einrichten um im nachhinein die db verwalten zu
	 * koennen bzw. auf den content provider an sich eine anfrage abzusenden.
	 */
	@Override
	public boolean onCreate() {
		tables = new LinkedList<Table>();
		tables.add(new SimpleRESTTable(getContext(), SIMPLE_REST));
		tables.add(new NumbersTable(getContext(), NUMBERS));
		tables.add(new BoardsTable(getContext(), BOARDS));
		tables.add(new TicketsTable(getContext(), TICKETS));
		tables.add(new Lotto6of49Table(getContext(), LOTTO_49OF6));
		tables.add(new JackpotTable(getContext(), JACKPOT));
		tables.add(new GlucksscheineTable(getContext(), GLUCKSSPIRALE));

		// The helper gets the same list of tables, so a table added above also reaches it.
		helper = new DatabaseHelper(getContext(), tables);
		return false;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		final Table table = findTable(uri);
		// Every operation, reads included, asks the helper for the writable database.
		return table.query(helper.getWritableDatabase(), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final Table table = findTable(uri);
		return table.update(helper.getWritableDatabase(), values, selection, selectionArgs);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		final Table table = findTable(uri);
		return table.delete(helper.getWritableDatabase(), selection, selectionArgs);
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		final Table table = findTable(uri);
		return table.insert(helper.getWritableDatabase(), values);
	}

	private Table findTable(final Uri uri) {
		// A URI that is not registered yields UriMatcher.NO_MATCH, which is -1. The first table
		// whose containsCode accepts the code wins, so list order decides when two tables claim
		// the same code. When none accepts it, the exception below is thrown.
		final int code = uriMatcher.match(uri);

		for (final Table table : tables) {
			if (table.containsCode(code)) {
				return table;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

}
