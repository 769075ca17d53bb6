/*
 * Base for every URI-driven command: it holds the triggering URI, the activity to act on and
 * optional extras, and subclasses do their work in execute.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;

public abstract class UriSchemeCommand {

    protected final Uri uri;
    protected Bundle extras;
    protected LottoActivity lottoActivity;

    protected UriSchemeCommand(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        this.uri = uri;
        this.extras = extras;
        this.lottoActivity = lottoActivity;
    }

    public abstract void execute();
}
