/*
 * Writes a draw's cut-off date, formatted by TextUtils, into the cutOffTimeValue text view of a
 * game layout. The constructor and the bar, color, button and scroll-behavior methods change
 * nothing. getBarHeight reports 0 and getPriceTextView returns null, so callers must cope with no
 * price view.
 */
package de.brareza.app.utilities;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.fragments.GameWrapperFragment;
import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.NextDraw;
import de.brareza.app.models.games.Product;

public class PriceBarManager {
    public PriceBarManager(View mainLayoutView) {
    }

    public int getBarHeight() {
        return 0;
    }

    public void setPriceLabelColor(int color) {
    }

    public void hideBar() {
    }

    public void showBar() {
    }

    public void wireUpSendButton(View.OnClickListener onClickListener) {
    }

    public void bottomHitBehaviorOnRestored() {
    }

    public void bottomHitBehavioronThresholdReached() {
    }

    /**
     * Null is the only value returned, as the annotation tells callers.
     */
    @Nullable
    public TextView getPriceTextView() {
        return null;
    }

    /**
     * Sets the text only when caller, game, drawInfo and rightContent are all non-null and the
     * layout contains cutOffTimeValue; otherwise nothing happens.
     */
    public void setCutOffTime(GameWrapperFragment caller, boolean isTwoPane, View rightContent, Product game,
                              NextDraw drawInfo) {
        if (caller != null && game != null && drawInfo != null && rightContent != null) {
            TextView cutOffTimeTextView = (TextView) rightContent.findViewById(R.id.cutOffTimeValue);

            if (cutOffTimeTextView != null) {
                cutOffTimeTextView.setText(TextUtils.getForrmattedDateString(drawInfo.getCutOffDate()));
            }
        }
    }

    /**
     * Does the same as the NextDraw overload, taking the cut-off date from a DrawInfo.
     */
    public void setCutOffTime(GameWrapperFragment caller, boolean isTwoPane, View rightContent, Product game,
            DrawInfo drawInfo) {
        if (caller != null && game != null && drawInfo != null && rightContent != null) {
            TextView cutOffTimeTextView = (TextView) rightContent.findViewById(R.id.cutOffTimeValue);
            if (cutOffTimeTextView != null) {
                cutOffTimeTextView.setText(TextUtils.getForrmattedDateString(drawInfo.getCutOffDate()));
            }
        }
    }


}
