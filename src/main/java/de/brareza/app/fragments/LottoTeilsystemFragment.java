/*
 * Shows the Lotto Teilsystem ticket form and keeps its price display current. A CursorLoader with
 * id 771 fetches a price model, which is parsed into a LottoTeilSystemPriceModel and wrapped in a
 * LottoTeilSystemCalculator. Until that load succeeds, calculatePrice skips the update.
 * refreshSystemsForPrice reads the labels of the three board system buttons, stores the matching
 * TeilSystem values in the shared model, and then recomputes the price in German currency format.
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
import de.brareza.app.models.games.prices.LottoTeilSystemPriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.utilities.price.LottoTeilSystemCalculator;
import de.brareza.app.utilities.price.LottoTeilSystemModel;

import java.text.NumberFormat;
import java.util.Locale;

public class LottoTeilsystemFragment extends SystemGameWrapperFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Null until a load with id 771 gives a price model that parses; calculatePrice checks it
     * before each use.
     */
    private LottoTeilSystemCalculator calculator;

    public LottoTeilsystemFragment() {
        super(R.layout.lotto_vollsystem_form_ticket, R.string.game_name_teilsystem, 3);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The superclass handles every id first. Only when it returns null is id 771 mapped to the
        // price-model request; any other id gives null.
        Loader<Cursor> loader = super.onCreateLoader(id, args);
        // no superclass loaders
        if (loader == null) {
            switch (id) {
                case 771:
                    loader = new CursorLoader(this.getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/30"), null, null, null, null);
                    break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Super runs first because the default branch below closes the cursor for every other id,
        // including the superclass's own loaders.
        super.onLoadFinished(loader, cursor);
        switch (loader.getId()) {
            case 771:
                LottoTeilSystemPriceModel pm = LottoTeilSystemPriceModel.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_TAIL_SYSTEM);
                cursor.close();
                // If parsing gives null, any earlier calculator is kept and the price is not
                // recomputed.
                if (pm != null) {
                    this.calculator = new LottoTeilSystemCalculator(pm);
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
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LOTTO_SUBSYSTEM);
    }

    @Override
    protected QuickTippParamsBuilder.ProductPrefix getProductUrlPrefix() {
        return QuickTippParamsBuilder.ProductPrefix.TEILSYSTEM;
    }

    @Override
    void calculatePrice() {
        View pricebox = this.getView();
        if (this.calculator != null) {
            // A model without a draw gets MI written into it, and that value stays in the model
            // after this call.
            if (this.model.getZiehung() == null) {
                L.d("Setting Default Ziehung: 'MI' for price calculator.");
                this.model.setZiehung(LottoModel.Ziehung.MI);
            }
            Double price = this.calculator.calculate(this.model);
            // For example, a result of 12.5 is shown as 12,50 €.
            NumberFormat germanFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            // The price is computed even without a view; only writing the text needs the view and
            // a price text view.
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
        // Needs an attached view containing board_wrapper_1 to board_wrapper_3, each with a
        // system_choose_button.
        LinearLayout systemWrapper1 = (LinearLayout) getView().findViewById(R.id.board_wrapper_1);
        final Button modifyWrapper1 = (Button) systemWrapper1.findViewById(R.id.system_choose_button);

        LinearLayout systemWrapper2 = (LinearLayout) getView().findViewById(R.id.board_wrapper_2);
        final Button modifyWrapper2 = (Button) systemWrapper2.findViewById(R.id.system_choose_button);

        LinearLayout systemWrapper3 = (LinearLayout) getView().findViewById(R.id.board_wrapper_3);
        final Button modifyWrapper3 = (Button) systemWrapper3.findViewById(R.id.system_choose_button);

        ((LottoTeilSystemModel) this.model).setSystemOne(setSystem(modifyWrapper1.getText()));
        ((LottoTeilSystemModel) this.model).setSystemTwo(setSystem(modifyWrapper2.getText()));
        ((LottoTeilSystemModel) this.model).setSystemThree(setSystem(modifyWrapper3.getText()));
        // Runs only after all three systems are stored, so the price covers the whole selection.
        this.calculatePrice();
    }

    /**
     * Returns the first TeilSystem, in declaration order, whose key appears anywhere in the label.
     * A null or empty label gives NONE, and a label containing two keys resolves to the constant
     * declared earlier.
     */
    private LottoTeilSystemModel.TeilSystem setSystem(CharSequence currentSystemLabel) {
        LottoTeilSystemModel.TeilSystem system = LottoTeilSystemModel.TeilSystem.NONE;
        if (currentSystemLabel != null) {
            String labelFromButton = currentSystemLabel.toString();
            for (LottoTeilSystemModel.TeilSystem s : LottoTeilSystemModel.TeilSystem.values()) {
                if (!labelFromButton.isEmpty() && labelFromButton.contains(s.getKey())) {
                    system = s;
                    break;
                }
            }
        }
        return system;
    }
}
