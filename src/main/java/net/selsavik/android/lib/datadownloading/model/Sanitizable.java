package net.selsavik.android.lib.datadownloading.model;

/**
 * Interface for sanitizing.
 */
public interface Sanitizable {

	
	/**
	 * Trims unneded data to this object and checks required fields if these are present.
	 * @return true if validates, false if not
	 */
	public boolean sanitize();
	
}
