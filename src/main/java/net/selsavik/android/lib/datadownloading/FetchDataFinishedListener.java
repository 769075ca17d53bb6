package net.selsavik.android.lib.datadownloading;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Receives the outcome of a request built from DownloadParameters.
 */
public interface FetchDataFinishedListener {

    /**
     * Delivers the result of a download as a {@link CommunicationEvent}.
     */
    public void onFetchDataFinished(CommunicationEvent result);

}
