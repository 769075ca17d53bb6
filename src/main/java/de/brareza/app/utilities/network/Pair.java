/*
 * Gives request parameters a type of this package, while all name and value behaviour comes from
 * BasicNameValuePair through the constructor.
 */
package de.brareza.app.utilities.network;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

/**
 * A request parameter, such as a field of the log-in form.
 */
public class Pair extends BasicNameValuePair {

    public Pair(String name, String value) {
        super(name, value);
    }
}
