package de.brareza.app.models.login;

import android.database.Cursor;

import de.brareza.app.provider.LottoStorage;

/**
 * Holds the cookie string returned by the login request.
 */
public class LoginInfo {
	private String cookie;
	
	/**
	 * method to parse LoginInfo model from cursor
	 * @param cursor         Cursor which hold the login response.
     * @param requestType    Source type.
     * @return               Parsed LoginInfo object.
	 */
	public static LoginInfo fromCursor(Cursor cursor, LottoStorage.SimpleRESTRequestType requestType) {
		// Stays null when the cursor is null or empty, so callers must check before dereferencing.
		LoginInfo loginInfo = null;
		
		// the cursor can be empty if the server response is wrong or with unexpected content
		if (cursor != null && cursor.getCount() != 0) {
			if (-1 == cursor.getPosition()) {
		        cursor.moveToFirst();
		    }
		    
	        // The column name is taken from the request type's response type, so this works only
	        // for request types that map to a column present in the cursor.
	        String cookie = cursor.getString(cursor.getColumnIndex(LottoStorage.SimpleRESTRequestType.getColumnIndexByResponseType(requestType.getResponseType())));
	        loginInfo = new LoginInfo(cookie);			
		}		
		
		return loginInfo;
	}

	/**
	 * Default constructor
     */
	public LoginInfo() {}

	/**
	 * Parameterized constructor
	 * @param cookie - String containing new value of cookie
     */
	public LoginInfo(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * getter method for cookie
	 * 
	 * @return the cookie
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * setter method for cookie
	 * 
	 * @param cookie
	 *            the cookie to set
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public String toString() {
		return "cookie: " + cookie;
	}
}
