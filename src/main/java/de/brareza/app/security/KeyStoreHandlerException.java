/*
 * Checked exception thrown by KeyStoreHandler, carrying either a message built from the failure or
 * the wrapped cause.
 */
package de.brareza.app.security;

public class KeyStoreHandlerException extends Exception
{    
    public KeyStoreHandlerException()
    {
    }
    
    public KeyStoreHandlerException( Throwable throwable )
    {
        super( throwable );
    }
    
    public KeyStoreHandlerException( String s )
    {
        super( s );
    }

}
