/*
 * Row model for the events table. getContentValues turns the fields into ContentValues for
 * writing, and fillWithCursor reads them back by column position. Status and priority are stored
 * as enum ordinals, so reordering or inserting constants in Status or EventPriority changes the
 * meaning of rows already stored. Setters return this so they can be chained.
 */
package com.zenleren.sdk.network.d360.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenleren.sdk.network.models.EventPriority;
import com.zenleren.sdk.storage.sql.structure.AbstractEntity;

@SuppressWarnings("unused")
public class EventEntity extends AbstractEntity {

    /**
     * EventGateway only selects events with errorCount below this for sending. It deletes ERROR
     * rows at or above it.
     */
    public static final int ERROR_COUNT_MAX = 1000;

    /**
     * Persisted by ordinal: QUEUED 0, SENDING 1, SUCCESS 2, FAILED 3, ERROR 4. Only QUEUED and
     * FAILED rows are picked up for sending.
     */
    public enum Status {
        QUEUED,
        SENDING,
        SUCCESS,
        FAILED,
        ERROR
    }

    /**
     * Same column order as the positions fillWithCursor reads, from id at index 0 to updatedAt at
     * index 8.
     */
    private String[] mAllFields = new String[] {
            EventMapping.COL_ID,
            EventMapping.COL_EVENT_ID,
            EventMapping.COL_PAYLOAD,
            EventMapping.COL_STATUS,
            EventMapping.COL_PRIORITY,
            EventMapping.COL_ERROR_COUNT,
            EventMapping.COL_NEXT_TRY_AT,
            EventMapping.COL_CREATED_AT,
            EventMapping.COL_UPDATED_AT
    };

    private String mEventId;
    private String mPayload;
    private Status mStatus;
    private EventPriority mPriority;
    private int mErrorCount;
    /**
     * EventGateway compares this against DateUtil.dbTimestamp(). A row becomes sendable only once
     * this value is strictly below that timestamp, so the default 0 means it can be sent right
     * away.
     */
    private int mNextTryAt;
    private int mCreatedAt;
    private int mUpdatedAt;


    public String[] getAllFields() {
        return mAllFields;
    }

    public EventEntity setAllFields(String[] allFields) {
        this.mAllFields = allFields;
        return this;
    }

    public String getEventId() {
        return mEventId;
    }

    public EventEntity setEventId(String eventId) {
        this.mEventId = eventId;
        return this;
    }

    public String getPayload() {
        return mPayload;
    }

    public EventEntity setPayload(String payload) {
        this.mPayload = payload;
        return this;
    }

    public Status getStatus() {
        return mStatus;
    }

    public EventEntity setStatus(Status status) {
        this.mStatus = status;
        return this;
    }

    public EventPriority getPriority() {
        return mPriority;
    }

    public EventEntity setPriority(EventPriority priority) {
        this.mPriority = priority;
        return this;
    }

    public int getErrorCount() {
        return mErrorCount;
    }

    public EventEntity setErrorCount(int errorCount) {
        this.mErrorCount = errorCount;
        return this;
    }

    public EventEntity incrementErrorCount() {
        this.mErrorCount++;
        return this;
    }

    public int getNextTryAt() {
        return mNextTryAt;
    }

    public EventEntity setNextTryAt(int nextTryAt) {
        this.mNextTryAt = nextTryAt;
        return this;
    }

    public int getCreatedAt() {
        return mCreatedAt;
    }

    public EventEntity setCreatedAt(int createdAt) {
        this.mCreatedAt = createdAt;
        return this;
    }

    public int getUpdatedAt() {
        return mUpdatedAt;
    }

    public EventEntity setUpdatedAt(int updatedAt) {
        this.mUpdatedAt = updatedAt;
        return this;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        // An id of 0 or less is left out so that SQLite AUTOINCREMENT assigns one on insert.
        if (0 < getId()) {
            contentValues.put(EventMapping.COL_ID, getId());
        }

        contentValues.put(EventMapping.COL_EVENT_ID, getEventId());
        contentValues.put(EventMapping.COL_PAYLOAD, getPayload());
        // Status and priority must be set before this call, or ordinal() throws
        // NullPointerException.
        contentValues.put(EventMapping.COL_STATUS, getStatus().ordinal());
        contentValues.put(EventMapping.COL_PRIORITY, getPriority().ordinal());
        contentValues.put(EventMapping.COL_ERROR_COUNT, getErrorCount());
        contentValues.put(EventMapping.COL_NEXT_TRY_AT, getNextTryAt());
        contentValues.put(EventMapping.COL_CREATED_AT, getCreatedAt());
        contentValues.put(EventMapping.COL_UPDATED_AT, getUpdatedAt());

        return contentValues;
    }

    @Override
    public EventEntity fillWithCursor(Cursor cursor) {
        // A null cursor leaves the entity unchanged and still returns it.
        if (cursor != null) {
            int i = 0;
            setId(cursor.getLong(i++));
            setEventId(cursor.getString(i++));
            setPayload(cursor.getString(i++));
            // A stored ordinal outside the enum's range, such as 5 for Status, throws
            // ArrayIndexOutOfBoundsException.
            setStatus(Status.values()[cursor.getInt(i++)]);
            setPriority(EventPriority.values()[cursor.getInt(i++)]);
            setErrorCount(cursor.getInt(i++));
            setNextTryAt(cursor.getInt(i++));
            setCreatedAt(cursor.getInt(i++));
            setUpdatedAt(cursor.getInt(i));
        }
        return this;
    }

}
