/*
 * Wraps one SQLite table so that AbstractEntity subclasses can be inserted, queried, updated and
 * deleted. A subclass supplies the table name, and callers set the database handle, the optional
 * column list and the optional null-column hack through the chained setters before running any
 * operation. findOne delegates to findAll with a limit of "1", and findAll builds one entity per
 * row by reflection and fills it from the cursor. Each operation does nothing when no database is
 * set: create returns its input unchanged, findAll returns an empty list, findOne and update
 * return null, and delete returns false.
 */
package com.zenleren.sdk.storage.sql.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenleren.sdk.utils.D360Logger;

import java.util.ArrayList;

public abstract class AbstractGateway {

    private static final String LOG_PREFIX = "AbstractGateway";

    // SQLite Database handler
    private SQLiteDatabase mDatabase;

    /**
     * Passed as the nullColumnHack of insertOrThrow; it names the column that SQLite sets to NULL
     * when the ContentValues is empty, and with null an empty insert fails.
     */
    private String mNullColumnHack = null;

    // List of all the available columns to be added to the second parameter of "SQLiteDatabase#query" function
    private String[] mColumnsNames;

    /** @return the name of the table (needs to be provided by all subclasses) */
    public abstract String getTableName();

    public AbstractGateway setDatabase(SQLiteDatabase db) {
        this.mDatabase = db;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public String getNullColumnHack() {
        return mNullColumnHack;
    }

    public AbstractGateway setNullColumnHack(String nullColumnHack) {
        this.mNullColumnHack = nullColumnHack;
        return this;
    }

    public String[] getColumnsNames() {
        return mColumnsNames;
    }

    /**
     * When left null, query returns every column of the table, so fillWithCursor must cope with
     * whatever columns this array selects.
     */
    public AbstractGateway setColumnsNames(String[] columnsNames) {
        this.mColumnsNames = columnsNames;
        return this;
    }

    /**
     * Calls getContentValues twice, once for the guard and once for the insert. On success it
     * stores the new row id in the entity and returns the same object; on any insert failure it
     * returns null.
     */
    public AbstractEntity create(AbstractEntity entity){
        if(getDatabase() != null && entity != null && entity.getContentValues() != null){
            // -1 matches the failure value of SQLite inserts and stays in place when insertOrThrow
            // throws, so both failure paths end in the branch below.
            long newRowId = -1;
            SQLiteDatabase db = getDatabase();
            ContentValues values = entity.getContentValues();
            try{
                newRowId = db.insertOrThrow(
                        getTableName(),
                        getNullColumnHack(),
                        values);

            }catch (SQLException e){
                D360Logger.e("[AbstractGateway#create()] Error saving the record");
                D360Logger.e("[AbstractGateway#create()] Entity dump: " + entity.toString());
                D360Logger.e("[AbstractGateway#create()] Exception message: " + e.getMessage());
                e.printStackTrace();
            }

            if(-1 == newRowId){
                D360Logger.e("[AbstractGateway#create()] Error occurred while saving the DB record");
                entity = null;

            }else{
                entity.setId(newRowId);
            }
        }
        return entity;
    }

    /**
     * Returns null both when no row matches and when no database is set. With the limit of "1" the
     * list holds at most one element.
     */
    public AbstractEntity findOne(String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
                                  Class<? extends AbstractEntity> cls) {
        AbstractEntity entity = null;
        ArrayList<? extends AbstractEntity> entityList = findAll(selection, selectionArgs, groupBy, having,
                orderBy, "1", cls);
        if (entityList != null && 1 == entityList.size()) {
            entity = entityList.get(0);
        }
        return entity;
    }

    public ArrayList<? extends AbstractEntity> findAll(
            String selection, String[] selectionArgs,
            String groupBy, String having,
            String orderBy, String limit,
            Class<? extends AbstractEntity> cls) {

        // The list is created up front, so callers get an empty list rather than null when there
        // is no database or no rows.
        ArrayList<AbstractEntity> list = new ArrayList<AbstractEntity>();
        if (getDatabase() != null) {
            Cursor cursor = getDatabase().query(
                    getTableName(),
                    getColumnsNames(),
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );

            if (cursor != null) {
                // A fresh cursor sits before the first row, so moveToNext both advances to each
                // row and stops after the last one.
                while (cursor.moveToNext()) {
                    // Each row gets its own new instance; if instantiation fails, that row is
                    // skipped and the list comes back shorter than the result set.
                    AbstractEntity entity = getEntityInstance(cls);
                    if (entity != null) {
                        entity.fillWithCursor(cursor);
                        list.add(entity);
                    }
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The entity's id is not used to pick the row: every row matching selection receives the
     * entity's values, and a null selection updates the whole table. Returns the entity if at
     * least one row changed, otherwise null.
     */
    public AbstractEntity update(AbstractEntity entity, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        if ((entity != null) && (getDatabase() != null)) {
            ContentValues values = entity.getContentValues();
            affectedRows = getDatabase().update(
                    getTableName(),
                    values,
                    selection,
                    selectionArgs
            );
        }
        AbstractEntity result = null;
        if (affectedRows > 0) {
            result = entity;
        }
        return result;
    }

    /**
     * Deletes from the table passed in, not from getTableName. Returns true only when at least one
     * row was removed.
     */
    public boolean delete(String tableName, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        if (getDatabase() != null) {
            affectedRows = getDatabase().delete(
                    tableName,
                    selection,
                    selectionArgs);
        }
        boolean result = false;
        if (affectedRows > 0) {
            result = true;
        }
        return result;
    }

    /**
     * The class needs an accessible no-argument constructor; when instantiation fails, the failure
     * is logged and null is returned.
     */
    protected AbstractEntity getEntityInstance(Class<? extends AbstractEntity> cls) {
        AbstractEntity entity = null;
        try {
            entity = cls.newInstance();
        } catch (InstantiationException e) {
            D360Logger.e("[AbstractGateway#getEntityInstance()] Can't instantiate the entity instance. Message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            D360Logger.e("[AbstractGateway#getEntityInstance()] Illegal attempt to instantiate the entity instance. Message: " + e.getMessage());
            e.printStackTrace();
        }
        return entity;
    }

}
