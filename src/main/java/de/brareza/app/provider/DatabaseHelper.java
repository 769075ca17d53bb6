/*
 * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored version is
 * lower. Both pass the open database to every table in the list order given to the constructor.
 */
package de.brareza.app.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Opens the provider's database and lets every table create or upgrade its own part, in list order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "lotto.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and the
	 * PlainTable tables do nothing there.
	 */
	private static final int DATABASE_VERSION = 1;

	private final List<Table> tables;

	public DatabaseHelper(final Context context, final List<Table> tables) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.tables = tables;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		for (final Table table : tables) {
			table.createTable(db);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		for (final Table table : tables) {
			table.upgradeTable(db, oldVersion, newVersion);
		}
	}

}
