/*
 * Shows the URI's badge parameter as a number on the basket view held as the activity's right menu
 * item.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.views.BasketView;

public class SetBasketBadge extends UriSchemeCommand {
    private static final String QUERY_KEY_BADGE = "badge";
    private static final String TAG = SetBasketBadge.class.getSimpleName();

    public SetBasketBadge(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        String badge = uri.getQueryParameter(QUERY_KEY_BADGE);
        AppLog.d(TAG, "Basket badge has value: " + badge);
        // If the right menu view is not a BasketView, or the badge is not an integer, the
        // exception is caught and the badge stays as it was. A missing badge makes parseInt throw
        // NumberFormatException, which is caught the same way.
        try {
            BasketView view = (BasketView) lottoActivity.getRightMenuItemView();
            // the lite build has no basket view
            if (view != null) {
                view.setValue(Integer.parseInt(badge));
            }
        } catch (ClassCastException | NumberFormatException ignore) {

        }
    }
}
