package net.selsavik.android.lib.datadownloading.utils;

import android.net.UrlQuerySanitizer;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

	public static final String HTTP_PREFIX = "http://";
	public static final String HTTPS_PREFIX = "https://";
	
	/**
	 * Only logs; the IllegalArgumentException is created for the log entry and not thrown.
	 */
	public static void checkBaseUrl(String newUrl) {
		if (StringUtils.isEmpty(newUrl)) {
			DebugingUtils.debug(UrlUtils.class.getSimpleName(), "Illegal Argument", new IllegalArgumentException("Adding an empty base url is not very useful"));
		}
		if (!newUrl.contains(HTTP_PREFIX) && 
				!newUrl.contains(HTTPS_PREFIX)) {
			DebugingUtils.log(UrlUtils.class.getSimpleName(), "Adding a base URL without http or https may lead to errors later on.");
		}
	}
	
	
	public static String generateUrl(String url, String adresse) {
		return generateUrl(url, adresse, null);
	}
	
	public static String generateUrl(String baseAddress, String address,
			Map<String, String> parameter) {
		String ret = null;
		if (address == null) {
			ret = null;
		} else if (address.contains(HTTP_PREFIX)
				|| address.contains(HTTPS_PREFIX)) {
			ret = appendParameters(parameter, address);
		} else if (StringUtils.isEmpty(address)) {
			ret = appendParameters(parameter, baseAddress);
		} else {
			ret = address;
			if (StringUtils.isNotEmpty(baseAddress)) {
				if (baseAddress.endsWith("/") && address.startsWith("/")) {
					baseAddress = baseAddress.substring(0,
							baseAddress.length() - 1);
				}
				if (!baseAddress.endsWith("/") && !address.startsWith("/")) {
					address = baseAddress + "/" + address;
				} else {
					address = baseAddress + address;
				}
			}
			ret = appendParameters(parameter, address);
		}
		return ret;
	}
	
	/**
	 * The identifier is prefixed unless the address already contains it anywhere. For example,
	 * identifier "v1/" with address "items" becomes "v1/items" before joining with the base. A
	 * null address becomes "", so only the identifier is appended, and a null base gives null.
	 */
	public static String generateUrl(String baseAddress, String apiIdentifier, String address,
			Map<String, String> parameter) {
		String ret = null;
		if (address == null) {
			address = "";
		}
		if (apiIdentifier == null || 
				address.contains(HTTP_PREFIX)
				|| address.contains(HTTPS_PREFIX)) {
			ret = generateUrl(baseAddress, address, parameter);
		} else {
			if (baseAddress == null) {
				ret = null;
			} else {
				String tempAddress = address;
				if (!tempAddress.contains(apiIdentifier)) {
					tempAddress = apiIdentifier+address;
				} 
				ret = generateUrl(baseAddress,tempAddress,parameter);
			}
		} 
		return ret;
	}

	
	/**
	 * Appends the given parameters (if they are not already contained by the
	 * link) to the URL and sanitizes the result.
	 * 
	 * @param params
	 *            Parameters to be added to the Link.
	 * @param tempUrl
	 *            The URL of the Link. 
	 * @return the URL with the appended parameters
	 */
	private static String appendParameters(
			Map<String, String> params, String tempUrl) {
		// With null or empty parameters the URL is returned exactly as given, without sanitizing.
		if (params != null && !params.isEmpty()) {
			StringBuilder addr = new StringBuilder(tempUrl);
			// '&' continues an existing query; otherwise '?' starts one.
			if (tempUrl.contains("?")) {
				addr.append('&');
			} else {
				addr.append('?');
			}
			Set<String> keySet = params.keySet();
			String name;
			String value;
			for (String nameIterator : keySet) {
				name = nameIterator;
				value = params.get(name);
					// Pairs with an empty name or value are skipped, as are names the URL's query
					// already holds.
					if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(value) 
							&& !tempUrl.contains("?" + name + "=") && !tempUrl.contains("&" + name + "=")) {
						addr.append(name);
						addr.append('=');
						try {
							// Only values are UTF-8 URL-encoded; names are appended raw. Pairs
							// follow the map's key iteration order.
							addr.append(URLEncoder.encode(value,
								"utf-8"));
						} catch (UnsupportedEncodingException e) {
							DebugingUtils.log(UrlUtils.class.getSimpleName(), "Could not encode "+value, e);
						}
						addr.append('&');
					}
			}
			String returnUrl = addr.substring(0, addr.length() - 1);
			
			UrlQuerySanitizer.ValueSanitizer urlLegal = UrlQuerySanitizer.getUrlLegal();
			tempUrl = urlLegal.sanitize(returnUrl);
		}
		return tempUrl;
	}
}
