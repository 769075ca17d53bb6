/*
 * Stores downloaded response bodies and re-encoded bitmaps on disk through DiskLruCache, with one
 * entry per request's unique identifier. Each entry holds a data file at index 0 and a serialized
 * header map at index 1. An internal cache lives in the app cache dir; an optional external cache
 * lives in the external cache dir at five times the size. The constructor opens both on a
 * background Task, and checkCache reopens them synchronously before use. getFromCache reads the
 * header map, adds conditional-request headers to the params, and decides from the ETag, the image
 * age or Expires whether to serve stored data; the writers take a per-key lock, write both files
 * with a Date stamp and commit.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.jakewharton.DiskLruCache;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.NetworkStatus;
import net.selsavik.android.lib.datadownloading.utils.file.StreamUtils;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The two DiskLruCache fields stay null until the background Task or a checkCache call opens them,
 * so callers must tolerate getCache returning null.
 */
public class FileCache implements KwCache {

	private static final String COULD_NOT_CREATE_FILE_CACHE = "Could not create File cache";

	private static final String COULD_NOT_PARSE_DATE = "Could not parse date";

	/**
	 * These header names are also the keys of the stored info map, so renaming one stops existing
	 * entries from being read under it.
	 */
	private static final String LAST_MODIFIED = "Last-Modified";

	private static final String ETAG = "Etag";

	/**
	 * String for key value pair in request parameter. If set to true, the data
	 * will be force to load from network and will not be loaded from cache
	 */
	public static final String FORCE_REFRESH = "FORCE_REFRESH";

	private static final String EXPIRES = "Expires";

	public static final String CONTENT_TYPE = "Content-Type";

	/**
	 * Key for the time an entry was written. loadHeadersFromInfoFile parses it back into a Date
	 * parameter under the same key, which shouldLoadLocalData reads for the image age.
	 */
	private static final String DATE = "Date";

	/**
	 * The external cache is opened with cacheSize times this; for example, TWENTY_MEG_FILE_CACHE
	 * 20971520 gives 104857600 bytes.
	 */
	private static final int EXTERNAL_SIZE_MULTIPLICATOR = 5;

	/**
	 * Appended to both the internal and the external cache root, so each cache gets its own
	 * subdirectory.
	 */
	private static final String KW_FILECACHE_PATH = "/kw_filecache/";

	/**
	 * use the external cache dir for caching
	 */
	public static final String EXTERNAL = "external";

	/**
	 * The pattern matches HTTP dates such as Expires. The English locale keeps day and month names
	 * parseable whatever the device locale is. SimpleDateFormat is not thread safe, so the parsing
	 * code synchronizes on this instance.
	 */
	private SimpleDateFormat format;

	/**
	 * 20 MB cache size
	 */
	public static final int TWENTY_MEG_FILE_CACHE = 20971520;

	/**
	 * An image stored more than this many days ago is refetched whenever a data connection exists.
	 */
	private final static int IMAGE_RELOAD_DELAY_IN_DAYS = 30;

	/**
	 * Byte limit passed to DiskLruCache.open for the internal cache.
	 */
	private long cacheSize;

	// Create a structure for our edit-locks
	HashMap<String, ReentrantLock> mDiskCacheEditLocks = new HashMap<String, ReentrantLock>();

	/**
	 * When false, createFileCache never opens externalCache, so getCache always falls back to
	 * backingCache.
	 */
	private boolean shouldUseExternal;

	private static final String NO_FILE_CACHE_AVAILABLE = "No file cache available";

	private static final String IO_PROBLEM = "IO Problem";

	/**
	 * DiskLruCache is opened with two values per entry: this index holds the payload and
	 * INFO_FILE_INDEX holds the serialized HashMap of headers.
	 */
	public static final int DATA_FILE_INDEX = 0;

	private static final int INFO_FILE_INDEX = 1;

	private DiskLruCache backingCache;

	private DiskLruCache externalCache;

	private static final int FULL_QUALITY = 100;

