/*
 * Applies the outcome of a sent event to its stored record. The outcome comes from the HTTP status
 * code and the per-event status parsed from the body. Client errors mark the record as a permanent
 * error, server errors or a reported failure schedule a randomized retry or drop the record, and a
 * 2xx success marks it done.
 */
package com.zenleren.sdk.network.d360.event.response.parser;

import com.zenleren.sdk.network.d360.RegistrationManager;
import com.zenleren.sdk.network.d360.event.response.AbstractEventResponseParser;
import com.zenleren.sdk.network.d360.http.Response;
import com.zenleren.sdk.network.d360.storage.EventEntity;
import com.zenleren.sdk.network.d360.storage.EventGateway;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.network.models.EventResponse;
import com.zenleren.sdk.storage.sql.SQLiteDatabaseController;
import com.zenleren.sdk.utils.DateUtil;
import com.zenleren.sdk.utils.RandomUtil;

/**
 * EventStatus parser which checks response
 * and updates status in event's record
 */
public class DefaultEventParser extends AbstractEventResponseParser {
    private EventGateway mEventGateway;
    private RegistrationManager mRegistrationManager;

    /**
     * It is a construct.
     *
     * @param databaseController - Database Controller
     * @param registrationManager - Registration Manager
     */
    public DefaultEventParser(SQLiteDatabaseController databaseController, RegistrationManager registrationManager) {
        mEventGateway = (EventGateway) databaseController.getGatewayForClass(EventGateway.class);
        mRegistrationManager = registrationManager;
    }

    @Override
    public void parse(Response resp, Event event) {
        // The helper runs before the null checks because it handles a null response itself and
        // returns null.
        EventEntity eventEntity = mEventGateway.findOneByEventId(event.getId());
        EventResponse eventResponse = createEventResponseForEvent(event, resp);
        boolean retriesExhausted;

        // Events with no stored record are ignored, so nothing is written for them.
        if (resp == null || eventEntity == null) {
            return;
        }

        // no response or client error (4xx): give up on the event
        if (-1 == resp.getStatusCode() ||
                (400 <= resp.getStatusCode() && 500 > resp.getStatusCode())) {
            // A status of -1 (no response code was read) or any 4xx sets the error count to 1001,
            // which this code treats as retries used up.
            eventEntity
                    .setStatus(EventEntity.Status.ERROR)
                    .setErrorCount(1001) // which means max retries
                    .setUpdatedAt(DateUtil.dbTimestamp());

            mEventGateway.updateEvent(eventEntity);

            // A 401 also drops the stored API token.
            if (resp.getStatusCode() == 401) {
                mRegistrationManager.resetApiToken();
            }
        }

        // precondition failed (412)
        if (412 == resp.getStatusCode()) {
            // 412 already falls inside the 4xx block above, so this only re-applies ERROR with a
            // fresh timestamp.
            eventEntity.setStatus(EventEntity.Status.ERROR);
            eventEntity.setUpdatedAt(DateUtil.dbTimestamp());
            mEventGateway.updateEvent(eventEntity);
        }

        // server error (5xx) or event reported as failed: schedule a retry
        if (500 <= resp.getStatusCode() ||
                (eventResponse != null &&
                        eventResponse.getStatus().equals("failure"))) {
            // The branches are not exclusive, so a 4xx response whose body reports failure also
            // lands here, with the error count already at 1001.
            eventEntity.setStatus(EventEntity.Status.FAILED);
            retriesExhausted = eventEntity.getErrorCount() >= EventEntity.ERROR_COUNT_MAX;
            if (retriesExhausted) {
                // Once the count reaches ERROR_COUNT_MAX, the record is deleted instead of
                // retried.
                mEventGateway.removeEvent(eventEntity);
            } else {
                eventEntity.incrementErrorCount();

                int minRetryTimeSeconds = 60;
                int maxRetryTimeSeconds = 300;
                int randomNextTryAtTime = DateUtil.dbTimestamp();
                // For example, with a timestamp of 1000 and a drawn delay of 120, the next try is
                // at 1120. The delay is drawn between 60 and 300.
                randomNextTryAtTime += RandomUtil.getRandomNumberFromRange(minRetryTimeSeconds, maxRetryTimeSeconds);
                eventEntity.setNextTryAt(randomNextTryAtTime);

                mEventGateway.updateEvent(eventEntity);
            }
        }

        // successfully updated
        if (
                (200 <= resp.getStatusCode() && 300 >= resp.getStatusCode()) &&
                (eventResponse != null && eventResponse.getStatus().equals("success"))
        ) {
            // This needs both a status from 200 through 300 and a body status of "success". A 2xx
            // without a matching entry counts as success through the helper's default.
            eventEntity.setStatus(EventEntity.Status.SUCCESS);
            mEventGateway.updateEvent(eventEntity);
        }
    }
}
