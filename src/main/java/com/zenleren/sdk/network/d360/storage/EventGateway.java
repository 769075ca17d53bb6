/*
 * Queries, updates and deletes rows in the events table through AbstractGateway. Statuses and
 * priorities are turned into their ordinals and passed as string bind arguments. Results from
 * findAll go through convertToEventEntityList, which keeps only EventEntity instances. Retry
 * selection and cleanup both depend on EventEntity.ERROR_COUNT_MAX: sendable rows are below it,
 * and ERROR rows at or above it can be removed.
 */
package com.zenleren.sdk.network.d360.storage;

import com.zenleren.sdk.network.models.EventPriority;
import com.zenleren.sdk.storage.sql.structure.AbstractEntity;
import com.zenleren.sdk.storage.sql.structure.AbstractGateway;
import com.zenleren.sdk.utils.DateUtil;

import java.util.ArrayList;

public class EventGateway extends AbstractGateway {

    @Override
    public String getTableName() {
        return EventMapping.TABLE_NAME;
    }

    @Override
    public EventEntity create(AbstractEntity entity) {
        return (EventEntity) super.create(entity);
    }

    /**
     * Returns at most limit rows that have exactly this priority and status QUEUED or FAILED,
     * whose nextTryAt is earlier than now and whose errorCount is under 1000. For example, HIGH
     * with limit 20 binds "2", the current timestamp, "1000", "0" and "3". ANY binds ordinal 0 and
     * matches only ANY rows, not every priority.
     */
    public ArrayList<EventEntity> findAllSendableWithPriority(EventPriority priority, int limit) {
        // The parentheses keep the OR between the two statuses from breaking out of the AND chain.
        String whereStatement = EventMapping.COL_PRIORITY + "=? AND "
                + EventMapping.COL_NEXT_TRY_AT + "<? AND "
                + EventMapping.COL_ERROR_COUNT + "<? AND ("
                + EventMapping.COL_STATUS + "=? OR "
                + EventMapping.COL_STATUS + "=?)";

        String[] whereArguments = new String[] {
                String.valueOf(priority.ordinal()),
                String.valueOf(DateUtil.dbTimestamp()),
                String.valueOf(EventEntity.ERROR_COUNT_MAX),
                String.valueOf(EventEntity.Status.QUEUED.ordinal()),
                String.valueOf(EventEntity.Status.FAILED.ordinal())
        };

        ArrayList<? extends AbstractEntity> entities = super.findAll(whereStatement, whereArguments, null, null, null, String.valueOf(limit), EventEntity.class);
        return convertToEventEntityList(entities);
    }

    public ArrayList<EventEntity> findAllWithStatus(EventEntity.Status status) {
        String whereStatement = EventMapping.COL_STATUS + "=? ";

        String[] whereArguments = new String[] {
                String.valueOf(status.ordinal())
        };

        ArrayList<? extends AbstractEntity> entities = super.findAll(whereStatement, whereArguments, null, null, null, null, EventEntity.class);
        return convertToEventEntityList(entities);
    }

    /**
     * Matches on the event id string, not on the numeric row id.
     */
    public EventEntity findOneByEventId(String eventId) {
        String whereStatement = EventMapping.COL_EVENT_ID + "=?";

        String[] whereArguments = new String[] {
                eventId
        };

        return (EventEntity) super.findOne(whereStatement, whereArguments, null, null, null, EventEntity.class);
    }

    /**
     * A null event returns false without touching the database. Otherwise it returns the result of
     * deleting the row by its numeric id.
     */
    public boolean removeEvent(EventEntity event) {
        boolean result = false;

        if (event != null) {
            String whereClause = EventMapping.COL_ID + "=?";

            String[] whereArguments = new String[] {
                    String.valueOf(event.getId())
            };

            return delete(EventMapping.TABLE_NAME, whereClause, whereArguments);
        }

        return result;
    }

    public boolean removeAllWithStatus(EventEntity.Status status) {
        String whereClause = EventMapping.COL_STATUS + "=?";

        String[] whereArguments = new String[] {
                String.valueOf(status.ordinal())
        };

        return super.delete(getTableName(), whereClause, whereArguments);
    }

    /**
     * Deletes only rows that are both in ERROR status and at errorCount 1000 or more. FAILED rows
     * past the limit stay in the table, although findAllSendableWithPriority no longer selects
     * them.
     */
    public boolean removeNotRetryableEvents() {
        String whereClause = EventMapping.COL_STATUS + "=? AND " + EventMapping.COL_ERROR_COUNT + ">=?";

        String[] whereArguments = new String[] {
                String.valueOf(EventEntity.Status.ERROR.ordinal()),
                String.valueOf(EventEntity.ERROR_COUNT_MAX)
        };

        return super.delete(getTableName(), whereClause, whereArguments);
    }

    /**
     * event must be non-null, and the row is matched by its numeric id.
     */
    public EventEntity updateEvent(EventEntity event) {
        String whereClause = EventMapping.COL_ID + "=?";

        String[] whereArguments = new String[] {
                String.valueOf(event.getId())
        };

        return (EventEntity) super.update(event, whereClause, whereArguments);
    }

    /**
     * Entries that are not EventEntity, including nulls, are dropped without notice.
     */
    private ArrayList<EventEntity> convertToEventEntityList(ArrayList<? extends AbstractEntity> entities) {
        ArrayList<EventEntity> eventEntities = new ArrayList<>();
        for (Object object : entities) {
            if (object instanceof EventEntity) {
                eventEntities.add((EventEntity) object);
            }
        }
        return eventEntities;
    }
}
