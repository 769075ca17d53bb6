package de.brareza.app.utilities.network;

/**
 * The enumeration with the types of responses from HttpRequests.
 *
 */
public enum ResponseType  {

    /**
     * The xml response.
     */
    XML,
    /**
     * The json response.
     */
    JSON,
    /**
     * The cookie response.
     */
    COOKIE,
    /**
     * The basket badge response.
     */
    BADGE,
    /**
     * The channels response.
     */
    CHANNELS
}
