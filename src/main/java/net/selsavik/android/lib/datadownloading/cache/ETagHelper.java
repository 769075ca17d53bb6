/*
 * Sends a request built from DownloadParameters and returns the value of the response's first ETag
 * header, or null. getETag uses the caller's AndroidHttpClient or makes a new one, follows
 * redirects, and picks either the request the parameters already hold or a multipart POST built
 * from them. The client is closed right after the request runs, whoever supplied it. Protocol, I/O
 * and illegal-state errors are logged and also result in null.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.net.http.AndroidHttpClient;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.AbortDownloadListener;
import net.selsavik.android.lib.datadownloading.DownloadParameters;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;

public class ETagHelper {

	private static AndroidHttpClient createHttpClient(DownloadParameters downloadParams){
		AndroidHttpClient client = AndroidHttpClient.newInstance("Not set yet", downloadParams.getContext());
		// This sets a JVM-wide system property, so keep-alive is turned off for the whole process,
		// not only for this client.
		System.setProperty("http.keepAlive", "false");
		return client;
	}
	
	private static HttpUriRequest generateMultiPart(DownloadParameters downloadParameters, final AndroidHttpClient inClient){
		HttpPost post = new HttpPost(downloadParameters.getUrl());
		// The abort listener handed to the entity aborts the POST, then shuts down and closes the
		// client it was given.
		HttpEntity entity = downloadParameters.createPostEntity(new AbortDownloadListener() {
			
			@Override
			public void abortDownload(HttpUriRequest request) {
				if(inClient != null){
					request.abort();
					inClient.getConnectionManager().shutdown();
					inClient.close();
				}
			}
		}, post);
		post.setEntity(entity);
		return post;
	}
	
	/**
	 * checks the etag header of the response associated with the passed params.
	 * @param downloadParams the request parameters
	 * @param client the client used to create the response
	 */
	public static String getETag(DownloadParameters downloadParams, AndroidHttpClient client){
		String eTag = null;
		if(client == null){
			client = createHttpClient(downloadParams);
		}
		HttpClientParams.setRedirecting(client.getParams(), true);
		Map<String, Object> multipartFormData = downloadParams.getMultiPartFormData();
		HttpUriRequest request;
		if(multipartFormData == null){
			request = downloadParams.getRequest();
		}
		else{
			// A multipart map takes precedence over any request the parameters already hold.
			request = generateMultiPart(downloadParams, client);
		}

		try {
			HttpResponse response = client.execute(request);
			if(client != null){
				// Closing here means a client passed in by the caller cannot be reused after this
				// call.
				client.close();
			}
			Header etagHeader = response.getFirstHeader("ETag");
			if(etagHeader != null){
				eTag = etagHeader.getValue();
			}
		} catch (ClientProtocolException e) {
			DebugingUtils.e(ETagHelper.class.getSimpleName(), e.getMessage(),e);
		} catch (IOException e) {
			DebugingUtils.e(ETagHelper.class.getSimpleName(), e.getMessage(),e);
		} 
		catch(IllegalStateException e){
			DebugingUtils.e(ETagHelper.class.getSimpleName(), e.getMessage(),e);
		}
		
		return eTag;
	}
}
