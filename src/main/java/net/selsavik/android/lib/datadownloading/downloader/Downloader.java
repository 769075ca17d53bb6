/*
 * Contract for running one download described by DownloadParameters and returning its result.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

public interface Downloader {

	public DownloadResult downloadData(DownloadParameters task);

}
