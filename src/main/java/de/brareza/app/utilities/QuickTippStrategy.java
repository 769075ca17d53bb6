/*
 * Holds the quick-tip hooks a HomeScreenFragment calls: every method leaves the given views and
 * layouts unchanged, and each view switcher getter returns null.
 */
package de.brareza.app.utilities;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import de.brareza.app.fragments.HomeScreenFragment;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;

public class QuickTippStrategy {

    public QuickTippStrategy(HomeScreenFragment homeScreenFragment) {
    }

    public void handleQuickTippsForNoNetwork() {
    }

    public void initQuicktipps(RelativeLayout layout, QuickTippParamsBuilder.ProductPrefix prefix) {
    }

    public void initViewSwitcher(RelativeLayout layout, QuickTippParamsBuilder.ProductPrefix prefix) {
    }

    public void handleQuickTippHideButtonListener(ViewSwitcher viewSwitcher, int id) {
    }

    public void setOnClickListenerLottoQuickTipp(View view) {
    }

    public void setOnClickListenerLottoSmallQuickTipp(View view) {
    }

    public void setOnClickListenerEuroJackQuickTipp(View view) {
    }

    public void setOnClickListenerGluecksspiraleQuickTipp(View view) {
    }

    /**
     * Null is the only value returned, so callers must check it before using the switcher.
     */
    @Nullable
    public ViewSwitcher getLottoQuicktippViewSwitcher() {
        return null;
    }

    @Nullable
    public ViewSwitcher getLottoSmallQuicktippViewSwitcher() {
        return null;
    }

    @Nullable
    public ViewSwitcher getEuroJackpotQuicktippViewSwitcher() {
        return null;
    }
}
