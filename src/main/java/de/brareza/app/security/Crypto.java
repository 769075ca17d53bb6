package de.brareza.app.security;

import android.util.Base64;

import de.brareza.app.utilities.ValidationException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Helpers for SHA-1 hex digests and AES/CBC string encryption with a version header.
 */
public class Crypto
{
    
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                  0, 0, 0, 0};
    
    // Fixed initialization vector used for AES/CBC.
    private static final byte[] IV = new byte[]{41, 41, 36, 66, 64, 48, 51, 91, 53, 36, 38, 100, 47, 124, 61, 55};
    /**
     * Prepended to every plaintext before encryption and checked after decryption. A wrong key or
     * corrupt data then fails visibly instead of yielding garbage. Changing it makes all stored
     * values unreadable.
     */
    private static final String header = "Crypto-1|";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    
    /**
     * Creates a SHA-1 hash code for the given String (using UTF-8)
     */
    public static String SHA1( String text )
            throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        // Hashes the UTF-8 bytes, so the same text gives the same digest on any platform charset.
        // A null text throws NullPointerException.
        return SHA1( text.getBytes( "utf-8" ) );
    }
    
    /**
     * Creates a SHA-1 hash code for the given byte array.
     */
    public static String SHA1( byte[] arr )
            throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md;
        md = MessageDigest.getInstance( "SHA-1" );
        md.update( arr, 0, arr.length );
        byte[] sha1hash = md.digest();
        return convertToHex( sha1hash );
    }
    
    /**
     * Decrypts the given String with the given Key (using AES/CBC/PKCS5Padding).
     *
     * @param encrypted The base64-encoded, encrypted String
     * @param key       The key for decoding
     * @return The decrypted String
     */
    public static String decrypt( String encrypted, Key key )
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
                   InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException,
                   ValidationException
    {
        
        // Get the Cipher instance.
        Cipher dcipher = Cipher.getInstance( CIPHER_ALGORITHM );
        
        // Use the given key to initialize the Cipher instance.
        dcipher.init( Cipher.DECRYPT_MODE,
                      key,
                      new IvParameterSpec( IV ) );
        
        String result;
        // A wrong key usually fails here with BadPaddingException. If padding happens to validate,
        // the header check below catches the mismatch.
        result = new String( dcipher.doFinal( Base64.decode( encrypted, Base64.DEFAULT ) ) , "UTF-8");
        
        // The header must start the plaintext. Finding it later, or not at all, counts as invalid.
        int headerIndex = result.indexOf( header );
        if ( headerIndex != 0 )
            throw new ValidationException( "Header not found (invalid data or key):" + encrypted );
        // Strips the header. For plaintext "Crypto-1|abc", this returns "abc".
        String str = result.substring( header.length(), result.length() );
        
        return str;
    }
    
    /**
     * Encrypts the header plus the text and returns Base64. Base64.DEFAULT inserts line breaks,
     * and decrypt accepts them. A null input returns null without touching the key.
     */
    public static String encrypt( String original, Key key )
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
                   InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException
    {
        
        String s;
        if ( original == null )
            s = null;
        else
        {
            // Get the Cipher instance.
            Cipher ecipher = Cipher.getInstance( CIPHER_ALGORITHM );
            
            // Use the given key to initialize the Cipher instance.
            ecipher.init( Cipher.ENCRYPT_MODE,
                          key,
                          new IvParameterSpec( IV ) );
            
            // Add a version to the returned string.
            original = header + original;
            
            // Encrypt the string.
            byte[] encrypted = ecipher.doFinal( original.getBytes( "UTF-8" ) );
            
            s = Base64.encodeToString( encrypted, Base64.DEFAULT );
        }
        return s;
    }
    
    
    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For example, byte 0xAF
     * gives "af".
     */
    private static String convertToHex( byte[] data )
    {
        StringBuilder buf = new StringBuilder();
        for ( byte b : data )
        {
            // The mask strips sign extension so negative bytes give a nibble from 0 to 15.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            // Runs exactly twice: first with the high nibble, then with the low nibble set at the
            // end of the first pass.
            do
            {
                buf.append( (0 <= halfbyte) && (halfbyte <= 9)
                            ? (char) ('0' + halfbyte)
                            : (char) ('a' + (halfbyte - 10)) );
                halfbyte = b & 0x0F;
            }
            while ( two_halfs++ < 1 );
        }
        return buf.toString();
    }
    
}
