package net.selsavik.android.lib.datadownloading.cache;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

/**
 * Cache used by the download layer to store results and return them later instead of fetching.
 */
public interface KwCache {
	
	/**
	 * caches result
	 * 
	 * @param result
	 */
	public void cacheData(DownloadResult result);
	
	/**
	 * loads data from cache
	 * 
	 * @param params
	 *            the parameters of the download
	 * @return result, {@code null} if no result was found in cache
	 */
	public DownloadResult getFromCache(DownloadParameters params);
	
	/**
	 * should be called to clear the cache if there is a low memory situation
	 */
	public void onLowMemory();

	/**
	 * wipes out the cache
	 */
	public void clear();

}
