/*
 * Picks a Downloader for a task: registered builders are asked in the order they were added, and
 * the first whose shouldBeUsed returns true creates it. When none matches, including when none are
 * registered, one HttpClientDownloader is created on first need and reused for every later
 * fallback.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import java.util.ArrayList;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

public class DownloaderFactory {

	public interface DownloaderBuilder {

		Downloader createDownloader();
		boolean shouldBeUsed(DownloadParameters downloadTask);

	}

	private ArrayList<DownloaderBuilder> downloaderBuilders = new ArrayList<DownloaderBuilder>();

	private HttpClientDownloader httpClientDownloader;
	
	public void addDownloaderBuilder(DownloaderBuilder builder) {
		downloaderBuilders.add(builder);
	}

	public Downloader getDownloader(DownloadParameters downloadTask) {
		Downloader downloader = null;
		
		for (DownloaderBuilder builder : downloaderBuilders) {
			boolean shouldBeUsed = builder.shouldBeUsed(downloadTask);
			if (shouldBeUsed) {
				downloader = builder.createDownloader();
				return downloader;
			}
		}
		
		if (httpClientDownloader == null) {
			httpClientDownloader = new HttpClientDownloader();
		}

		downloader = httpClientDownloader;
		return downloader;
	}

}
