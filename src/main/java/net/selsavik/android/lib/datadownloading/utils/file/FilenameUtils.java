package net.selsavik.android.lib.datadownloading.utils.file;

import android.webkit.MimeTypeMap;

import com.selsavik.androidstdlib.utils.StringUtils;

public class FilenameUtils {
    /**
     * Gets the file extension of the file a url is pointing to
     *
     * @param
     *            url The url
     * @return The extension of the given url (beginning with ".") in case it was
     *         found or an empty string otherwise
     */
    public static String getFileExtension(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // The dot is added only when an extension was found, so a URL without one yields "" and
        // the identifier is the bare hash.
        extension = StringUtils.isEmpty(extension) ? "" : '.' + extension;
        return extension.toLowerCase();
    }

    /**
     * Converts a url into an md5 checksum
     *
     * @param url
     */
    public static String getmd5Filename(String url) {
        return StringUtils.calculateMd5Hash(url);
    }

    /**
     * Creates a unique identifier for the given url.
     *
     * @param url
     *            The url the identifier is generated for.
     * @return The identifier being used to store the file the url is pointing
     *         to.
     */
    public static String getUniqueUrlIdentifier(String url) {
        // Hash plus extension, so equal URLs always map to the same stored file name while keeping
        // its type suffix.
        return FilenameUtils.getmd5Filename(url) + FilenameUtils.getFileExtension(url);
    }

}
