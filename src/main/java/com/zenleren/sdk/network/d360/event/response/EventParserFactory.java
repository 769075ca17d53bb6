package com.zenleren.sdk.network.d360.event.response;

import com.zenleren.sdk.network.d360.event.model.EventType;

import java.util.HashMap;

/**
 * Process-wide static registry holding one parser per event type. Adding a parser for a type that
 * is already registered replaces the earlier one.
 */
public class EventParserFactory {
	private static HashMap<EventType, AbstractEventResponseParser> sEventResponseParsers = new HashMap<EventType, AbstractEventResponseParser>();

	/**
	 * Adds the event parser to the hashmap this factory uses
	 * @param eventType - Type of the event
	 * @param eventResponseParser - Parser to parse type of events
	 */
	public static void addEventResponseParser(EventType eventType, AbstractEventResponseParser eventResponseParser) {
		sEventResponseParsers.put(eventType, eventResponseParser);
	}

	/**
	 * Removes all the event parsers
	 */
	public static void removeEventResponseParsers() {
		sEventResponseParsers.clear();
	}

	/**
	 * Get the parser to parse a certain type of event
	 * @param type - Type of the event
	 * @return Parser designated to parse the provided event
	 */
	public static AbstractEventResponseParser getParser(EventType type) {
		// An unregistered type yields null, so callers must check before parsing.
		AbstractEventResponseParser parser = null;
		if (sEventResponseParsers.containsKey(type)) {
			parser = sEventResponseParsers.get(type);
		}
		return parser;
	}
}
