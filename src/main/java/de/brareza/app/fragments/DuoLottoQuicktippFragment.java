/*
 * Runs the combined Lotto and Eurojackpot quick-pick ticket form: six cursor loaders fetch draw
 * dates, jackpots and price tables, and onLoadFinished stores the results in the fragment's maps
 * and draw-info fields. Price, jackpot and cut-off time are shown only once both games' data for
 * that item has arrived, so whichever loader finishes second fills the display. Clicks change the
 * shared LottoModel and EuroJackpotModel (add-on games, draw, interval, field count), and each
 * change recalculates the summed price. Sending builds a quick-tip URI from the current checkboxes
 * and opens LottoSubactivity for a result, and returning from it resets the form.
 */
package de.brareza.app.fragments;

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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.brareza.app.R;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.Jackpot;
import de.brareza.app.models.games.NextDraw;
import de.brareza.app.models.games.NextDrawInfo;
import de.brareza.app.models.games.Product;
import de.brareza.app.models.games.prices.EuroJackpotPriceModel;
import de.brareza.app.models.games.prices.Lotto6of49PriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.price.Calculator;
import de.brareza.app.utilities.price.EuroJackpotCalculator;
import de.brareza.app.utilities.price.EuroJackpotModel;
import de.brareza.app.utilities.price.GameModel;
import de.brareza.app.utilities.price.Lotto6of49Calculator;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.views.CheckableButton;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class DuoLottoQuicktippFragment extends GameWrapperFragment implements View.OnClickListener, TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = DuoLottoQuicktippFragment.class.getSimpleName();
    public static final String QUICKTIPP = "QUICKTIPP";

    /**
     * Request code for the ticket activity, matched in onActivityResult; the remaining constants
     * are loader IDs, each mapped to its own provider path in onCreateLoader.
     */
    private static final int ACTION_SEND_TICKET = 260;
    private static final int NEXT_DRAW_LOTTO = 513;
    private static final int LOTTO_JACKPOT = 514;
    private static final int PRICE_MODEL_LOTTO_NORMAL_SYSTEM = 515;
    private static final int EURO_JACKPOT = 770;
    private static final int PRICE_MODEL_EJP = 772;
    private static final int NEXT_DRAW_EUROJACKPOT = 773;
    /**
     * Passed to restartLoaders on every resume, so all six data sets are reloaded each time the
     * fragment comes back to the foreground.
     */
    private static final int[] allLoaders = new int[]{
            NEXT_DRAW_LOTTO, PRICE_MODEL_LOTTO_NORMAL_SYSTEM, LOTTO_JACKPOT, EURO_JACKPOT, PRICE_MODEL_EJP, NEXT_DRAW_EUROJACKPOT
    };
    /**
     * Bounds and start value for the field count: onStart resets it to 4, and the plus and minus
     * buttons clamp it to the range 1 to 8.
     */
    private final int DEFAULT_FIELDS_SELECTED = 4;
    private final int MAX_FIELDS_SELECTED = 8;
    private final int MIN_FIELDS_SELECTED = 1;
    /**
     * Filled by the price-model loaders; calculatePrice does nothing until both games have an
     * entry.
     */
    HashMap<Game, Calculator> calculators = new HashMap<Game, Calculator>();
    /**
     * Filled by the jackpot loaders only when jackpot data is available; updateJackpot waits until
     * both games are present.
     */
    HashMap<Game, Double> jackpots = new HashMap<Game, Double>();
    /**
     * Created in initViews and then mutated in place by every click handler; setNumberOfTickets
     * and the price handlers cast and use these models, so initViews must have run before them.
     */
    HashMap<Game, GameModel> models = new HashMap<Game, GameModel>();
    /**
     * Both draw-info fields stay null until their loaders finish; setCutOffTime is skipped while
     * either one is null.
     */
    DrawInfo ejpDrawInfo;
    NextDrawInfo lottoDrawInfo;
    private Dialog dialog = null;
    private int fieldCount;
    private TextView fieldCountText;

    public DuoLottoQuicktippFragment() {
        super(R.layout.duolotto_form_ticket, R.string.game_name_duo_lotto_quicktipp);
    }

    /**
     * Maps the first checked draw button, tested in the order 1, 2, 3, to the draw-cycle code sent
     * with the ticket. It throws when none is checked, so callers must check isZiehungSet first,
     * as the send button handler does.
     */
    public String getDrawCycle() {
        CheckableButton chkZiehung1 = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
        CheckableButton chkZiehung2 = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
        CheckableButton chkZiehung3 = (CheckableButton) getView().findViewById(R.id.drawingCheck3);

        String drawCycle;
        if (chkZiehung1.isChecked())
            drawCycle = "both";
        else if (chkZiehung2.isChecked())
            drawCycle = "wefr";
        else if (chkZiehung3.isChecked())
            drawCycle = "frsa";
        else
            throw new IllegalStateException("At least one draw should be checked");

        return drawCycle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews(View root) {
        models.put(Game.Lotto, new LottoModel());
        models.put(Game.Eurojackpot, new EuroJackpotModel());
        fieldCountText = (TextView) root.findViewById(R.id.txt_field_count);

        // Tablets hide the drawing date view and phones hide the date labels; the cut-off time
        // value view is hidden on both.
        if (Utils.isTablet(getActivity())) {
            root.findViewById(R.id.drawing_date).setVisibility(View.GONE);
            root.findViewById(R.id.cutOffTimeValue).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.date_labels).setVisibility(View.GONE);
            root.findViewById(R.id.cutOffTimeValue).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the ticket activity resets the form, whatever the result code.
        switch (requestCode) {
            case ACTION_SEND_TICKET:
                resetViews();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each CheckableButton is toggled through its own onClick before the price handler runs,
        // so isChecked already reads the new state when the model is updated.
        switch (v.getId()) {
            case R.id.super6:
                ((CheckableButton) v).onClick(v);
                handleGameTypeChkForPrice((CheckableButton) v, LottoModel.Games.SUPER_6);
                break;
            case R.id.game77:
                ((CheckableButton) v).onClick(v);
                handleGameTypeChkForPrice((CheckableButton) v, LottoModel.Games.SPIEL_77);
                break;
            // Each draw button also passes the weekdays it covers to setCutOffTime, which picks
            // the matching Lotto draw: the first button covers Wednesday and Saturday, the others
            // one day each.
            case R.id.drawingCheck1:
                ((CheckableButton) v).onClick(v);
                handleZiehungChkForPrice((CheckableButton) v, LottoModel.Ziehung.MI_SA);
                setCutOffTime(Day.WEDNESDAY, Day.SATURDAY);
                break;
            case R.id.drawingCheck2:
                ((CheckableButton) v).onClick(v);
                handleZiehungChkForPrice((CheckableButton) v, LottoModel.Ziehung.MI);
                setCutOffTime(Day.WEDNESDAY);
                break;
            case R.id.drawingCheck3:
                ((CheckableButton) v).onClick(v);
                handleZiehungChkForPrice((CheckableButton) v, LottoModel.Ziehung.SA);
                setCutOffTime(Day.SATURDAY);
                break;
            case R.id.button_plus:
                increaseFieldCount();
                break;
            case R.id.button_minus:
                decreaseFieldCount();
                break;
            case R.id.btn_change_number:
                break;
            case R.id.btnSendTicket:
                // A ticket without a draw is not sent; a dialog asks the user to pick one, and
                // getDrawCycle is never reached without a checked draw.
                if (!isZiehungSet()) {
                    DialogUtils.displayLottoDialog(getActivity(), getResources().getString(R.string.txt_dialog_body_set_ziehung), null);
                } else {
                    sendTicket();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOnboarding = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        Uri uri = null;

        // Each loader ID queries the same REST content URI with its own numeric path suffix; an
        // unknown ID returns a null loader.
        switch (id) {
            case NEXT_DRAW_LOTTO: {
                uri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/36");
                loader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
            }
            case LOTTO_JACKPOT: {
                uri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/25");
                loader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
            }
            case PRICE_MODEL_LOTTO_NORMAL_SYSTEM: {
                uri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/28");
                loader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
            }
            case EURO_JACKPOT:
                uri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/26");
                loader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
            case PRICE_MODEL_EJP:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/31"), null, null, null, null);
                break;
            case NEXT_DRAW_EUROJACKPOT:
                uri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/13");
                loader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return onEditorAction(dialog, textView, actionId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every branch parses its cursor into a model and closes it right away, then updates only
        // the state that model feeds.
        switch (loader.getId()) {
            case NEXT_DRAW_LOTTO:
                NextDrawInfo nextLottoDrawInfo = NextDrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.CURRENT_DRAWS_LOTTO);
                data.close();
                lottoDrawInfo = nextLottoDrawInfo;
                // Both draw-info branches ask for the Wednesday cut-off; the call does nothing
                // until both draw infos are loaded, so the branch that finishes second sets the
                // initial cut-off time.
                setCutOffTime(Day.WEDNESDAY);
                break;
            case LOTTO_JACKPOT:
                Jackpot lottoJackpot = Jackpot.fromCursor(data, LottoStorage.SimpleRESTRequestType.JACKPOT_LOTTO);
                data.close();
                if (Jackpot.isJackpotDataAvailible(lottoJackpot))
                    jackpots.put(Game.Lotto, Double.parseDouble(lottoJackpot.getGk1()));
                updateJackpot();
                break;
            // A null price model leaves the calculator map unchanged, so the price stays blank
            // until a usable model arrives.
            case PRICE_MODEL_LOTTO_NORMAL_SYSTEM:
                Lotto6of49PriceModel normalLottoPrice = Lotto6of49PriceModel.fromCursor(data, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_NORMAL_SYSTEM);
                data.close();
                if (normalLottoPrice != null)
                    calculators.put(Game.Lotto, new Lotto6of49Calculator(normalLottoPrice));
                calculatePrice();
                break;
            case EURO_JACKPOT:
                Jackpot euroJackpot = Jackpot.fromCursor(data, LottoStorage.SimpleRESTRequestType.JACKPOT_EUROJACKPOT);
                data.close();
                if (Jackpot.isJackpotDataAvailible(euroJackpot))
                    jackpots.put(Game.Eurojackpot, Double.parseDouble(euroJackpot.getGk1()));
                updateJackpot();
                break;
            case PRICE_MODEL_EJP:
                EuroJackpotPriceModel ejpPrice = EuroJackpotPriceModel.fromCursor(data, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_EURO_JACKPOT);
                data.close();
                if (ejpPrice != null)
                    calculators.put(Game.Eurojackpot, new EuroJackpotCalculator(ejpPrice));
                calculatePrice();
                break;
            case NEXT_DRAW_EUROJACKPOT:
                DrawInfo nextEjpDraw = DrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.NEXT_DRAW_EURO_JAKCPOT);
                data.close();
                ejpDrawInfo = nextEjpDraw;
                setCutOffTime(Day.WEDNESDAY);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising the loaders forces fresh draw, jackpot and price
        // data on each resume.
        restartLoaders(allLoaders, null, this, false, loadingObserver);
        showBasketIcon();
    }

    @Override
    public void onStart() {
        super.onStart();
        handleButtons(getView());
        // The count goes back to the default of 4 on every start, and setNumberOfTickets pushes it
        // to the label, both models and the price.
        fieldCount = DEFAULT_FIELDS_SELECTED;
        setNumberOfTickets();
    }

    /**
     * The interval is written to both models only when the button becomes checked; the price is
     * recalculated either way.
     */
    @Override
    protected void handleIntervalChkForPrice(CheckableButton v, int duration) {
        if (v.isChecked()) {
            LottoModel lottoModel = (LottoModel) models.get(Game.Lotto);
            EuroJackpotModel ejpModel = (EuroJackpotModel) models.get(Game.Eurojackpot);
            lottoModel.setInterval(duration);
            ejpModel.setInterval(duration);
        }
        calculatePrice();
    }

    private void calculatePrice() {
        View rootView = getView();
        // Runs only when both calculators exist, that is, after both price-model loaders have
        // finished.
        if (!calculators.isEmpty() && calculators.size() == 2) {
            LottoModel lottoModel = (LottoModel) models.get(Game.Lotto);
            EuroJackpotModel ejpModel = (EuroJackpotModel) models.get(Game.Eurojackpot);
            Lotto6of49Calculator lottoCalculator = (Lotto6of49Calculator) calculators.get(Game.Lotto);
            EuroJackpotCalculator ejpCalculator = (EuroJackpotCalculator) calculators.get(Game.Eurojackpot);

            // A Lotto model with no draw yet is priced as a Wednesday draw, and Eurojackpot is
            // always priced for Friday. The model keeps this default, so the shown price has a
            // draw even before the user picks one.
            if (lottoModel.getZiehung() == null)
                lottoModel.setZiehung(LottoModel.Ziehung.MI);
            ejpModel.setZiehung(EuroJackpotModel.Ziehung.FREITAG);
            double lottoPrice = lottoCalculator.calculate(lottoModel);
            double ejpPrice = ejpCalculator.calculate(ejpModel);
            // The ticket price is the sum of both games; for example, 4.60 for Lotto plus 8.00 for
            // Eurojackpot is shown as 12,60 € in German currency format.
            double price = lottoPrice + ejpPrice;

            NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);

            if (rootView != null) {
                TextView priceTextView = getPriceBarManager().getPriceTextView();
                if (priceTextView != null)
                    priceTextView.setText(germany.format(price));
            }
        }
    }

    private void decreaseFieldCount() {
        // Clamped at the lower bound: at 1, pressing minus leaves the count at 1 and still
        // refreshes the label and price.
        fieldCount--;
        if (fieldCount < MIN_FIELDS_SELECTED)
            fieldCount = MIN_FIELDS_SELECTED;
        setNumberOfTickets();
    }

    private void handleButtons(View root) {

        // The superclass wires the interval buttons; here the add-on games, draw buttons,
        // lucky-spiral checkbox and field-count buttons are routed to this fragment's onClick.
        // Views missing from the layout are skipped.
        super.handleIntervalButtons(root);

        CheckBox checkBoxSpiralOfLuck = (CheckBox) root.findViewById(R.id.spiralOfLuckCheckBox);
        CheckableButton chkS77Game = (CheckableButton) root.findViewById(R.id.game77);
        CheckableButton chkSuper6Game = (CheckableButton) root.findViewById(R.id.super6);
        CheckableButton chkZiehung1 = (CheckableButton) root.findViewById(R.id.drawingCheck1);
        CheckableButton chkZiehung2 = (CheckableButton) root.findViewById(R.id.drawingCheck2);
        CheckableButton chkZiehung3 = (CheckableButton) root.findViewById(R.id.drawingCheck3);

        FrameLayout buttonPlus = (FrameLayout) root.findViewById(R.id.button_plus);
        FrameLayout buttonMinus = (FrameLayout) root.findViewById(R.id.button_minus);

        View[] views = new View[]{checkBoxSpiralOfLuck, chkS77Game, chkSuper6Game, chkZiehung2, chkZiehung1, chkZiehung3, buttonPlus, buttonMinus};

        for (View view : views) {
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    /**
     * A null button leaves the model and price untouched. A checked button adds the add-on game to
     * the Lotto model and an unchecked one removes it.
     */
    private void handleGameTypeChkForPrice(CheckableButton button, LottoModel.Games game) {
        if (button != null) {
            LottoModel lottoModel = (LottoModel) models.get(Game.Lotto);
            if (button.isChecked()) {
                lottoModel.addGame(game);
            } else {
                lottoModel.removeGame(game);
            }
            calculatePrice();
        }
    }

    /**
     * Unchecking a draw button does not clear the draw, so the Lotto model keeps the last selected
     * draw for pricing.
     */
    private void handleZiehungChkForPrice(CheckableButton button, LottoModel.Ziehung ziehung) {
        if (button != null) {
            LottoModel lottoModel = (LottoModel) models.get(Game.Lotto);
            if (button.isChecked()) {
                lottoModel.setZiehung(ziehung);
            }
            calculatePrice();
        }
    }

    private void increaseFieldCount() {
        // Clamped at the upper bound: at 8, pressing plus leaves the count at 8.
        fieldCount++;
        if (fieldCount > MAX_FIELDS_SELECTED)
            fieldCount = MAX_FIELDS_SELECTED;
        setNumberOfTickets();
    }

    /**
     * Returns false when the view is gone, which also keeps the send path from reading buttons
     * that are not there.
     */
    private boolean isZiehungSet() {
        boolean result = false;
        if (getView() != null) {
            CheckableButton chkZiehung1 = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
            CheckableButton chkZiehung2 = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
            CheckableButton chkZiehung3 = (CheckableButton) getView().findViewById(R.id.drawingCheck3);
            if (chkZiehung2.isChecked() || chkZiehung1.isChecked() || chkZiehung3.isChecked())
                result = true;
        }

        return result;
    }

    /**
     * Clears the form after a ticket is sent: it scrolls to the top, unchecks both add-on games
     * and removes them from the model, unchecks all three draw buttons, resets duration and week
     * selection, then reprices. The field count is left unchanged.
     */
    private void resetViews() {
        View rootView = getView();
        if (rootView != null) {
            ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.ticket_scroll_view);
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            CheckableButton chkS77Game = (CheckableButton) rootView.findViewById(R.id.game77);
            if (chkS77Game != null)
                chkS77Game.setChecked(false);
            handleGameTypeChkForPrice(chkS77Game, LottoModel.Games.SPIEL_77);

            CheckableButton chkSuper6Game = (CheckableButton) rootView.findViewById(R.id.super6);
            if (chkSuper6Game != null)
                chkSuper6Game.setChecked(false);
            handleGameTypeChkForPrice(chkSuper6Game, LottoModel.Games.SUPER_6);

            CheckableButton chkZiehung1 = (CheckableButton) rootView.findViewById(R.id.drawingCheck1);
            CheckableButton chkZiehung2 = (CheckableButton) rootView.findViewById(R.id.drawingCheck2);
            CheckableButton chkZiehung3 = (CheckableButton) rootView.findViewById(R.id.drawingCheck3);
            chkZiehung1.setChecked(false);
            chkZiehung2.setChecked(false);
            chkZiehung3.setChecked(false);

            resetDurationAndWeekCheckable(rootView);

            calculatePrice();
        }
    }

    private void sendTicket() {
        View view = getView();
        if (view != null) {
            CheckableButton chkS77Game = (CheckableButton) view.findViewById(R.id.game77);
            CheckableButton chkSuper6Game = (CheckableButton) view.findViewById(R.id.super6);
            // The field count is read back from the label that setNumberOfTickets writes, so it
            // matches the clamped value from 1 to 8; it falls back to 1 if the label is missing.
            TextView fieldCount = (TextView) view.findViewById(R.id.txt_field_count);
            CheckableButton checkBoxSubscription = (CheckableButton) view.findViewById(R.id.ticketDurationCheck);

            Lotto24UriBuilder builder = new Lotto24UriBuilder();
            builder.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
            builder.addQueryParameter("content", Lotto24Screen.QUICKTIPP.getName());
            builder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

            int numOfFields = 1;
            if (fieldCount != null)
                numOfFields = Integer.parseInt(fieldCount.getText().toString());

            // Jackpot hunter and jackpot subscription are always sent as off; subscription,
            // duration and draw cycle come from the current form state.
            builder.addQueryParameter("params.url", new QuickTippParamsBuilder(
                            QuickTippParamsBuilder.ProductPrefix.DUO_LOTTO,
                            QuickTippParamsBuilder.QuicktippFields.getQuicktippField(numOfFields),
                            QuickTippParamsBuilder.Target.BASKET
                    ).addSource("QUICKTIPP")
                            .addSpiel77(chkS77Game.isChecked())
                            .addSuper6(chkSuper6Game.isChecked())
                            .addJackpotHunter(false)
                            .addJackpotSubscription(false, -1)
                            .addSubscription(checkBoxSubscription.isChecked())
                            .addDuration(getDuration())
                            .addDrawCycle(getDrawCycle())
                            .build()
            );

            Uri url = builder.build();
            DebugingUtils.d("URI to open is: " + url);

            Intent intent = new Intent(getActivity(), LottoSubactivity.class);

            Bundle bundle = new Bundle();
            // The built URI goes to LottoSubactivity as a string extra, and the result returns
            // under ACTION_SEND_TICKET, which triggers resetViews.
            bundle.putString("url.extra", url.toString());
            intent.putExtras(bundle);

            startActivityForResult(intent, ACTION_SEND_TICKET);
        }
    }

    /**
     * Picks the cut-off shown for the combined ticket: the first Lotto draw is used unless
     * isFirstDraw rejects it for the given days, in which case the second draw is used. The
     * earlier of that Lotto cut-off and the Eurojackpot cut-off wins, so if the Eurojackpot
     * cut-off falls after the Lotto one, the Lotto draw is shown.
     */
    private void setCutOffTime(Day... days) {
        if (ejpDrawInfo != null && lottoDrawInfo != null) {

            NextDraw nextLottoDraw = getFirstDraw(lottoDrawInfo);
            if (!isFirstDraw(nextLottoDraw, days)) {
                nextLottoDraw = getSecondDraw(lottoDrawInfo);
            }

            if (ejpDrawInfo.getCutOffDate().after(nextLottoDraw.getCutOffDate())) {
                setCutOffTime(Product.DUOLOTTO, nextLottoDraw);
            } else {
                setCutOffTime(Product.DUOLOTTO, ejpDrawInfo);
            }
        }
    }

    /**
     * The same field count is applied to both models, so both games are priced with the same
     * number of fields.
     */
    private void setNumberOfTickets() {
        fieldCountText.setText(String.valueOf(fieldCount));
        LottoModel lottoModel = (LottoModel) models.get(Game.Lotto);
        EuroJackpotModel ejpModel = (EuroJackpotModel) models.get(Game.Eurojackpot);
        lottoModel.setNumberOfTickets(fieldCount);
        ejpModel.setNumberOfTickets(fieldCount);
        calculatePrice();
    }

    private void updateJackpot() {
        // Waits until both jackpots are stored, because either jackpot loader may finish first.
        if (!jackpots.isEmpty() && jackpots.size() == 2) {
            if (getView() != null) {
                double lotto = jackpots.get(Game.Lotto);
                double ejp = jackpots.get(Game.Eurojackpot);
                // The headline shows the two jackpots added together, for example 10 million plus
                // 20 million shown as 30 million, while each game's own amount goes into its own
                // bar.
                double value = lotto + ejp;
                String formattedJackpot = TextUtils.getMIOJackpot(value);
                String lottoBar = TextUtils.getMIOJackpot(lotto);
                String ejpBar = TextUtils.getMIOJackpot(ejp);
                View rootView = getView();
                ((TextView) rootView.findViewById(R.id.jackpot_duolotto)).setText(getString(R.string.jackpot) + formattedJackpot);
                ((TextView) rootView.findViewById(R.id.string_lotto_jackpot)).setText(lottoBar);
                ((TextView) rootView.findViewById(R.id.string_ejp_jackpot)).setText(ejpBar);
            }
        }
    }

    /**
     * Keys for the calculator, jackpot and model maps, one per game on the combined ticket.
     */
    public enum Game {
        Lotto,
        Eurojackpot
    }
}
