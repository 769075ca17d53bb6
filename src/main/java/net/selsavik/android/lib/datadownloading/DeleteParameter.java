/*
 * The constructor sets both method fields to DELETE, so the downloader choice and the verb sent
 * agree.
 */
package net.selsavik.android.lib.datadownloading;

/**
 * Download parameters for HTTP DELETE requests. They are not "POST", so the
 * UrlConnectionDownloader sends them with the verb DELETE and the params in the query string.
 */
public class DeleteParameter extends DownloadParameters {

    public DeleteParameter() {
        httpMethod = "DELETE";
        httpMethodName = "DELETE";
    }
}
