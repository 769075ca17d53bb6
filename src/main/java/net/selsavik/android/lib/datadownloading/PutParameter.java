/*
 * The constructor sets the two method fields to different verbs, so code that reads only
 * httpMethod treats this request as a POST.
 */
package net.selsavik.android.lib.datadownloading;

/**
 * Download parameters for HTTP PUT requests. httpMethod reads "POST", which hands the request to
 * the HttpClientDownloader, the one downloader that sends a JSON body; the verb it sends is
 * httpMethodName, PUT.
 */
public class PutParameter extends DownloadParameters {

    public PutParameter() {
        httpMethod = "POST";
        httpMethodName = "PUT";
    }
}
