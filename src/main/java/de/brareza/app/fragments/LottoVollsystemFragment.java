/*
 * Shows the Lotto Vollsystem ticket form and keeps its price display current. A CursorLoader with
 * id 769 fetches a price model, which is parsed into a LottoVollSystemPriceModel and wrapped in a
 * LottoVollSystemCalculator. Without that calculator, calculatePrice skips the update.
 * refreshSystemsForPrice converts the labels of the three board system buttons into VollSystem
 * values, writes them into the shared model, and then recomputes the price shown in German
 * currency format.
 */
package de.brareza.app.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.models.games.prices.LottoVollSystemPriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.utilities.price.LottoVollSystemCalculator;
import de.brareza.app.utilities.price.LottoVollSystemModel;

import java.text.NumberFormat;
import java.util.Locale;

public class LottoVollsystemFragment extends SystemGameWrapperFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = LottoVollsystemFragment.class.getSimpleName();
    /**
     * Stays null until a load with id 769 yields a price model that parses; calculatePrice tests
     * it before pricing.
     */
    private LottoVollSystemCalculator calculator;

    public LottoVollsystemFragment() {
        super(R.layout.lotto_vollsystem_form_ticket, R.string.game_name_vollsystem, 2);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The superclass is asked first for every id. Id 769 is served here only when it returns
        // null; other unknown ids give null.
        Loader<Cursor> loader = super.onCreateLoader(id, args);
        // no superclass loaders
        if (loader == null) {
            switch (id) {
                case 769:
                    loader = new CursorLoader(this.getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/29"), null, null, null, null);
                    break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The superclass must finish with the cursor before this method returns, because every id
        // except 769 has its cursor closed in the default branch.
        super.onLoadFinished(loader, cursor);
        switch (loader.getId()) {
            case 769:
                LottoVollSystemPriceModel pm = LottoVollSystemPriceModel.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_VOLL_SYSTEM);
                cursor.close();
                // A null parse result leaves the previous calculator in place and skips
                // recalculation.
                if (pm != null) {
                    this.calculator = new LottoVollSystemCalculator(pm);
                    this.calculatePrice();
                }
                break;
            default:
                cursor.close();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LOTTO_FULL_SYSTEM);
    }

    @Override
    protected QuickTippParamsBuilder.ProductPrefix getProductUrlPrefix() {
        return QuickTippParamsBuilder.ProductPrefix.VOLLSYSTEM;
    }

    @Override
    void calculatePrice() {
        View pricebox = this.getView();
        if (this.calculator != null) {
            // MI is stored in the model as the default draw, so later calls and other readers of
            // the model see it too.
            if (this.model.getZiehung() == null) {
                L.d("Setting Default Ziehung: 'MI' for price calculator.");
                this.model.setZiehung(LottoModel.Ziehung.MI);
            }
            Double price = this.calculator.calculate(this.model);
            // For example, a price of 7.0 is formatted as 7,00 €.
            NumberFormat germanFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            // Calculation happens regardless; only the text update needs the view and a text view
            // from the price bar manager.
            if (pricebox != null) {
                TextView priceText = this.getPriceBarManager().getPriceTextView();
                if (priceText != null) {
                    priceText.setText(germanFormat.format(price));
                }
            }
        } else {
            L.e("Null calculator... Not provided pricemodel from web ?");
        }
    }

    @Override
    void refreshSystemsForPrice() {
        // Requires an attached view with board_wrapper_1 to board_wrapper_3, each containing a
        // system_choose_button.
        LinearLayout systemWrapper1 = (LinearLayout) getView().findViewById(R.id.board_wrapper_1);
        final Button modifyWrapper1 = (Button) systemWrapper1.findViewById(R.id.system_choose_button);

        LinearLayout systemWrapper2 = (LinearLayout) getView().findViewById(R.id.board_wrapper_2);
        final Button modifyWrapper2 = (Button) systemWrapper2.findViewById(R.id.system_choose_button);

        LinearLayout systemWrapper3 = (LinearLayout) getView().findViewById(R.id.board_wrapper_3);
        final Button modifyWrapper3 = (Button) systemWrapper3.findViewById(R.id.system_choose_button);

        ((LottoVollSystemModel) this.model).setSystemOne(setSystem(modifyWrapper1.getText()));
        ((LottoVollSystemModel) this.model).setSystemTwo(setSystem(modifyWrapper2.getText()));
        ((LottoVollSystemModel) this.model).setSystemThree(setSystem(modifyWrapper3.getText()));

        // Called after all three setters, so the price reflects the complete selection.
        this.calculatePrice();
    }

    /**
     * Scans VollSystem constants in declaration order and returns the first whose key is a
     * substring of the label. A null or empty label yields NONE; if two keys match, the
     * earlier-declared constant wins.
     */
    private LottoVollSystemModel.VollSystem setSystem(CharSequence currentSystemLabel) {
        LottoVollSystemModel.VollSystem system = LottoVollSystemModel.VollSystem.NONE;
        if (currentSystemLabel != null) {
            String labelFromButton = currentSystemLabel.toString();
            for (LottoVollSystemModel.VollSystem s : LottoVollSystemModel.VollSystem.values()) {
                if (!labelFromButton.isEmpty() && labelFromButton.contains(s.getKey())) {
                    system = s;
                    break;
                }
            }
        }
        return system;
    }
}
