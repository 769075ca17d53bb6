package com.zenleren.sdk.storage.sql.structure;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * this is the class that we use to wrap DB records
 * All subclasses must implement two abstracts methods defined in this class:
 *
 * {@link AbstractEntity#getContentValues} and {@link AbstractEntity#fillWithCursor}
 *
 */

public abstract class AbstractEntity {

    // Primary Key as long integer - and also when the record is new, we have the id = 0
    private long mId = 0;

    /** @return id */
    public long getId() {
        // Zero means the entity has not been stored yet; create sets the row id returned by the
        // insert.
        return mId;
    }

    /** @param mId value to set as id */
    public AbstractEntity setId(long mId) {
        // Returns this so calls can be chained, e.g. gateway.create(entity.setId(0)).
        this.mId = mId;
        return this;
    }

    /** @return ContentValues Object with all fields in the DB format ready to be saved */
    public abstract ContentValues getContentValues();

    /** @param cursor Cursor with which we can fill the entity fields */
    public abstract AbstractEntity fillWithCursor(Cursor cursor);

}
