package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash, file and quantity-string helpers; the string, join and split helpers come from
 * StringUtilsExtended.
 */
public class StringUtils extends StringUtilsExtended {
	
	/**
	 * Number of hex digits in a SHA-256 digest: 32 bytes times 2 digits each.
	 */
	private static final int SHA256_HASH_LENGTH = 64;

	private static final int HASH_RADIX = 16;

	private static final String IO_PROBLEM = "IO Problem";

	public static String calculateMd5Hash(final String inString) {
		String result = "";
		if (inString != null && !"".equals(inString)){
			MessageDigest md5Digester;
			try {
				md5Digester = MessageDigest.getInstance("MD5");
				// All bytes of the text are hashed
				md5Digester.update(inString.getBytes());
				// Signum 1 makes the digest a non-negative number, so toString never adds a minus
				// sign for a digest whose first byte is 0x80 or above.
				final BigInteger bigHash = new BigInteger(1, md5Digester.digest());
				result = bigHash.toString(HASH_RADIX);
			} catch (final NoSuchAlgorithmException e) {
				DebugingUtils.log(StringUtils.class.getSimpleName(), "", e);
			}
		}
		// Empty string for null or empty input, and also when MD5 is not available.
		return result;
	}
	
	/**
	 * Unlike the MD5 and SHA-256 helpers, this throws on a missing algorithm, and a null argument
	 * fails at getBytes.
	 */
	public static String calculateSha1Hash(final String toHash) throws NoSuchAlgorithmException, UnsupportedEncodingException {
	      final MessageDigest digest = MessageDigest.getInstance("SHA-1");
	      final byte[] bytes = toHash.getBytes("UTF-8");
	      digest.update(bytes, 0, bytes.length);
	      final byte[] sha1hash = digest.digest();
	      
	      final StringBuilder sb = new StringBuilder();
	      for (final byte b: sha1hash) {
	         // Two uppercase hex digits per byte, so the result is always 40 characters; for
	         // example byte 0x0A becomes "0A".
	         sb.append(String.format("%02X", b));
	      }
	      return sb.toString(); 
	}
	
	/**
	 * Returns an empty string for null or empty input; otherwise the result is padded to 64 hex
	 * digits.
	 */
	public static String calculateSha256Hash(final String input) {
		String result = "";
		if (input != null && !"".equals(input)) {
			MessageDigest digester;
			String hash = null;
			try {
				digester = MessageDigest.getInstance("SHA-256");
				// All bytes of the text are hashed
				digester.update(input.getBytes());
				final BigInteger bigHash = new BigInteger(1, digester.digest());
				hash = bigHash.toString(HASH_RADIX);
			} catch (final NoSuchAlgorithmException e) {
				DebugingUtils.e(StringUtils.class.getSimpleName(), "", e);
			}
			if(hash == null){
				hash = "nomd5sonochacingatall";
			}
			// BigInteger drops leading zero digits, so a digest that starts with 0x00 would
			// otherwise come out shorter than 64.
			result = addLeadingZeros(hash);
		}
		return result;
	}
	
	public static String getQuantityString(final Context context, final int id, final int quantity) {
		String result;
		try {
			// A null context gives an empty string instead of a NullPointerException.
			result = context == null ? "" : context.getResources().getQuantityString(id, quantity);
		} catch (final Resources.NotFoundException e) {
			DebugingUtils.e("StringUtils", e.getMessage(), e);
			// A missing plural resource gives an empty string so callers can display it directly.
			result = "";
		}
		return result;
	}

	public static String getQuantityString(final Context context, final int id, final int quantity, final int argument) {
		String result;
		try {
			// The argument fills the format placeholder in the plural string.
			result = context == null ? "" : context.getResources().getQuantityString(id, quantity, argument);
		} catch (final Resources.NotFoundException e) {
			DebugingUtils.e("StringUtils", e.getMessage(), e);
			result = "";
		}
		return result;
	}
	
