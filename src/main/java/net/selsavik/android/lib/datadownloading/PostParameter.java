/*
 * Fixes DownloadParameters to POST: the constructor sets both method fields and the overridden
 * getters always return "POST". setParams keeps a string copy of the given map in postParams, and
 * getUniqueIdentifier merges that copy with the multipart form data into a query on the base
 * identifier before hashing, so calls with different bodies to one url get different identifiers.
 */
package net.selsavik.android.lib.datadownloading;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.selsavik.android.lib.datadownloading.utils.UrlUtils;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

/**
 * Download parameters for HTTP POST requests.
 */
@SuppressWarnings("rawtypes")
public class PostParameter extends DownloadParameters {

    private HashMap<String/* key */, String/* value */> postParams;

    public PostParameter() {
        httpMethod = "POST";
        httpMethodName = "POST";
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public String getHttpMethodName() {
        return "POST";
    }

    public HashMap<String, String> getPostParams() {
        return postParams;
    }

    /**
     * setParams and setMultipartFormData must both have run first, as createPostParams does;
     * multipart values overwrite postParams entries with the same key.
     */
    @Override
    public String getUniqueIdentifier() {
        HashMap<String, String> uniqueParams = new HashMap<String, String>(postParams);
        Map<String, Object> multiPartFormData = getMultiPartFormData();
        Set<String> keySet = multiPartFormData.keySet();
        for (String key : keySet) {
            uniqueParams.put(key, multiPartFormData.get(key).toString());
        }
        return FilenameUtils.getUniqueUrlIdentifier(UrlUtils.generateUrl(super.getUniqueIdentifier(), "", uniqueParams));
    }

    /*
     * Converts map to HashMap<String,String>, skipping null values
     */
    @Override
    public void setParams(Map params) {
        // An empty map rather than null lets getUniqueIdentifier copy postParams.
        if (params == null) {
            this.postParams = new HashMap<String, String>();
        } else {
            HashMap<String, String> tempHash = new HashMap<String, String>();
            Set<String> keySet = params.keySet();

            for (String key : keySet) {
                Object object = params.get(key);
                // Null values are dropped; any other value is stored as its toString().
                if (object != null) {
                    tempHash.put(key, object.toString());
                }
            }
            this.postParams = tempHash;
        }
    }
}
