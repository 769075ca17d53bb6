/*
 * Application base that builds the app-wide DataFetcher from a subclass's factory in onCreate, so
 * getDataFetcher returns null before then. It also holds an ImageCache that is created on first
 * request and cleared and replaced on low memory.
 */
package net.selsavik.android.lib.datadownloading.core;

import com.selsavik.androidstdlib.core.KwApplication;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DataFetcherFactory;
import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

public abstract class KwNetworkApp extends KwApplication {

	private DataFetcher dataFetcher;

	protected ImageCache imageCache;

	public DataFetcher getDataFetcher() {
		return dataFetcher;
	}

	public ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache(this);
		}
		return imageCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dataFetcher = getDataFetcherFactory().createFetcher();
	}

	@Override
	public void onLowMemory() {
		DebugingUtils.log(getClass().getSimpleName(), "Received memory warning");
		super.onLowMemory();
		reduceMemory();
	}

	/**
	 * Clears the old cache's images before swapping in a new ImageCache built with the true flag,
	 * so holders of the old instance see it emptied.
	 */
	public void reduceMemory() {
		if (imageCache != null) {
			imageCache.clearImages();
		}
		imageCache = new ImageCache(this, true);
	}
	
	protected abstract DataFetcherFactory getDataFetcherFactory();
	
}
