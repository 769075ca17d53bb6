/*
 * Base for event response parsers. Subclasses implement parse, and the shared helper reads a
 * response body as JSON and picks the entry in its events_status array whose id equals the event's
 * id. When no entry matches, including when the array is absent, the helper builds a success
 * response for that event instead. Null inputs or malformed JSON give null.
 */
package com.zenleren.sdk.network.d360.event.response;

import com.zenleren.sdk.network.d360.http.Response;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.network.models.EventResponse;
import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEventResponseParser {
	private final static String LOG_PREFIX = "AbstractEventResponseParser";

	public AbstractEventResponseParser() {}

	/** Pure Virtual function. No need to add functionality here. **/
	public abstract void parse(Response resp, Event event);

	/**
	 * Returns the event response object for the provided event
	 * 
	 * @param event Event to return response for
	 * @param resp Response object
	 * @return Parsed eventResponse object responsive to the event
	 */
	protected EventResponse createEventResponseForEvent(Event event, Response resp) {
		EventResponse eventResponse = null;

		// A null event, response or body returns null at once, so callers must handle a null
		// result.
		if (event == null || resp == null || resp.getContent() == null) {
			return eventResponse;
		}

		try {
			// The bytes are decoded with the platform default charset.
			String response = new String(resp.getContent());
			JSONObject responseJSON = new JSONObject(response);

			boolean foundMatch = false;
			if (responseJSON.has("events_status")) {
				JSONArray eventStatuses = responseJSON.getJSONArray("events_status");
				for (int i = 0; i < eventStatuses.length(); i++) {
					JSONObject eventStatus = eventStatuses.getJSONObject(i);
					if (eventStatus.optString("id") == null)
						continue;
					else if (eventStatus.optString("id").equals(event.getId())) {
						eventResponse = EventResponse.fromJsonObject(eventStatus);
						foundMatch = true;
						break;
					}
				}
			}

			// For example, a body of {} for event id "7" yields an EventResponse with id "7" and
			// status "success".
			if (!foundMatch) {
				D360Logger.d("[" + LOG_PREFIX + "#createEventResponseForEvent()] The event \"" + event.getId()
						+ "\" has no match in the response. Is now considered Success.");
				eventResponse = new EventResponse().setId(event.getId()).setStatus("success");
			}

		} catch (JSONException e) {
			// A JSON error raised before any match leaves the result null.
			D360Logger.e("[" + LOG_PREFIX + "#createEventResponseForEvent()] Error while parsing JSON object. Message: " + e.getMessage());
		}

		return eventResponse;
	}
}
