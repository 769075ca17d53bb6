/*
 * Command that puts a clickable button into the activity's right navigation slot, based on the
 * URI's "title" and "url" query parameters. execute asks createRightIconView for a view; only when
 * one comes back is it installed and made visible. Clicking the button starts LottoSubactivity
 * with the given url in its extras.
 */
package de.brareza.app.uri.commands;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.views.BasketView;

public class SetRightNavigationButton extends UriSchemeCommand {

    public static final String TAG = SetRightNavigationButton.class.getSimpleName();

    private static final String QUERY_KEY_TITLE = "title";
    private static final String QUERY_KEY_URL = "url";

    public SetRightNavigationButton(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        AppLog.d(TAG, "execute SetRightNavigationButton command");
        String title = uri.getQueryParameter(QUERY_KEY_TITLE);
        String url = uri.getQueryParameter(QUERY_KEY_URL);
        View rightButton = createRightIconView(title, url);
        // Any title other than "basket" yields no view, so the current right item is left
        // untouched rather than cleared.
        if (rightButton != null) {
            this.lottoActivity.setRightMenuItemView(rightButton);
            this.lottoActivity.setRightMenuItemViewVisibility(true);
        }
    }

    private View createRightIconView(String title, final String urlString) {
        View rightButton = null;
        // Constant-first equals keeps a missing title (null) from throwing and simply gives no
        // button.
        if ("basket".equals(title)) {
            rightButton = BasketView.instance(this.lottoActivity);
        }

        if (rightButton != null) {
            // urlString is captured as final so the listener can read it when clicked, which may
            // be long after execute has returned.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLog.d("SetRightNavigationButton", "Creating onClickListener for url: " + urlString);
                    Intent intent = new Intent(lottoActivity, LottoSubactivity.class);
                    Bundle extras = new Bundle();
                    // The url is parsed and turned back into a string under the key "url.extra",
                    // which the subactivity is expected to read.
                    extras.putString("url.extra", Uri.parse(urlString).toString());
                    intent.putExtras(extras);
                    lottoActivity.startActivity(intent);
                }
            });
        }
        return rightButton;
    }
}
