/*
 * Runs the Glücksspirale order form and keeps its price current. initViews wires the number
 * buttons and sets a single ticket. onStart applies any ticket passed in the intent and syncs the
 * model from the add-on checkboxes. onResume restarts the price-model and next-draw loaders.
 * onLoadFinished turns the price model into a calculator and the draw into a cut-off time. Every
 * user change updates the shared GluecksSpiraleModel and then calls calculatePrice, which shows
 * nothing until a calculator exists. A lucky ticket picked in the chooser activity returns through
 * onActivityResult into fillAllData, the same path the intent extras take.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LuckyTicketChooserActivity;
import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.Product;
import de.brareza.app.models.games.prices.GluecksSpiralePriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.price.GluecksSpiraleCalculator;
import de.brareza.app.utilities.price.GluecksSpiraleModel;
import de.brareza.app.views.CheckableButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

/**
 * Glücksspirale ticket form: one 7-digit ticket number shown on the number wheels, the add-on
 * games Spiel 77 and Super 6, and the duration options. The GluecksSpiraleModel follows the
 * checked views so the price is recomputed after each change.
 */
public class GlucksspiraleFragment extends GameWrapperFragment implements View.OnClickListener,
                                                                          LoaderManager.LoaderCallbacks<Cursor>,
                                                                          TextView.OnEditorActionListener {

    public static final String TAG = GlucksspiraleFragment.class.getSimpleName();

    //Loaders
    private static final int NEXT_DRAW_GLUECKSSPIRALE = 518;
    private static final int PRICE_MODEL_GLUECKSSPIRALE = 519;
    /**
     * Both loaders are restarted together in onResume, so the price model and the next draw are
     * fetched again on every resume, not only the first.
     */
    private static final int[] allLoaders = {NEXT_DRAW_GLUECKSSPIRALE, PRICE_MODEL_GLUECKSSPIRALE};

    //Intents
    private static final int ACTION_LUCKY_TICKET = 258;

    /**
     * Stays null until the price-model loader delivers a model that parses; until then
     * calculatePrice only logs.
     */
    private GluecksSpiraleCalculator calculator;
    /**
     * Holds every choice that affects the price, and lives as long as this fragment instance.
     */
    private GluecksSpiraleModel model = new GluecksSpiraleModel();
    /**
     * Kept so onEditorAction can pass the number-entry dialog to the base-class helper; it is null
     * until the change-number button is pressed.
     */
    private Dialog dialog = null;

    public GlucksspiraleFragment() {
        super(R.layout.gls_form_ticket, R.string.game_name_glucksspirale);
    }

    @Override
    public void initViews(View root) {
        Button changeNumberButton = (Button) root.findViewById(R.id.btn_change_number);
        changeNumberButton.setOnClickListener(this);
        root.findViewById(R.id.ticketDurationCheck).setOnClickListener(this);

        // Only one ticket is played; the price looks it up under "1".
        model.setNumberOfTickets(1);
        setTicketRandomNumber(RandomTicket.GLUECKSSPIRALE, root, RandomProvider.GenerateMode.GLUCKSSPIRALE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled chooser, or a result for another request, leaves the form untouched.
        if (requestCode == ACTION_LUCKY_TICKET && resultCode == Activity.RESULT_OK) {
            fillAllData(data.getExtras());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spiel77CheckBox:
                handleGameTypeChkForPrice((CheckBox) view, GluecksSpiraleModel.Games.SPIEL_77);
                break;
            case R.id.super6CheckBox:
                handleGameTypeChkForPrice((CheckBox) view, GluecksSpiraleModel.Games.SUPER_6);
                break;
            case R.id.ticketDurationCheck:
                ((CheckableButton) view).onClick(view);
                // This is read after the button's own onClick has run, so the model gets the state
                // that click left.
                model.setDauerschein(((CheckableButton) view).isChecked());
                calculatePrice();
                break;
            case R.id.btn_change_number:
                // Each click builds a new dialog and overwrites the field, so onEditorAction
                // always works on the latest one.
                dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                onChangeNumberButtonClick(dialog, this, this);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        switch (id) {
            case PRICE_MODEL_GLUECKSSPIRALE:
                // Both loaders query the same SimpleREST content URI; only the appended path
                // segment selects which request the provider answers.
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/32"), null, null, null, null);
                break;
            case NEXT_DRAW_GLUECKSSPIRALE:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/12"), null, null, null, null);
                break;
            default:
                // An unknown id yields no loader.
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Before the change-number button has been pressed, the stored dialog passed here is still
        // null.
        return onEditorAction(dialog, v, actionId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case PRICE_MODEL_GLUECKSSPIRALE:
                // The cursor is closed as soon as it is parsed; only the parsed object is used
                // afterwards. A null result leaves the earlier calculator in place and the price
                // text unchanged.
                GluecksSpiralePriceModel price = GluecksSpiralePriceModel.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_GLUECKSPIRALE);
                cursor.close();
                if (price != null) {
                    calculator = new GluecksSpiraleCalculator(price);
                    calculatePrice();
                }
                break;
            case NEXT_DRAW_GLUECKSSPIRALE:
                DrawInfo drawInfo = DrawInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.NEXT_DRAW_GLUECKSSPIRALE);
                cursor.close();
                setCutOffTime(Product.GLUCKSSPIRALE, drawInfo);
                break;
            default:
                break;
        }
    }

    /**
     * There is nothing to release here, because both cursors are closed in onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        restartLoaders(allLoaders, null, this, false, loadingObserver);

        final Activity activity = getActivity();
        // The activity can be gone when resume runs on a detached fragment, so the menu icon and
        // the analytics event are skipped then.
        if (activity != null) {
            addLuckyTicketAction(activity);
            GoogleAnalytics.send(activity, GoogleAnalytics.Event.GLUECKSSPIRALE_OVERVIEW);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The extras are applied before handleButtons, so the model ends up synced to the checkbox
        // states the extras left.
        fillFromExtras();
        handleButtons(getView());
    }

    @Override
    protected void handleIntervalChkForPrice(CheckableButton v, int interval) {
        // Unchecking an interval button leaves the previous interval in the model; the price is
        // recomputed either way.
        if (v.isChecked()) {
            model.setInterval(interval);
        }
        calculatePrice();
    }

    /**
     * The lucky-ticket menu icon sends the ticket number digits and the add-on games to the
     * chooser, under the keys the Glücksspirale chooser reads and returns.
     */
    private void addLuckyTicketAction(final Activity activity) {
        ImageView v = new ImageView(activity);
        v.setImageResource(R.drawable.lucky_with_margin);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after the view is gone does nothing.
                if (getView() != null) {
                    final Bundle bundle = new Bundle();
                    // This game name matches the one fillFromExtras checks, so a ticket coming
                    // back under this bundle layout is recognized.
                    bundle.putString("GAME_NAME", "GLUCKSSPIRALE");
                    // The cast requires the base-class helper to return an ArrayList; any other
                    // list type fails here.
                    bundle.putIntegerArrayList("numbersKey", (ArrayList<Integer>) createSerializableFromTicketNumber());
                    bundle.putBoolean("spiel77", ((CheckBox) getView().findViewById(R.id.spiel77CheckBox)).isChecked());
                    bundle.putBoolean("super6", ((CheckBox) getView().findViewById(R.id.super6CheckBox)).isChecked());

                    final Intent intent = new Intent(activity, LuckyTicketChooserActivity.class);
                    intent.putExtras(bundle);
                    // The picked ticket comes back in onActivityResult under ACTION_LUCKY_TICKET.
                    startActivityForResult(intent, ACTION_LUCKY_TICKET);
                }
            }
        });
        ((LottoActivity) activity).setRightMenuItemView(v);
    }

    private void calculatePrice() {
        if (calculator != null) {
            double price = calculator.calculate(model);
            TextView priceText = getPriceBarManager().getPriceTextView();
            if (priceText != null) {
                // Formatted as German euros, for example a price of 10.5 shows as "10,50 €".
                priceText.setText(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(price));
            }
        } else {
            // This is expected early on: onStart already computes before the price-model loader
            // has delivered.
            L.e("Null calculator... Not provided pricemodel from web ?");
        }
    }

    /**
     * Shows the digits of "numbersKey" on the wheels and checks the add-on games as given.
     */
    private void fillAllData(Bundle extras) {
        final View root = getView();
        // Nothing happens without extras or before the view exists.
        if (extras != null && root != null) {
            ArrayList<Integer> numbers = extras.getIntegerArrayList("numbersKey");
            if (numbers != null) {
                View parent = root.findViewById(R.id.not_editable_numbers);
                // The loop stops at the shorter of the wheel list and the numbers. Surplus digits
                // are ignored, and missing ones leave the remaining wheels as they were.
                for (int i = 0; i < textViewIds.length && i < numbers.size(); i++) {
                    ((WheelView) parent.findViewById(textViewIds[i])).setCurrentItem(numbers.get(i));
                }
            }

            CheckBox spiel77 = (CheckBox) root.findViewById(R.id.spiel77CheckBox);
            // A missing key reads as false and unchecks the add-on.
            spiel77.setChecked(extras.getBoolean("spiel77"));
            // setChecked fires no click listener, so the model has to be updated by hand.
            handleGameTypeChkForPrice(spiel77, GluecksSpiraleModel.Games.SPIEL_77);

            CheckBox super6 = (CheckBox) root.findViewById(R.id.super6CheckBox);
            super6.setChecked(extras.getBoolean("super6"));
            handleGameTypeChkForPrice(super6, GluecksSpiraleModel.Games.SUPER_6);
        }
    }

    /**
     * Applies a ticket handed over in the intent (a lucky ticket played again) once; GAME_NAME is
     * removed afterwards.
     */
    private void fillFromExtras() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && "GLUCKSSPIRALE".equals(extras.getString("GAME_NAME"))) {
            fillAllData(extras);
            // The game name is removed so that a later onStart does not apply the ticket again
            // over the user's changes.
            getActivity().getIntent().removeExtra("GAME_NAME");
        }
    }

    private void handleButtons(View root) {
        handleIntervalButtons(root);

        CheckBox spiel77 = (CheckBox) root.findViewById(R.id.spiel77CheckBox);
        CheckBox super6 = (CheckBox) root.findViewById(R.id.super6CheckBox);
        spiel77.setOnClickListener(this);
        super6.setOnClickListener(this);

        // This syncs the model to whatever the checkboxes show now, for example after a restored
        // view or filled extras.
        handleGameTypeChkForPrice(spiel77, GluecksSpiraleModel.Games.SPIEL_77);
        handleGameTypeChkForPrice(super6, GluecksSpiraleModel.Games.SUPER_6);
    }

    private void handleGameTypeChkForPrice(CheckBox v, GluecksSpiraleModel.Games game) {
        if (v.isChecked()) {
            model.addGame(game);
        } else {
            model.removeGame(game);
        }
        calculatePrice();
    }
}
