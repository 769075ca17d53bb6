/*
 * Checked exception the URI handler throws for URIs it refuses, such as a wrong scheme; its four
 * constructors just pass message and cause on to Exception.
 */
package de.brareza.app.uri.handlers;

public class UriHandlerException extends Exception {
    public UriHandlerException() {
        super();
    }

    public UriHandlerException(String detailMessage) {
        super(detailMessage);
    }

    public UriHandlerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UriHandlerException(Throwable throwable) {
        super(throwable);
    }
}
