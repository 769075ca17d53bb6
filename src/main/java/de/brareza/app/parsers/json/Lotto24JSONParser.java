package de.brareza.app.parsers.json;

import de.brareza.app.parsers.Lotto24Parser;

/**
 * This class is a base for Lotto24 Parsers which parse a JSON stream.
 * 
 * our implementation is based on gson
 */
public abstract class Lotto24JSONParser implements Lotto24Parser {
	/**
	 * Evaluated per instance, so it holds the concrete subclass name.
	 */
	private final String TAG = this.getClass().getSimpleName();

}
