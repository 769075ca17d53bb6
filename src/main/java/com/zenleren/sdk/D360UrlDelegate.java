/*
 * Callback registered with UrlController through D360UrlService.setUrlDelegate.
 */
package com.zenleren.sdk;

public interface D360UrlDelegate {

    boolean sdkShouldOpenUrl(String url);
}
