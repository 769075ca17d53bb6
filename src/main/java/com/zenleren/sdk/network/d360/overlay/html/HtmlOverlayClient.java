package com.zenleren.sdk.network.d360.overlay.html;

import android.content.Context;

import com.zenleren.sdk.network.d360.http.HttpExecutor;
import com.zenleren.sdk.network.d360.http.Request;
import com.zenleren.sdk.network.d360.http.Response;
import com.zenleren.sdk.network.d360.overlay.OverlayDefinitionLoader;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.network.d360.overlay.models.OverlayDefinitionHtml;
import com.zenleren.sdk.network.d360.overlay.models.OverlayPreloadDataResult;

/**
 * Fetches an HTML overlay's page so it can be stored and shown later; every outcome, success or
 * failure, is returned inside one OverlayPreloadDataResult.
 */
public class HtmlOverlayClient implements OverlayDefinitionLoader {

    private final String TAG = "HtmlOverlayClient";

    private Context mContext;

    public HtmlOverlayClient(Context context) {
        this.mContext = context;
    }

    /**
     * Download data from the Url from the definition of the overlay and loads the data into the OverlayPreloadDataResult object.
     *
     * @param overlay The object {@link com.zenleren.sdk.network.d360.overlay.models.Overlay}
     * @return The object {@link com.zenleren.sdk.network.d360.overlay.models.OverlayPreloadDataResult} which holds the result of the call.
     */
    @Override
    public OverlayPreloadDataResult preloadOverlay(Overlay overlay) {

        // The result starts empty; exactly one of data or error message is set below before it is
        // returned.
        OverlayPreloadDataResult result = new OverlayPreloadDataResult();
        // The cast assumes the overlay carries an HTML definition; any other definition type
        // throws ClassCastException here.
        OverlayDefinitionHtml definition = (OverlayDefinitionHtml) overlay.getDefinition();
        if (definition != null) {
            // Build the Request
            Request request = new Request();
            request.setMethod("GET");
            request.setUrl(definition.getUrl());

            HttpExecutor httpExecutor = new HttpExecutor(mContext);
            Response response = httpExecutor.execute(request);

            if (response != null) {
                int responseCode = response.getStatusCode();
                // Both bounds are inclusive, so codes 200 through 300 are treated as success.
                if (200 <= responseCode && 300 >= responseCode) {
                    // Response OK
                    // Read the Data
                    String data = new String(response.getContent());

                    result.setData(data);
                } else {
                    // Response NOT OK
                    result.setErrorMessage("The Request has failed. Response code: " + responseCode);
                }

            } else {
                result.setErrorMessage("The Http response is null");
            }
        } else {
            result.setErrorMessage("The Overlay doesn't have a definition.");
        }

        return result;
    }
}
