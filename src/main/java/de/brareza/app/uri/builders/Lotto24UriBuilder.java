/*
 * Wraps Uri.Builder for app URIs: the no-argument constructor sets the app scheme, the string
 * constructor continues from a parsed URI, an action becomes the authority and query parameters
 * are appended, with chained calls.
 */
package de.brareza.app.uri.builders;

import android.net.Uri;

import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.log.AppLog;

public class Lotto24UriBuilder {

    private static final String TAG = Lotto24UriBuilder.class.getSimpleName();

    private Uri.Builder builder = null;

    public Lotto24UriBuilder() {
        builder = new Uri.Builder();
        builder.scheme("de.brareza.app");
    }

    public Lotto24UriBuilder(String uri) {
        // Keeps the parsed scheme, authority, path and query; later parameters are appended to
        // existing ones.
        builder = Uri.parse(uri).buildUpon();
    }

    public Lotto24UriBuilder addQueryParameter(String key, String value) {
        builder.appendQueryParameter(key, value);

        return this;
    }

    public Uri build()
    {
        Uri uri = builder.build();
        AppLog.d(TAG, "Created uri: " + uri);
        return uri;
    }

    @Override
    public String toString()
    {
        return builder.toString();
    }

    public Lotto24UriBuilder setAction(Lotto24UriAction action)
    {
        // Replaces any authority taken from a parsed string.
        builder.authority(action.getName());

        return this;
    }
}
