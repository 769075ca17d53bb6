/*
 * Keeps the user's login, password and cookie in the app preferences as AES-encrypted Base64 text,
 * with the AES key held in a keystore file in the storage home directory. The constructor picks up
 * the device MAC, then creates the keystore file on first use or loads the existing one. Both
 * paths protect the file with a password derived from uuid, mac and the package name. Each getter
 * and setter goes through getPasswordKey, which reads the key entry back using mac as its
 * protection password, and hands the text to Crypto. Because the static mac is shared and
 * rewritten by the constructor, every password derivation depends on its value at the time of the
 * call.
 */
package de.brareza.app.security;

import android.util.Base64;

import de.brareza.app.Lotto24Application;
import de.brareza.app.utilities.Preferences;
import de.brareza.app.utilities.Storage;
import de.brareza.app.utilities.ValidationException;
import de.brareza.app.utilities.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyStoreHandler
{
    private static final String TAG = KeyStoreHandler.class.getSimpleName();
    
    /**
     * Preference names under which the three encrypted values are stored. KEY_STORE_FILENAME
     * instead names the keystore file in the storage home directory.
     */
    private static final String KEY_COOKIE = "lotto.cookie";
    private static final String KEY_PASSWORD = "lotto.password";
    private static final String KEY_LOGIN = "lotto.login";
    private static final String KEY_STORE_FILENAME = "lotto.keystore";
    private static final int BYTES_SALT = 32;
    
    /**
     * Shared by every instance. The constructor replaces it with Lotto24Application.getMAC() when
     * that is non-null, and it feeds both the keystore password and the key entry's protection
     * password.
     */
    private static String mac = "00:00:00:00:00:00";
    
    /**
     * Part of the keystore password and, as its bytes, the salt of the key derivation in
     * createKeyStore.
     */
    private static String uuid = "00000-11111-22222";
    
    /**
     * Removes the keystore file so the next constructor call builds a new one, and leaves the
     * encrypted preference values in place. The key derivation has no random input, so a recreated
     * keystore holds the same key as long as mac, uuid and package name are unchanged.
     */
    public static void delete()
    {
        Storage.createInstance();
        File homeDir = Storage.getHomeDir();
        File f = new File( homeDir, KEY_STORE_FILENAME );
        f.delete();
    }
    
    /**
     * Builds the keystore password from the text uuid + mac + package name. The text is encoded
     * with the platform default charset, Base64-encoded and hashed with SHA-1, giving 40 lowercase
     * hex characters: 20 digest bytes at two characters each.
     */
    private static String generatePassword()
            throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // pass = UUID/MAC/<appName>
        String pass = uuid + mac + Lotto24Application.getStaticApplicationContext().getPackageName();
        return Crypto.SHA1( Base64.encode( pass.getBytes(), Base64.DEFAULT ) );
    }
    
    /**
     * Opens the existing keystore file of the platform default type. The password is recomputed
     * here, so it must equal the one createKeyStore wrote the file with.
     */
    private static KeyStore loadKeyStore( File ksFile )
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException
    {
        KeyStore ks = KeyStore.getInstance( KeyStore.getDefaultType() );
        FileInputStream in = new FileInputStream( ksFile );
        ks.load( in, generatePassword().toCharArray() );
        in.close();
        return ks;
    }
    
    
    private File ksFile;
    private Storage storage;
    private KeyStore ks;
    
    public KeyStoreHandler()
            throws KeyStoreHandlerException
    {
        
        // Must run before the keystore is touched, because generatePassword and the key entry
        // password both read mac.
        if ( Lotto24Application.getMAC() != null )
            mac = Lotto24Application.getMAC();
        
        try
        {
            storage = Storage.createInstance();
            File homeDir = Storage.getHomeDir();
            ksFile = new File( homeDir, KEY_STORE_FILENAME );
            // When no file exists yet, the keystore is created and written; otherwise the existing
            // file is loaded.
            if ( !ksFile.exists() )
                ks = createKeyStore();
            else
                ks = loadKeyStore( ksFile );
        
        }
        catch ( KeyStoreException e )
        {
            // Each handler logs the original exception, then throws a new KeyStoreHandlerException
            // carrying only that exception's message plus the keystore path.
            // InvalidKeySpecException can come only from createKeyStore.
            AppLog.e( TAG, "Original Error: " + e );
            String s = e.getMessage() + ": ksFile=" + ksFile.getAbsolutePath();
            throw new KeyStoreHandlerException( s );
        }
        catch ( NoSuchAlgorithmException e )
        {
            AppLog.e( TAG, "Original Error: " + e );
            String s = e.getMessage() + ": ksFile=" + ksFile.getAbsolutePath();
            throw new KeyStoreHandlerException( s );
        }
        catch ( CertificateException e )
        {
            AppLog.e( TAG, "Original Error: " + e );
            String s = e.getMessage() + ": ksFile=" + ksFile.getAbsolutePath();
            throw new KeyStoreHandlerException( s );
        }
        catch ( InvalidKeySpecException e )
        {
            AppLog.e( TAG, "Original Error: " + e );
            String s = e.getMessage() + ": ksFile=" + ksFile.getAbsolutePath();
            throw new KeyStoreHandlerException( s );
        }
        catch ( IOException e )
        {
            AppLog.e( TAG, "Original Error: " + e );
            String s = e.getMessage() + ": ksFile=" + ksFile.getAbsolutePath();
            throw new KeyStoreHandlerException( s );
        }
        
    }
    
    public String getCookie()
            throws KeyStoreHandlerException
    {
        return getKeystoreElement( KEY_COOKIE );
    }
    
    public void setCookie( String cookie )
            throws KeyStoreHandlerException
    {
        setKeystoreElement( KEY_COOKIE, cookie );
    }
    
    public String getLogin()
            throws KeyStoreHandlerException
    {
        return getKeystoreElement( KEY_LOGIN );
    }
    
    public void setLogin( String login )
            throws KeyStoreHandlerException
    {
        setKeystoreElement( KEY_LOGIN, login );
    }
    
    public String getPassword()
            throws KeyStoreHandlerException
    {
        return getKeystoreElement( KEY_PASSWORD );
    }
    
    public void setPassword( String password )
            throws KeyStoreHandlerException
    {
        setKeystoreElement( KEY_PASSWORD, password );
    }
    
    public Key getPasswordKey()
            throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException
    {
        // The key lives under alias "password" and is protected by the mac characters, so mac must
        // hold the same value it had when createKeyStore stored the entry.
        return ks.getKey( "password", mac.toCharArray() );
    }
    
    public boolean hasElements()
            throws KeyStoreHandlerException
    {
        // True only when both login and password are stored and decrypt. If the login is missing,
        // the result is false without reading the password, while a value that fails to decrypt
        // throws.
        return getLogin() != null && getPassword() != null;
    }
    
    /**
     * Creates an empty in-memory keystore and derives a 256-bit key from the keystore password
     * with PBE (1024 iterations, uuid bytes as salt). It stores that key under alias "password",
     * then writes the file using the same keystore password.
     */
    private KeyStore createKeyStore()
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
                   InvalidKeySpecException
    {
        KeyStore ks = KeyStore.getInstance( KeyStore.getDefaultType() );
        ks.load( null, generatePassword().toCharArray() );
        
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "PBEWITHSHAAND256BITAES-CBC-BC" );
        KeySpec keySpec = new PBEKeySpec( generatePassword().toCharArray(),
                                          uuid.getBytes(),
                                          1024,
                                          256 );
        SecretKey tmp = keyFactory.generateSecret( keySpec );
        // Rewrapped as a plain AES key over the same derived bytes so that Crypto's AES/CBC cipher
        // can be initialised with it.
        SecretKey key = new SecretKeySpec( tmp.getEncoded(), "AES" );
        
        // A null certificate chain is accepted because the entry is a secret key, not a private
        // key.
        ks.setKeyEntry( "password",
                        key,
                        mac.toCharArray(),
                        null );
        
        // The file is written only after the entry is set, so a later loadKeyStore finds the key.
        FileOutputStream out = new FileOutputStream( ksFile );
        ks.store( out, generatePassword().toCharArray() );
        out.close();
        return ks;
    }
    
    private String getKeystoreElement( String element )
            throws KeyStoreHandlerException
    {
        String s;
        // Load the password from settings
        String encPassword = Preferences.getString( element );
        // Returns null when the preference is absent. Otherwise the value is decrypted, and
        // Crypto.decrypt throws ValidationException when the plaintext does not begin with its
        // header.
        if ( encPassword == null )
            s = null;
        else
        {
            // Every failure, including a header mismatch from a wrong key or altered data, is
            // wrapped as the cause of a KeyStoreHandlerException, so callers see one checked type.
            try
            {
                s = Crypto.decrypt( encPassword,
                                    getPasswordKey() );
            }
            catch ( UnrecoverableKeyException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( KeyStoreException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( NoSuchAlgorithmException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( NoSuchPaddingException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( InvalidKeyException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( UnsupportedEncodingException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( IllegalBlockSizeException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( ValidationException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( BadPaddingException e )
            {
                throw new KeyStoreHandlerException( e );
            }
            catch ( InvalidAlgorithmParameterException e )
            {
                throw new KeyStoreHandlerException( e );
            }
        }
        return s;
    }
    
    private void setKeystoreElement( String type, String element )
            throws KeyStoreHandlerException
    {
        try
        {
            // Crypto.encrypt returns null for a null element, and that null is passed on to
            // Preferences.putString. A non-null value is stored as the Base64 ciphertext of the
            // header-prefixed text.
            String encPassword = Crypto.encrypt( element,
                                                 getPasswordKey() );
            Preferences.putString( type, encPassword );
        }
        catch ( UnrecoverableKeyException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( KeyStoreException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( NoSuchAlgorithmException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( NoSuchPaddingException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( InvalidKeyException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( IllegalBlockSizeException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( BadPaddingException e )
        {
            throw new KeyStoreHandlerException( e );
        }
        catch ( InvalidAlgorithmParameterException e )
        {
            throw new KeyStoreHandlerException( e );
        }
    }
    
}
