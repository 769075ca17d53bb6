/*
 * Column names and the CREATE TABLE statement for the events table. Status, priority and the time
 * columns are INTEGER, matching the ordinals and int values EventEntity writes. eventId, payload,
 * status and createdAt are NOT NULL, so inserting an entity with a null eventId or payload fails.
 */
package com.zenleren.sdk.network.d360.storage;

public class EventMapping {

    public static final String TABLE_NAME = "events";

    /**
     * IF NOT EXISTS makes this a no-op when the table already exists, so column changes made here
     * do not reach existing databases.
     */
    public static final String TABLE_CREATE_SQL_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + EventMapping.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + EventMapping.COL_EVENT_ID + " TEXT NOT NULL, "
                    + EventMapping.COL_PAYLOAD + " TEXT NOT NULL, "
                    + EventMapping.COL_STATUS + " INTEGER NOT NULL, "
                    + EventMapping.COL_PRIORITY + " INTEGER DEFAULT 0, "
                    + EventMapping.COL_ERROR_COUNT + " INTEGER DEFAULT 0, "
                    + EventMapping.COL_NEXT_TRY_AT + " INTEGER DEFAULT 0, "
                    + EventMapping.COL_CREATED_AT + " INTEGER NOT NULL, "
                    + EventMapping.COL_UPDATED_AT + " INTEGER DEFAULT 0"
                    + ")";

    public static final String COL_ID = "id";
    public static final String COL_EVENT_ID = "eventId";
    public static final String COL_PAYLOAD = "payload";
    public static final String COL_STATUS = "status";
    public static final String COL_PRIORITY = "priority";
    public static final String COL_ERROR_COUNT = "errorCount";
    public static final String COL_NEXT_TRY_AT = "nextTryAt";
    public static final String COL_CREATED_AT = "createdAt";
    public static final String COL_UPDATED_AT = "updatedAt";
}
