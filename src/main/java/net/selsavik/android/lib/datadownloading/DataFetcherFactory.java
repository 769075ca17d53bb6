/*
 * Single-method contract for handing out a ready-to-use DataFetcher.
 */
package net.selsavik.android.lib.datadownloading;

public interface DataFetcherFactory {

    DataFetcher createFetcher();

}
