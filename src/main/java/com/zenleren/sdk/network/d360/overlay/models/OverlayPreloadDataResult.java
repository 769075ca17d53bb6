package com.zenleren.sdk.network.d360.overlay.models;

/**
 * Result of preloading an overlay: the loaded data, or an error message when loading failed.
 */
public class OverlayPreloadDataResult {

    private String mData;
    private String mErrorMessage;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

}
