/*
 * An in-memory cache of download responses, keyed by each request's unique identifier, with a
 * freshness window checked when an entry is read. cacheData stores a successful or already-cached
 * result's event, stamped with the time it was stored, unless the request is marked as an image.
 * getFromCache looks the identifier up and rebuilds a DownloadResult only if the entry is no older
 * than the request's interval. The size limit is a count of entries, held in a least-recently-used
 * map that drops the oldest-used entry once the count is exceeded.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.support.v4.util.LruCache;

import com.selsavik.androidstdlib.utils.StringUtils;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

public class DataCache implements KwCache {
	
	public static final String MEMORY_CACHE_INTERVAL_KEY = "Memory Cache Interval";
	
	private LruCache<String, CachedContent> cachedContent;
	/**
	 * Maximum number of entries; LruCache counts each entry as size 1 here, since sizeOf is not
	 * overridden.
	 */
	private int count;
	private static final int STANDARD_SIZE=50;
	
	public DataCache(int objectCount){
		// Assigned before createBackingCache runs so that the method, or an override of it, can
		// read the limit.
		count = objectCount;
		createBackingCache();
	}
	
	public DataCache(){
		this(STANDARD_SIZE);
	}

	/**
	 * The memory cache caches all responses except image responses.
	 * @param result that will be cached 
	 */
	@Override
	public void cacheData(DownloadResult result) {
		if(result != null){
			CommunicationEvent resultEvent = result.getResultEvent();
			if(resultEvent != null){
				String identifier = result.getParams().getUniqueIdentifier();
				int status = resultEvent.getStatus();
				// Only OK or CACHED events are stored; without an identifier there is no key to
				// look the entry up by later.
				if((status == CommunicationEvent.STATUS_OK || status == CommunicationEvent.CACHED) && !StringUtils.isEmpty(identifier)){
					Object isImage = result.getParams().getParameter("is image");
					if(isImage == null || !((Boolean)isImage)){
						cachedContent.put(identifier, new CachedContent(resultEvent));
					}
				}
			}
		}
	}

	/**
	 * evict all elements.
	 */
	@Override
	public void clear(){
		cachedContent.evictAll();
	}
	
	/**
	 * Tries to load the object from the memory cache.
	 * @param params parameters of the current request
	 */
	@Override
	public DownloadResult getFromCache(DownloadParameters params){
		Object interval = params.getParameter(MEMORY_CACHE_INTERVAL_KEY);
		// The default window is 30 seconds; the interval is used only if the parameter is a Long,
		// so an Integer 60000 is ignored and 30000 ms applies.
		long checkTime = 30*1000l;
		if(interval instanceof Long){
			checkTime = ((Long)interval).longValue();
		}
			
		CommunicationEvent result = getUpToDateChacheItem(params.getUniqueIdentifier(), checkTime);
		DownloadResult downloadResult = null;
		if(result != null){
			downloadResult = new DownloadResult(params);
			downloadResult.setResultEvent(result);
		}
		return downloadResult;
	}
	
	@Override
	public void onLowMemory() {
		
	}
	
	private CommunicationEvent getUpToDateChacheItem(String identifier, long cachingInterval){
		CommunicationEvent result = null;
		CachedContent content = cachedContent.get(identifier);
		if(content != null){
			long currentTime = System.currentTimeMillis();
			long creationTime = content.getCreationTime();
			long elapsedTime = currentTime - creationTime;
			// An entry stored at 1000 ms and read at 31000 ms with a 30000 ms window has elapsed
			// exactly 30000, which is not greater, so it is still served.
			if(elapsedTime > cachingInterval){
				// A stale entry is dropped on read rather than left to take up a slot.
				cachedContent.remove(identifier);
			}
			else{
				result = content.cachedObject;
				if(result == null){
					cachedContent.remove(identifier);
					result = null;
				}
			}
		}
		return result;
	}
	
	protected void createBackingCache(){
		cachedContent = new LruCache<String, CachedContent>(count);
	}
	
	private class CachedContent{

		private CommunicationEvent cachedObject;
		/**
		 * Set when cacheData stores the entry; reads do not refresh it, so age runs from the time
		 * of storage.
		 */
		private long creationTime;
		
		private CachedContent(CommunicationEvent content){
			creationTime = System.currentTimeMillis();
			cachedObject = content;
		}

		private long getCreationTime() {
			return creationTime;
		}
	}

}
