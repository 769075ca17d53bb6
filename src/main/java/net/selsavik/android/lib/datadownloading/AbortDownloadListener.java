/*
 * Callback that receives the HTTP request of a download to be aborted.
 */
package net.selsavik.android.lib.datadownloading;

import org.apache.http.client.methods.HttpUriRequest;

public interface AbortDownloadListener {
    public void abortDownload(HttpUriRequest connection);
}