	/**
	 * 
	 * @param params
	 *            the parameters of the cached download
	 * @param snapshot
	 * @return an object from file cache, null, if not found
	 */
	private static Object getFromFileCache(DownloadParameters params,
			DiskLruCache.Snapshot snapshot) {
		// The caller must pass a non-null snapshot for an existing entry.
		InputStream is = snapshot.getInputStream(DATA_FILE_INDEX);

		DownloadResult result = new DownloadResult(params);
		// Marked 304 so the fetcher or parser treats the stream as a revalidated cached body.
		result.getResultEvent().setStatus(HttpURLConnection.HTTP_NOT_MODIFIED);

		// An optional DataFetcher in the params decodes the stream; without one the generic
		// KwDataParser path is used.
		DataFetcher dataFetcher = (DataFetcher) params
				.getParameter("data fetcher");
		if (dataFetcher != null) {
			result = dataFetcher.handleResultStream(result);
			result.setDataInputStream(is);
		} else {
			result = KwDataParser.ParserUtils.parseObjectFromStream(result);
			result.setDataInputStream(is);
		}
		// The data stream is closed here, but the snapshot stays open and the caller closes it.
		IOUtils.closeQuietly(is);

		// Null means the payload could not be rebuilt; getFromCache then returns null and a normal
		// request follows.
		return result.getResultEvent().getResult();
	}

	/**
	 * Headers come from the HttpURLConnection when one exists, otherwise from the Apache
	 * HttpResponse. With neither, the map is empty but the writer still adds a Date.
	 */
	private static HashMap<String, String> getHeaders(DownloadResult result) {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		HttpURLConnection connection = result.getConnection();
		if (connection != null) {
			getHeadersFromConnection(infoMap, connection);
		} else {
			HttpResponse response = result.getResponse();
			if (response != null) {
				getHeadersFromResponse(infoMap, response);
			}
		}
		return infoMap;
	}

	/**
	 * @param infoMap
	 *            checks the header fields and puts them into the map for header
	 *            field name and value
	 * @param connection
	 */
	private static void getHeadersFromConnection(
			HashMap<String, String> infoMap, HttpURLConnection connection) {
		// Only these four headers are kept; an absent header is left out of the map, so a later
		// get returns null for it.
		String expires = connection.getHeaderField(EXPIRES);
		if (expires != null) {
			infoMap.put(EXPIRES, expires);
		}
		String etag = connection.getHeaderField(ETAG);
		if (etag != null) {
			infoMap.put(ETAG, etag);
		}
		String lastModified = connection.getHeaderField(LAST_MODIFIED);
		if (lastModified != null) {
			infoMap.put(LAST_MODIFIED, lastModified);
		}
		String contentType = connection.getHeaderField(CONTENT_TYPE);
		if (contentType != null) {
			infoMap.put(CONTENT_TYPE, contentType);
		}
	}

	/**
	 * @param infoMap
	 *            checks the header fields and puts them into the map for header
	 *            field name and value
	 * @param response
	 */
	private static void getHeadersFromResponse(HashMap<String, String> infoMap,
			HttpResponse response) {
		// getFirstHeader takes the first occurrence when a header is repeated.
		Header expires = response.getFirstHeader(EXPIRES);
		if (expires != null) {
			infoMap.put(EXPIRES, expires.getValue());
		}
		Header etag = response.getFirstHeader(ETAG);
		if (etag != null) {
			infoMap.put(ETAG, etag.getValue());
		}
		Header lastModified = response.getFirstHeader(LAST_MODIFIED);
		if (lastModified != null) {
			infoMap.put(LAST_MODIFIED, lastModified.getValue());
		}
		Header contentType = response.getFirstHeader(CONTENT_TYPE);
		if (contentType != null) {
			infoMap.put(CONTENT_TYPE, contentType.getValue());
		}
	}

	/**
	 * default constructor, initializes the {@link DiskLruCache}s
	 * 
	 * @param context
	 *            android context
	 * @param size
	 *            the size for caches
	 * @param external
	 *            allow cache on external memory
	 */
	public FileCache(final Context context, long size, boolean external) {
		shouldUseExternal = external;
		format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
				Locale.ENGLISH);
		cacheSize = size;