	/** Check if a string is empty
	 * @param testString the string to test
	 * @return true if the string is null or equals ignoring case an empty string
	 * @deprecated evtl. besser GUAVA Strings.emptyToNull(teilnehmernrField.getText().toString())
	 */
	@Deprecated
	public static boolean isEmpty(final String testString){
		boolean result = true;
		if(testString != null){
			final String trimmedString= testString.trim();
			// Trimming first means whitespace-only input also counts as empty.
			result = "".equalsIgnoreCase(trimmedString);
		}
		return result;
	}
	
	/** Check if a editable (mostly field by UI) is empty
	 * @param testEditable the editable to test
	 * @return true if the editable is null or equals ignoring case an empty String ("")
	 * @deprecated evtl. besser GUAVA Strings.emptyToNull(teilnehmernrField.getText().toString())
	 */
	@Deprecated
	public static boolean isEmpty(final Editable testEditable){
		boolean result = true;
		if(testEditable != null){
			result = isEmpty(testEditable.toString());
		}
		return result;
	}
	
	/** Check if a string is not empty
	*
	* @param string the string to test
	* @deprecated evtl. besser GUAVA Strings.emptyToNull(teilnehmernrField.getText().toString())
	* @return true if the string is not null and not empty after trimming
	*/
    @Deprecated
	public static boolean isNotEmpty(final String string) {
		return !isEmpty(string);
	}

    @Deprecated
    public static boolean isNotEmpty(final Editable testEditable){
        return !isEmpty(testEditable);
    }

	/**
	 * Lädt Datei in einen String
	 * @param filePath Dateipfad
	 * @return String mit dem Inhalt der Datei, null wenn der Pfad leer ist oder die Datei
	 *         nicht existiert, "mist" bei einem Lesefehler
	 */
	public static String loadFileToString(final String filePath) {
		String fileContent = null;
		if(!StringUtils.isNullOrEmpty(filePath)){
	        final File myFile = new File(filePath);
	        if(myFile.exists()){
		        InputStream fIn = null;
		        InputStreamReader isr = null;
		        BufferedReader input =  null;
		        try {
		            fIn = new FileInputStream(filePath);
		            //TODO: String encodeType = "UTF-8";
		            isr = new InputStreamReader(fIn);
		            input = new BufferedReader(isr);
		            // The file length is only a starting capacity; the reader decodes with the
		            // platform charset.
		            final StringBuffer content = new StringBuffer((int) myFile.length());
		            String aDataRow = "";
		            while ((aDataRow = input.readLine()) != null) {
		                // readLine strips line terminators, so each line gets its break back.
		                content.append(aDataRow).append('\n');
		            }
		            // Null means no path or no file; "mist" means a read error, so callers must
		            // tell the two apart.
		            fileContent = content.toString();
		        } catch (final FileNotFoundException e) {
		        	DebugingUtils.debug(StringUtils.class.getSimpleName(), IO_PROBLEM ,e);
		        	fileContent = "mist";
		        } catch (final IOException e) {
		        	DebugingUtils.debug(StringUtils.class.getSimpleName(), IO_PROBLEM ,e);
		        	fileContent = "mist";
		        } finally{
			        // Closing the BufferedReader also closes the wrapped reader and stream.
			        closeReader(input);
		        }
	        }
		}
		return fileContent;
	}
	
	/**
	 * Pads the string with leading zeros up to SHA256_HASH_LENGTH characters
	 * @param oldString the string to pad
	 * @return the padded string
	 */
	private static String addLeadingZeros(String oldString) {
		String newString = oldString;
		// Any input of 64 or more characters is returned unchanged.
		while(newString.length() < SHA256_HASH_LENGTH ){
			newString = "0" + newString;
		}
		return newString;
	}
	
	private static void closeReader(BufferedReader input) {
		if (input != null) {
			try {
				input.close();
			} catch (final IOException e) {
				DebugingUtils.debug(StringUtils.class.getSimpleName(), IO_PROBLEM ,e);
			}
		}
	}
	
}
