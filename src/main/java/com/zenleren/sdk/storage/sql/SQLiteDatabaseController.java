package com.zenleren.sdk.storage.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenleren.sdk.storage.sql.structure.AbstractGateway;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

/**
 * The SQLite controller manages data sources for each project table.
 * Gateways are instantiated for the SQLite database only when a task requires it.
 */
public class SQLiteDatabaseController extends SQLiteOpenHelper {

    /**
     * Prefix used in the logs (debugging purpose).
     */
    private static final String LOG_PREFIX = "SQLiteDatabaseController";

    /**
     * Stores all the create queries of each table, to be able to create all the database if needed.
     * The keys are the table names and values are the create queries.
     */
    private final HashMap<String, String> mManagedTables = new HashMap<>();

    /**
     * Lazy store of instantiated gateways, so that each gateway class is only instantiated once.
     */
    private final HashMap<Class<? extends AbstractGateway>, AbstractGateway> mGatewayInstances = new HashMap<>();

    /**
     * Instance of the open database, if needed by the gateways.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Constructor for the SQLiteOpenHelper.
     *
     * @param context Current context.
     * @param name    Name of the database.
     * @param factory Cursor factory to use.
     * @param version Version of the database.
     */
    public SQLiteDatabaseController(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Return the Gateway instance requested.
     *
     * @param gatewayClass Gateway class to retrieve.
     * @return Instance of the gateway class requested, to access and change the data in the database.
     */
    public AbstractGateway getGatewayForClass(Class<? extends AbstractGateway> gatewayClass) {
        AbstractGateway dataSource = null;

        // Each gateway class is built once and cached; a failed build is not cached and returns
        // null, so the next call retries.
        if (!mGatewayInstances.containsKey(gatewayClass)) {
            try {
                // newInstance needs a public no-argument constructor; any exception the
                // constructor throws is not caught here.
                dataSource = gatewayClass.newInstance();
                // The gateway receives the database open at this moment, which may be null if
                // opening failed, and it is not refreshed after a reopen.
                dataSource.setDatabase(getDatabase());
                mGatewayInstances.put(gatewayClass, dataSource);

            } catch (InstantiationException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#getGatewayForClass()] Can't instantiate the gateway class. Message: " + e.getMessage()
                );
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#getGatewayForClass()] Illegal attempt to instantiate the gateway class. Message: " + e.getMessage()
                );
                e.printStackTrace();
            }
        } else {
            dataSource = mGatewayInstances.get(gatewayClass);
        }

        return dataSource;
    }

    /**
     * Add a new table to the database.
     *
     * @param tableName        The name of the table to add.
     * @param tableCreateQuery The query used to create the table in the database.
     * @return This instance of the controller so that methods can be chained.
     */
    public SQLiteDatabaseController addTable(String tableName, String tableCreateQuery) {
        // Tables must be added before the database is first created, because onCreate only runs
        // once for a new file; a later add with the same name replaces the query.
        mManagedTables.put(tableName, tableCreateQuery);

        return this;
    }

    /**
     * Remove a table from the list of the managed tables by this Controller.
     *
     * @param tableName The name of the table to remove.
     * @return The query used to create the table in the database.
     */
    public String removeTable(String tableName) {
        String tableCreation = null;

        if (tableName != null) {
            // Removing only stops future creation; an existing table stays in the database.
            tableCreation = mManagedTables.remove(tableName);
        }

        return tableCreation;
    }

    /**
     * Open the SQLite database for writing, using the SQLiteOpenHelper method.
     * If there is a fault, prevent the app from crashing.
     *
     * @return Instance of the opened database in write mode.
     */
    private SQLiteDatabase getDatabase() {
        // The handle is reopened when it was closed, so callers can get a fresh one later.
        if (mDatabase == null || ! mDatabase.isOpen()) {
            /*
             * When open database failed, a SQLiteException will be thrown.
             * To prevent the app from crashing, we just log an error.
             */
            try {
                // On failure the previous, possibly closed, handle or null is returned.
                mDatabase = getWritableDatabase();
            } catch (SQLiteException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#getDatabase()] There is an error while retrieving the SQLite database. Message: " + e.getMessage()
                );
                e.printStackTrace();
            }
        }

        return mDatabase;
    }

    /**
     * This is called by the base class when the database is created.
     * It creates all the managed tables, using their create queries.
     *
     * @param sqLiteDatabase The Database where to create all the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // HashMap order is unspecified, so create queries must not rely on each other's order.
        for (String tableCreationQuery : mManagedTables.values()) {
            sqLiteDatabase.execSQL(tableCreationQuery);
        }
    }

    /**
     * This is called by the base class when the database is updated.
     *
     * @param sqLiteDatabase The Database to update (with alter tables for example).
     * @param oldVersion     Current version of the database.
     * @param newVersion     Target version of the database to reach.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Nothing for now.
    }

}