		// Opening runs off the calling thread, so a request can arrive before either field is set.
		// createFileCache is synchronized and returns early for an open cache, so a concurrent
		// checkCache does not open a second one.
		Task createCache = new Task() {
			@Override
			protected Void doInBackground(Void... params) {
				createFileCache(context, false);
				createFileCache(context, true);
				return null;
			}

		};
		createCache.execute();
	}

	@Override
	public void cacheData(DownloadResult result) {
	}

	@Override
	public void clear() {
	}

	/**
	 * After close, isClosed reports true, so the next checkCache reopens the caches.
	 */
	public void close() {
		try {
			if (backingCache != null) {
				backingCache.close();
			}
			if (externalCache != null) {
				externalCache.close();
			}
		} catch (IOException e) {
			DebugingUtils.debug(getClass().getSimpleName(),
					"Could not close cache", e);
		}
	}

	/**
	 * Returns the raw snapshot, which the caller must close. It is null when no cache is open, on
	 * an IOException, or when DiskLruCache has no entry for the key.
	 */
	public DiskLruCache.Snapshot getCachedFileStream(DownloadParameters params) {
		checkCache(params);
		DiskLruCache cache = getCache(params);

		if (cache == null) {
			DebugingUtils.e(getClass().getSimpleName(),
					NO_FILE_CACHE_AVAILABLE);
		} else {
			String savePath = params.getUniqueIdentifier();

			try {
				return cache.get(savePath);
			} catch (IOException e) {
				DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, e);
				return null;
			}
		}
		return null;

	}

	/**
	 * returns a result, if data is in file cache, if not {@code null} is
	 * returned
	 */
	@Override
	public DownloadResult getFromCache(DownloadParameters params) {
		DownloadResult result = null;
		// Only a Boolean true skips the cache; a missing value, false or a non-Boolean value such
		// as the string "true" still reads the cache.
		Object forceRefresh = params.getParameter(FORCE_REFRESH);
		if (forceRefresh == null || !(forceRefresh instanceof Boolean)
				|| !(Boolean) forceRefresh) {

			checkCache(params);
			DiskLruCache cache = getCache(params);

			if (cache == null) {
				DebugingUtils.e(getClass().getSimpleName(),
						NO_FILE_CACHE_AVAILABLE);
			} else {
				String saveDir = params.getUniqueIdentifier();

				DiskLruCache.Snapshot snapshot = null;
				try {
					snapshot = cache.get(saveDir);
				} catch (IOException e) {
					DebugingUtils
							.debug(getClass().getSimpleName(), IO_PROBLEM, e);
				}
				if (snapshot != null) {
					// try to retrieve the info file from cache
					HashMap<String, String> info = loadHeadersFromInfoFile(
							params, snapshot);
					// Content type is propagated only once the ETag check accepts the entry.
					if (shouldLoadFromCache(params, info)) {

						String contentType = info.get(CONTENT_TYPE);
						if (StringUtils.isNotEmpty(contentType)) {
							params.addParameter(CONTENT_TYPE, contentType);
						}
						// A true use_etag serves the data without checking its age, because the
						// ETag has already matched; otherwise the data must pass the network,
						// image-age or Expires rules.
						Boolean useETag = (Boolean) params
								.getParameter("use_etag");
						if ((useETag != null && useETag)
								|| shouldLoadLocalData(params,
										getExpiresDate(info))) {

							Object cachedObject = getFromFileCache(params,
									snapshot);

							// ok the data could be loaded, so we return the data
							// if the data could not
							// be loaded, continue with a "normal" request

							if (cachedObject == null) {
								snapshot.close();
							} else {
								// CACHED replaces the 304 set in getFromFileCache, and the stored
								// header map becomes the response headers.
								CommunicationEvent response = new CommunicationEvent();
								response.setStatus(CommunicationEvent.CACHED);
								response.setResult(cachedObject);
								response.setResponseHeaders(info);

								result = new DownloadResult(params);
								result.setResultEvent(response);
								snapshot.close();
							}
						} else {
							snapshot.close();
						}

					} else {
						// Every branch closes the snapshot, because getFromFileCache closes only
						// the data stream.
						snapshot.close();
					}

				}
			}

		}
		return result;
	}

	/**
	 * False also when the external cache was never opened because external storage was missing or
	 * not allowed.
	 */
	public boolean isExternalCacheAvail() {
		if (externalCache != null && !externalCache.isClosed()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Called if low memory was detected. Needs to be called from activity or
	 * application
	 */
	@Override
	public void onLowMemory() {
	}

	/**
	 * Overwrites the entry's data file with the decoded bitmap re-encoded in the format given by
	 * the stored Content-Type. The method is synchronized on the instance, and the per-key lock is
	 * taken as well.
	 */
	public synchronized void writeBitmap(DownloadResult result, Bitmap bitmap) {
		if (bitmap != null && result != null) {
			DownloadParameters params = result.getParams();
			checkCache(params);
			DiskLruCache cache = getCache(result);
			if (cache != null) {
				try {

					// load headers from info file
					DiskLruCache.Snapshot snapshot;

					String uniqueIdentifier = params.getUniqueIdentifier();

					// The existing header map is read first, because it carries the Content-Type
					// written by writeResponseStream, and the snapshot is released before editing.
					snapshot = cache.get(uniqueIdentifier);
					HashMap<String, String> info = loadHeadersFromInfoFile(
							params, snapshot);
					if (snapshot != null) {

						snapshot.close();
					}

					ReentrantLock diskCacheEditLock = getLockForDiskCacheEdit(uniqueIdentifier);
					diskCacheEditLock.lock();
					try {

						// DiskLruCache.edit returns null when another editor is open for the key.
						// The IllegalStateException thrown below is not caught here, so it reaches
						// the caller after the finally block unlocks.
						DiskLruCache.Editor entryEditor = cache.edit(uniqueIdentifier);

						if (entryEditor == null) {

							DebugingUtils.e(getClass().getSimpleName(),
									"Argh no entry editor");

							throw new IllegalStateException("no entry editor");
						} else {

							// get an output stream for the data file of the entry
							String contenttype = info
									.get(CONTENT_TYPE);
							OutputStream outputStream = entryEditor
									.newOutputStream(DATA_FILE_INDEX);

							// jpg or jpeg gives JPEG and png gives PNG; any other type, including
							// a missing one, aborts the edit and leaves the stored entry as it
							// was.
							if ("image/jpg".equals(contenttype)
									|| "image/jpeg".equals(contenttype)) {
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										FULL_QUALITY, outputStream);

							} else if ("image/png".equals(contenttype)) {
								bitmap.compress(Bitmap.CompressFormat.PNG,
										FULL_QUALITY, outputStream);
							} else {
								// not supported
								IOUtils.closeQuietly(outputStream);
								entryEditor.abort();
								return;
							}
							// The fresh Date restarts the image age checked in
							// shouldLoadLocalData.
							info.put(DATE,
									format.format(new Date()));
							writeHeaders(info, entryEditor);
							result.getParams().addParameter(CONTENT_TYPE,
									contenttype);

							IOUtils.closeQuietly(outputStream);

							entryEditor.commit();

						}
					} catch (IOException e) {
						DebugingUtils.log(getClass().getSimpleName(),
								e.getMessage(), e);
					} finally {
						diskCacheEditLock.unlock();
					}

					// Flushing happens after the lock is released, so the DiskLruCache journal is
					// persisted outside the per-key section.
					cache.flush();

				} catch (IOException e) {
					DebugingUtils
							.log(getClass().getSimpleName(), "Can not save");
				}
			}
		}
	}

	/**
	 * Copies the whole stream into the data file and stores the response headers with a Date
	 * stamp. When no cache is open or no editor is available, the result status is set to
	 * CLIENT_ERROR instead.
	 */
	public synchronized void writeResponseStream(DownloadResult result,
			InputStream is) {

		DownloadParameters params = result.getParams();

		checkCache(params);

		DiskLruCache cache = getCache(result);
		if (cache == null) {

			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);

		} else {

			ReentrantLock diskCacheEditLock = getLockForDiskCacheEdit(params
					.getUniqueIdentifier());
			diskCacheEditLock.lock();

			try {
				DiskLruCache.Editor entryEditor = cache.edit(params.getUniqueIdentifier());

				if (entryEditor == null) {

					DebugingUtils.e(getClass().getSimpleName(),
							"Argh no entry editor " + params.getUniqueIdentifier());
					result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
					return;

				} else {

					OutputStream outputStream = entryEditor
							.newOutputStream(DATA_FILE_INDEX);
					// Cleanup in the finally block runs only when the copy threw. The exception
					// then propagates: an IOException reaches the outer catch, and the lock is
					// released either way.
					boolean written = false;
					try {
						StreamUtils.writeToStream(is, outputStream);
						written = true;
					} finally {
						if (!written) {
							IOUtils.closeQuietly(is);
							IOUtils.closeQuietly(outputStream);
							entryEditor.abort();
						}
					}

					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(outputStream);

					// Headers are taken from the live connection or response now. Content-Type is
					// copied into the params even when it is null.
					HashMap<String, String> headers = getHeaders(result);
					headers.put(DATE, format.format(new Date()));
					writeHeaders(headers, entryEditor);
					result.getParams().addParameter(CONTENT_TYPE,
							headers.get(CONTENT_TYPE));

					// An IllegalStateException from commit is logged, and the write stays
					// incomplete.
					try {
						entryEditor.commit();
						cache.flush();
					} catch (IllegalStateException e) {
						DebugingUtils.e(getClass().getSimpleName(),
								"Could not complete write", e);
					}

				}

			} catch (IOException e) {
				DebugingUtils.log(getClass().getSimpleName(), e.getMessage(), e);
			} finally {
				diskCacheEditLock.unlock();
			}
		}
	}

	/**
	 * Reopens each cache that is null or closed, so a cache closed by close() or not yet opened by
	 * the constructor's Task is usable again.
	 */
	private void checkCache(DownloadParameters params) {
		if (backingCache == null || backingCache.isClosed()) {
			createFileCache(params.getContext(), false);
		}
		if (externalCache == null || externalCache.isClosed()) {
			createFileCache(params.getContext(), true);
		}

	}

	private synchronized void createFileCache(Context context, boolean external) {
		DiskLruCache current = external ? externalCache : backingCache;
		if (current != null && !current.isClosed()) {
			return;
		}
		// The internal cache is always opened; the external one only when the constructor allowed
		// it.
		if (!external || shouldUseExternal) {
			File cacheDir = context.getCacheDir();
			if (cacheDir == null) {
				DebugingUtils.debug(getClass().getSimpleName(),
						"No cache dir? ",
						new IllegalStateException("No Cache dir found"));
			} else {
				String filecacheDir = cacheDir.getAbsolutePath()
						+ KW_FILECACHE_PATH;
				long size = cacheSize;
				if (external) {
					File externalCacheDir = context.getExternalCacheDir();
					// Without external storage no external cache is opened and the internal
					// cache serves instead.
					if (externalCacheDir != null) {
						filecacheDir = externalCacheDir.getAbsolutePath()
								+ KW_FILECACHE_PATH;
					} else {
						// Without external storage, externalCache stays null and getCache serves
						// requests from the internal cache.
						return;
					}
					size *= EXTERNAL_SIZE_MULTIPLICATOR;
				}

				File cache = new File(filecacheDir);

				if (!cache.exists()) {
					cache.mkdirs();
				}
				int appVersion;

				try {
					// DiskLruCache discards its contents when the app version differs from the one
					// in its journal, so an app update starts with an empty cache.
					appVersion = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e1) {

					appVersion = 0;
					DebugingUtils.debug(getClass().getSimpleName(),
							"Could not get App Version", e1);
				}

				try {
					if (external) {
						// The value count of 2 must match DATA_FILE_INDEX and INFO_FILE_INDEX.
						externalCache = DiskLruCache.open(cache, appVersion,
								2, size);
					} else {
						backingCache = DiskLruCache.open(cache, appVersion, 2,
								size);
					}

				} catch (IOException e) {
					DebugingUtils.e(getClass().getSimpleName(),
							COULD_NOT_CREATE_FILE_CACHE, e);

				} catch (IllegalArgumentException e) {
					DebugingUtils.e(getClass().getSimpleName(),
							COULD_NOT_CREATE_FILE_CACHE, e);

				}
			}

		}

	}

	/**
	 * The external cache is used only when the "external" parameter is Boolean true and
	 * externalCache has been created; otherwise backingCache is used, which may still be null.
	 */
	private DiskLruCache getCache(DownloadParameters params) {
		boolean external = false;
		// use external cache for caching?
		Object externalParam = params.getParameter(EXTERNAL);
		if (externalParam != null) {
			external = (Boolean) externalParam;
		}

		DiskLruCache cache;

		if (external && externalCache != null) {
			cache = externalCache;
		} else {
			cache = backingCache;
		}

		return cache;

	}

	private DiskLruCache getCache(DownloadResult result) {
		DownloadParameters params = result.getParams();
		return getCache(params);
	}

	/**
	 * Returns null when Expires is missing or unparsable, and shouldLoadLocalData then refuses the
	 * data while online.
	 */
	private Date getExpiresDate(HashMap<String, String> info) {
		Date date = null;
		if (info != null) {
			String expires = info.get(EXPIRES);
			if (!StringUtils.isEmpty(expires)) {
				try {
					synchronized (format) {
						// format is not thread safe
						date = format.parse(expires);
					}

				} catch (ParseException e) {

					DebugingUtils.debug(getClass().getSimpleName(),
							COULD_NOT_PARSE_DATE, e);
				}
			}
		}
		return date;
	}

	/**
	 * Creates one lock per key lazily under the map's monitor, so two threads asking for the same
	 * key receive the same lock instance.
	 */
	private ReentrantLock getLockForDiskCacheEdit(String keyValue) {
		synchronized (mDiskCacheEditLocks) {
			ReentrantLock diskCacheEditLock = mDiskCacheEditLocks.get(keyValue);
			if (diskCacheEditLock == null) {
				diskCacheEditLock = new ReentrantLock();
				mDiskCacheEditLocks.put(keyValue, diskCacheEditLock);
			}
			return diskCacheEditLock;
		}
	}

	/**
	 * Trys to load the info file for the data saved for the given
	 * DownloadParameters if the instance was created in a prior session the map
	 * contains the etag and last-modified value
	 * 
	 * @param params
	 * @param snapshot
	 * @return a map with all header values stored in the info file
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, String> loadHeadersFromInfoFile(
			DownloadParameters params, DiskLruCache.Snapshot snapshot) {

		// A null snapshot or a missing info file gives an empty map, which shouldLoadFromCache
		// accepts.
		InputStream is = null;
		if (snapshot != null) {
			is = snapshot.getInputStream(INFO_FILE_INDEX);
		} else {
			DebugingUtils.e(getClass().getSimpleName(), "Snapshot is null");
		}
		HashMap<String, String> info;
		if (is == null) {
			info = new HashMap<String, String>();
		} else {
			ObjectInputStream input = null;
			info = new HashMap<String, String>();
			try {
				// Only HashMap and String may be deserialized. Any other class or a proxy fails
				// with InvalidClassException, an IOException that is logged, and info stays an
				// empty map.
				input = new ObjectInputStream(is) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!HashMap.class.getName().equals(name)
								&& !String.class.getName().equals(name)) {
							throw new InvalidClassException(name,
									"Unexpected class in info file");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException(
								"Unexpected proxy class in info file");
					}
				};
				info = (HashMap<String, String>) input.readObject();
			} catch (StreamCorruptedException e) {
				DebugingUtils.debug(getClass().getSimpleName(),
						"Stream Corrupted", e);
			} catch (IOException e) {

				DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, e);
			} catch (ClassNotFoundException e) {
				DebugingUtils.debug(getClass().getSimpleName(),
						"Class not found", e);
			} finally {
				IOUtils.closeQuietly(input);
			}

			// For example, a stored Etag value of abc becomes the request header If-None-Match:
			// abc. These headers are added only when the params already carry a header map.
			String etag = info.get(ETAG);

			HashMap<String, String> headerFields = params.getHeaders();
			if (headerFields != null) {
				if (StringUtils.isNotEmpty(etag)) {
					headerFields.put("If-None-Match", etag);
				}
				String lastModified = info.get(LAST_MODIFIED);
				if (StringUtils.isNotEmpty(lastModified)) {
					headerFields.put("If-Modified-Since", lastModified);
				}
			}
			// The stored write time becomes the DATE parameter that shouldLoadLocalData reads, so
			// this must run before that check.
			String dateval = info.get(DATE);
			if (StringUtils.isNotEmpty(dateval)) {
				synchronized (format) {
					// format is not thread safe
					try {
						params.addParameter(DATE, format.parse(dateval));
					} catch (ParseException e) {
						DebugingUtils.debug(getClass().getSimpleName(),
								"Could not parse date", e);
					}
				}
			}
		}

		return info;
	}

	/**
	 * Either cache may be null or closed here, because these accessors do not call checkCache.
	 */
	protected DiskLruCache getBackingCache() {
		return backingCache;
	}

	protected DiskLruCache getExternalCache() {
		return externalCache;
	}

	/**
	 * Does not call checkCache first, so it relies on the cache chosen by getCache already being
	 * open.
	 */
	public void remove(DownloadParameters params) {
		DiskLruCache cache = getCache(params);
		try {
			cache.remove(params.getUniqueIdentifier());
		} catch (IOException e) {
			DebugingUtils.e(getClass().getSimpleName(),
					"Could not remove entry", e);
		}
	}

	/**
	 * Returns false only when the use_etag parameter is present, ETagHelper.getETag gives a
	 * non-empty value and that value differs from the stored ETag. For example, stored v1 against
	 * current v2 gives false, and getFromCache skips the cache.
	 */
	private boolean shouldLoadFromCache(DownloadParameters params,
			HashMap<String, String> info) {
		boolean shouldLoadFromCache = true;

		if (info == null || info.isEmpty() || info.get(ETAG) == null) {
			shouldLoadFromCache = true;
		} else {
			Object useETag = params.getParameter("use_etag");

			if (useETag != null) {
				String etag = ETagHelper.getETag(params, null);
				if (!StringUtils.isEmpty(etag)) {
					String cachedETag = info.get(ETAG);
					shouldLoadFromCache = etag.equals(cachedETag);
					DebugingUtils
							.d(getClass().getSimpleName(),
									"should load from cache => "
											+ shouldLoadFromCache);
				} else {
					shouldLoadFromCache = true;
				}
			} else {
				shouldLoadFromCache = true;
			}

		}
		return shouldLoadFromCache;
	}

	/**
	 * Synchronized on the class. An IOException is only logged, so the caller still commits the
	 * entry.
	 */
	private static synchronized void writeHeaders(
			HashMap<String, String> header, DiskLruCache.Editor entryEditor) {
		ObjectOutputStream output = null;
		try {
			OutputStream infoStream = entryEditor.newOutputStream(INFO_FILE_INDEX);
			output = new ObjectOutputStream(infoStream);
			output.writeObject(header);
			output.flush();
		} catch (IOException e1) {
			DebugingUtils.debug(FileCache.class.getSimpleName(),
					"IOException", e1);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}

	/**
	 * check if page should be loaded from network or from local storage
	 * 
	 * @param params
	 * @param date
	 *            the expiration date of the cached data
	 * @return
	 */
	private static boolean shouldLoadLocalData(DownloadParameters params,
			Date date) {
		// Without a data connection, any stored data is served.
		boolean shouldLoadLocalData = true;

		if (NetworkStatus.hasDataConnection(params.getContext())) {
			Object isImage = params
					.getParameter("is image");
			// For an image, the data is loaded from cache when the stored DATE plus 30 days is
			// still in the future. For example, an image stored 40 days ago gives a limit 10 days
			// in the past, so it is reloaded. An image without a DATE parameter stays local.
			if (isImage != null && (Boolean) isImage) {
				Object fetchDate = params.getParameter(DATE);
				if (fetchDate != null) {
					Date fetchedDate = (Date) fetchDate;
					Calendar cal = Calendar.getInstance();
					cal.setTime(fetchedDate);
					// add delay so images should be reloaded every n days
					cal.add(Calendar.DAY_OF_YEAR, IMAGE_RELOAD_DELAY_IN_DAYS);
					Calendar now = Calendar.getInstance();
					// if the image was not reloaded for 30 days, we force a
					// reload
					shouldLoadLocalData = cal.after(now);

				}
			} else {
				// Non-image data must carry an Expires date strictly after now to be served while
				// online.
				if (date == null) {
					// if there is no information about the expiration date
					// of the data, we do not trust the data
					shouldLoadLocalData = false;
				} else {
					if (!date.after(new Date())) {
						// data expired, so it has to be loaded from network
						shouldLoadLocalData = false;
					}
				}
			}
		}
		return shouldLoadLocalData;
	}
}
