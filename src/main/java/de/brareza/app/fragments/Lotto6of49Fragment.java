/*
 * Drives a 6-of-49 lottery ticket form with twelve number boards, add-on game checkboxes, draw-day
 * and duration buttons, and a jackpot-hunter section. A LottoModel mirrors the checked options and
 * the count of complete boards. calculatePrice turns that model into a euro price once the
 * price-model loader has delivered a calculator. Boards are filled from three sources: results of
 * the board and lucky-ticket activities, launch-intent extras, and random generation. On send, the
 * form is encoded into a nested query URI and opened in a subactivity. jackpotController is built
 * in onViewCreated, and the lifecycle and click handlers dereference it, so they rely on that call
 * having happened first.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.LuckyTicketChooserActivity;
import de.brareza.app.jackpot.JackpotController;
import de.brareza.app.jackpot.JackpotHunter;
import de.brareza.app.models.games.Jackpot;
import de.brareza.app.models.games.NextDrawInfo;
import de.brareza.app.models.games.Product;
import de.brareza.app.models.games.prices.Lotto6of49PriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.builders.QuickTippParamsBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.utilities.ApptentiveAnalytics;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.price.Lotto6of49Calculator;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.views.BoardView;
import de.brareza.app.views.CheckableButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Lotto6of49Fragment extends GameWrapperFragment implements View.OnClickListener,
                                                                       LoaderManager.LoaderCallbacks<Cursor>,
                                                                       TextView.OnEditorActionListener {

    public static final String TAG = Lotto6of49Fragment.class.getSimpleName();

    //Loaders
    private static final int NEXT_DRAW_LOTTO = 513;
    /**
     * Loader ids are passed to restartLoaders through allLoaders and matched again in
     * onCreateLoader and onLoadFinished. They must stay distinct, or one loader's result would be
     * routed into another's branch.
     */
    private static final int LOTTO_JACKPOT = 514;
    private static final int PRICE_MODEL_LOTTO_NORMAL_SYSTEM = 515;

    //Intents
    private static final int ACTION_LUCKY_TICKET = 258;
    /**
     * Request codes for startActivityForResult. Each is matched in onActivityResult to decide how
     * the returned data is applied.
     */
    private static final int ACTION_BOARD = 259;
    private static final int ACTION_SEND_TICKET = 260;

    //loaders
    private static final int[] allLoaders = {NEXT_DRAW_LOTTO, PRICE_MODEL_LOTTO_NORMAL_SYSTEM, LOTTO_JACKPOT};

    /**
     * A board counts as complete only with exactly this many numbers. Validation, the price ticket
     * count, the field count sent to the basket and random filling all test against it.
     */
    public static final int MAX_NUMBERS = 6;

    /**
     * Stays null until the price-model loader finishes. Until then calculatePrice only logs an
     * error and the price text is left unchanged.
     */
    private Lotto6of49Calculator calculator;
    /**
     * Holds every price input: the chosen add-on games, the draw day, the interval and the number
     * of complete boards. The check handlers keep it in step with the views.
     */
    private LottoModel model = new LottoModel();
    /**
     * Jackpot text shown as the activity subtitle and handed to the board activity. It is null
     * until the jackpot loader has data.
     */
    private String subtitle;
    /**
     * Created on each change-number click and kept so that onEditorAction can pass the same dialog
     * on. It is null before the first such click.
     */
    private Dialog dialog = null;
    /**
     * Set by the next-draw loader and read when a draw button changes the cut-off time. It is null
     * until that loader finishes.
     */
    private NextDrawInfo nextDrawInfo;
    private JackpotController jackpotController;

    /**
     * Maps the checked draw button to the query value sent with the ticket. Wednesday is tested
     * before Saturday, and Saturday before both, so the first checked one wins. With no draw
     * checked it returns an empty string only if the jackpot hunter is active, and throws
     * otherwise. The send click checks this condition before sendTicket calls here.
     */
    public String getDrawCycle() {
        String drawCycle;

        CheckableButton ziehungMiSa = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
        CheckableButton ziehungMi = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
        CheckableButton ziehungSa = (CheckableButton) getView().findViewById(R.id.drawingCheck3);

        if (ziehungMi.isChecked()) {
            drawCycle = "wednesday";
        } else if (ziehungSa.isChecked()) {
            drawCycle = "saturday";
        } else if (ziehungMiSa.isChecked()) {
            drawCycle = "both";
        } else if(jackpotController.isHunterChecked()){
            drawCycle = "";
        } else {
            throw new IllegalStateException("At least one draw should be checked");
        }

        return drawCycle;
    }

    /**
     * Array order defines board numbers 1 to 12. It must match getBoardNumber, the board1 to
     * board12 bundle keys, and the 1-based keys produced by createBlocks.
     */
    private final int[] boardIds = {
            R.id.board1, R.id.board2, R.id.board3, R.id.board4, R.id.board5, R.id.board6,
            R.id.board7, R.id.board8, R.id.board9, R.id.board10, R.id.board11, R.id.board12
    };

    public Lotto6of49Fragment() {
        // Hands the ticket layout and the upper-case game title to the superclass.
        super(R.layout.lotto_form_ticket, R.string.game_name_lotto_6_of_49_upper_case);
    }

    @Override
    public void initViews(View root) {
        /* ++ Rautine zum Öffnen des Lottozahlenfeldes ++*/
        Button changeNumberButton = (Button) root.findViewById(R.id.btn_change_number);
        // Opens the dialog for editing the ticket number; see the btn_change_number case in
        // onClick.
        changeNumberButton.setOnClickListener(this);
        /* -- Rautine zum Öffnen des Lottozahlenfeldes -- */
        Button plusOneButton = (Button) root.findViewById(R.id.button_plus_one);
        Button plusTwoButton = (Button) root.findViewById(R.id.button_plus_two);
        Button plusSixButton = (Button) root.findViewById(R.id.button_plus_six);
        Button plusTwelveButton = (Button) root.findViewById(R.id.button_plus_twelve);

        // Each plus button adds that many random boards through onClick.
        plusOneButton.setOnClickListener(this);
        plusTwoButton.setOnClickListener(this);
        plusSixButton.setOnClickListener(this);
        plusTwelveButton.setOnClickListener(this);

        // Fails fast when the two ticket-number id arrays differ in length, before a random ticket
        // number is written into those views.
        if (editTextIds.length != textViewIds.length) {
            throw new IllegalStateException("editTextIds and textViewIds have to be the same length.");
        }
        setTicketRandomNumber(RandomTicket.LOTTO, root, RandomProvider.GenerateMode.LOTTO_TICKET_NUMBER);
    }

    /*Lifecycle*/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dispatched on request code. The board and lucky-ticket results are applied
        // only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTION_BOARD:
                if (resultCode == Activity.RESULT_OK) {
                    final Bundle extras = data.getExtras();
                    // The board activity returns the same board1 to board12 keys that
                    // bundleFromViews wrote. After refilling, the complete boards are recounted
                    // for the price.
                    fillBoards(extras);
                    refreshTicketsNumberForPrice();
                }
                break;
            case ACTION_LUCKY_TICKET:
                if (resultCode == Activity.RESULT_OK) {
                    // The draw day is cleared before the layout reset so the model no longer holds
                    // an old day. calculatePrice then falls back to Wednesday until a draw button
                    // sets one.
                    model.setZiehung(null);
                    resetLayout();
                    fillAllData(data.getExtras());
                    refreshTicketsNumberForPrice();
                }
                break;
            case ACTION_SEND_TICKET:
                // Runs for any result code, so the form is reset after returning from the send
                // screen whether or not the user completed the order.
                resetLayout();
                Bundle extras = new Bundle();
                fillBoards(extras);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Board views are told apart by getBoardNumber returning 1 to 12, and every other view
        // returns 0. All board listeners are removed before launching so a second tap cannot start
        // another board activity. onResume attaches them again.
        if (getBoardNumber(view) > 0) {
            view.setOnClickListener(null);
            setBoardsListeners(false, boardIds);
            startBoardActivity(getBoardNumber(view));
        } else {
            switch (view.getId()) {
                case R.id.spiralOfLuckCheckBox:
                    handleGameTypeChkForPrice((CheckBox) view, LottoModel.Games.GLUCKSPIRRALE);
                    // Toggling Glücksspirale also resets the jackpot subscription state.
                    jackpotController.resetJackpotSubscription();
                    break;
                case R.id.spiel77CheckBox:
                    handleGameTypeChkForPrice((CheckBox) view, LottoModel.Games.SPIEL_77);
                    break;
                case R.id.super6CheckBox:
                    handleGameTypeChkForPrice((CheckBox) view, LottoModel.Games.SUPER_6);
                    break;
                case R.id.drawingCheck1:
                    ((CheckableButton) view).onClick(view);
                    handleZiehungChkForPrice((CheckableButton) view, LottoModel.Ziehung.MI_SA);
                    // The combined button uses the cut-off for both Wednesday and Saturday draws.
                    setCutOffTimeForCheckedView(nextDrawInfo, Day.WEDNESDAY, Day.SATURDAY);
                    jackpotController.resetJackpotFields();
                    break;
                case R.id.drawingCheck2:
                    ((CheckableButton) view).onClick(view);
                    handleZiehungChkForPrice((CheckableButton) view, LottoModel.Ziehung.MI);
                    setCutOffTimeForCheckedView(nextDrawInfo, Day.WEDNESDAY);
                    jackpotController.resetJackpotFields();
                    break;
                case R.id.drawingCheck3:
                    ((CheckableButton) view).onClick(view);
                    handleZiehungChkForPrice((CheckableButton) view, LottoModel.Ziehung.SA);
                    setCutOffTimeForCheckedView(nextDrawInfo, Day.SATURDAY);
                    jackpotController.resetJackpotFields();
                    break;
                case R.id.ticketDurationCheck:
                    ((CheckableButton) view).onClick(view);
                    jackpotController.resetJackpotFields();
                    break;
                case R.id.btn_change_number:
                    // A fresh translucent dialog each time, stored in the field so editor actions
                    // reach the one currently shown.
                    dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    onChangeNumberButtonClick(dialog, this, this);
                    break;
                case R.id.btnSendTicket:
                    // Sending needs at least one board with six numbers, and then either a checked
                    // draw day or an active jackpot hunter. Otherwise a dialog explains what is
                    // missing and nothing is sent.
                    if (!isFilledAtLeastOneField()) {
                        DialogUtils.displayLottoDialog(getActivity(), getResources().getString(R.string.please_fill_in_at_least_one_field_of), null);
                        return;
                    }
                    if (!(isZiehungSet() || jackpotController.isHunterChecked())) {
                        DialogUtils.displayLottoDialog(getActivity(), getResources().getString(R.string.txt_dialog_body_set_ziehung), null);
                        return;
                    }
                    sendTicket();
                    break;
                case R.id.button_plus_one:
                    // Adds one random board, then recounts complete boards so the price follows.
                    addRandomNumbers(1);
                    refreshTicketsNumberForPrice();
                    break;
                case R.id.button_plus_two:
                    addRandomNumbers(2);
                    refreshTicketsNumberForPrice();
                    break;
                case R.id.button_plus_six:
                    addRandomNumbers(6);
                    refreshTicketsNumberForPrice();
                    break;
                case R.id.button_plus_twelve:
                    addRandomNumbers(12);
                    refreshTicketsNumberForPrice();
                    break;
                default:
                    // Views not handled here go to the superclass click handling.
                    super.onClick(view);
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        // Each loader id maps to a SimpleREST content URI whose numeric path suffix selects the
        // request. Unknown ids yield null.
        switch (id) {

            case LOTTO_JACKPOT:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/25"), null, null, null, null);
                break;
            case PRICE_MODEL_LOTTO_NORMAL_SYSTEM:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/28"), null, null, null, null);
                break;
            case NEXT_DRAW_LOTTO:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/36"), null, null, null, null);
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Delegates with the dialog from the last change-number click, which is null if none
        // happened.
        return onEditorAction(dialog, v, actionId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Each branch parses its cursor into a model object and closes the cursor right after
        // parsing.
        switch (cursorLoader.getId()) {
            case PRICE_MODEL_LOTTO_NORMAL_SYSTEM:
                Lotto6of49PriceModel normalLottoPrice = Lotto6of49PriceModel.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_NORMAL_SYSTEM);
                cursor.close();
                // If the price model cannot be parsed, the previous calculator, possibly null,
                // stays in place.
                if (normalLottoPrice != null) {
                    this.calculator = new Lotto6of49Calculator(normalLottoPrice);
                    refreshTicketsNumberForPrice();
                }
                break;

            case LOTTO_JACKPOT:
                Jackpot lottoJackpot = Jackpot.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.JACKPOT_LOTTO);
                cursor.close();
                // The subtitle is only set when jackpot data is present, so an empty response
                // leaves any earlier subtitle untouched.
                if (Jackpot.isJackpotDataAvailible(lottoJackpot)) {
                    subtitle = getString(R.string.jackpot) + " " + TextUtils.getMIOJackpot(lottoJackpot.getGk1());
                    ((LottoActivity) getActivity()).setSubtitle(subtitle);
                }
                break;
            case NEXT_DRAW_LOTTO:
                NextDrawInfo lotto = NextDrawInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.CURRENT_DRAWS_LOTTO);
                cursor.close();
                // Kept for later draw-button clicks, which recompute the cut-off for the selected
                // day. Here the first draw sets the initial cut-off.
                nextDrawInfo = lotto;
                setCutOffTime(Product.LOTTO, getFirstDraw(lotto));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the jackpot controller pause its own work with the fragment.
        jackpotController.onPause();
    }

    @Override
    public void onResume() {
        // All three loaders are restarted on every resume, so price, jackpot and draw data are
        // refreshed each time the screen returns.
        super.onResume();

        /*Start loading data from server*/
        restartLoaders(allLoaders, null, this, false, loadingObserver);

        final Activity activity = getActivity();
        // The activity can be null if the fragment is already detached; then no menu item, price
        // refresh or listener setup happens.
        if (activity != null) {

            ImageView v = new ImageView(activity);
            v.setImageResource(R.drawable.lucky_with_margin);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click may arrive after the fragment's view is gone, so nothing is
                    // launched without it.
                    if (getView() != null) {
                        CheckBox gluecksSpirale = (CheckBox) getView().findViewById(R.id.spiralOfLuckCheckBox);
                        CheckBox spielSiebenSieben = (CheckBox) getView().findViewById(R.id.spiel77CheckBox);
                        CheckBox superSix = (CheckBox) getView().findViewById(R.id.super6CheckBox);
                        CheckableButton ziehungMiSa = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
                        CheckableButton ziehungMi = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
                        CheckableButton ziehungSa = (CheckableButton) getView().findViewById(R.id.drawingCheck3);

                        // The chooser gets the boards and ticket number, plus the add-on flags and
                        // a term. The term follows the same priority as getDrawCycle: mi, then sa,
                        // then mi|sa, else empty.
                        final Bundle bundle = bundleFromViews();

                        if (gluecksSpirale != null) {
                            bundle.putBoolean("glucksspirale", gluecksSpirale.isChecked());
                        }
                        if (spielSiebenSieben != null) {
                            bundle.putBoolean("spiel77", spielSiebenSieben.isChecked());
                        }
                        if (superSix != null) {
                            bundle.putBoolean("super6", superSix.isChecked());
                        }

                        if (ziehungMi.isChecked()) {
                            bundle.putString("term", "mi");
                        } else if (ziehungSa.isChecked()) {
                            bundle.putString("term", "sa");
                        } else if (ziehungMiSa.isChecked()) {
                            bundle.putString("term", "mi|sa");
                        } else {
                            bundle.putString("term", "");
                        }

                        final Intent intent = new Intent(activity, LuckyTicketChooserActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ACTION_LUCKY_TICKET);
                    }
                }

            });
            ((LottoActivity) activity).setRightMenuItemView(v);

            // Recalculates the price and reattaches the board listeners that onClick removed
            // before opening the board activity.
            refreshTicketsNumberForPrice();
            setBoardsListeners(true, boardIds);
            GoogleAnalytics.send(activity, GoogleAnalytics.Event.LOTTO_OVERVIEW);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a 500 ms delay, the analytics event and survey run only if the fragment is still
        // attached at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                final Activity activity = getActivity();
                if(activity != null) {
                    ApptentiveAnalytics.send(activity, ApptentiveAnalytics.Event.LOTTO_6_OF_49);
                    ApptentiveAnalytics.showSurvey(activity, ApptentiveAnalytics.Event.LOTTO_6_OF_49);
                }
            }
        }, 500);
        // Extras are applied before handleButtons, so its price sync reads the checkbox states the
        // extras just set.
        fillFromExtras();
        handleButtons(getView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When a jackpot hunter item is chosen, resetPrice drops the draw day and resets the
        // interval to 1.
        jackpotController = JackpotController.build(getActivity(), (ViewGroup) view, JackpotHunter.Type.Lotto6aus49, new JackpotController.JackpotHunterChosenCallback() {
            @Override
            public void onItemChosen() {
                resetPrice();
            }
        });

        CheckableButton drawing1 = (CheckableButton) view.findViewById(R.id.drawingCheck1);
        CheckableButton drawing2 = (CheckableButton) view.findViewById(R.id.drawingCheck2);
        CheckableButton drawing3 = (CheckableButton) view.findViewById(R.id.drawingCheck3);
        CheckableButton longTerm = (CheckableButton) view.findViewById(R.id.ticketDurationCheck);
        CheckableButton week1 = (CheckableButton) view.findViewById(R.id.weekTermCheck1);
        CheckableButton week2 = (CheckableButton) view.findViewById(R.id.weekTermCheck2);
        CheckableButton week3 = (CheckableButton) view.findViewById(R.id.weekTermCheck3);
        CheckableButton week4 = (CheckableButton) view.findViewById(R.id.weekTermCheck4);
        CheckBox gluecksSpirale = (CheckBox) view.findViewById(R.id.spiralOfLuckCheckBox);
        // The draw, duration and week buttons are toggled by the controller as a group.
        // Glücksspirale is registered separately for subscription toggling.
        jackpotController.addViewsToToggle(drawing1, drawing2, drawing3, longTerm, week1, week2, week3, week4);
        jackpotController.addViewsToToggleForSubscription(gluecksSpirale);

        jackpotController.init();
    }

    /*Price*/

    @Override
    protected void handleIntervalChkForPrice(CheckableButton v, int interval) {
        // Only a checked button sets the interval. Unchecking keeps the previous interval in the
        // model but still recalculates.
        if (v.isChecked()) {
            model.setInterval(interval);
        }
        calculatePrice();
    }

    @Override protected void resetJackpotFields() {
        jackpotController.resetJackpotFields();
    }

    private void addRandomNumbers(int num) {
        // Runs only if some board has fewer than six numbers, since getNumberOfSelection(false)
        // counts incomplete boards. Board listeners are off while boards are rewritten.
        if (getNumberOfSelection(false) > 0) {
            setBoardsListeners(false, boardIds);

            ArrayList<Integer>[] result =
                RandomProvider.getInstance()
                    .execute(RandomProvider.GenerateMode.LOTTO_6_OF_49, num);

            // each generated list fills the first board that is not yet full
            outter:
            for (ArrayList<Integer> list : result) {
                // boardsFilled restarts at 1 for every list, so the labeled break ends the outer
                // loop after the first list only when num is 1. For larger num, every list is
                // placed in the first board still under six numbers; a partly filled board counts
                // as open. For example, with boards 1 and 3 full and num 2, the lists go to boards
                // 2 and 4. Lists left over once all twelve are full find no board and are dropped.
                int boardNumber = 1;
                int boardsFilled = 1;
                for (int boardId : boardIds) {
                    if (((BoardView) getView().findViewById(boardId)).getSelectedNumbersSet().size()
                        < MAX_NUMBERS) {
                        L.d("Filling board: " + boardNumber);
                        Set<Integer> set = new HashSet<Integer>();
                        //noinspection SuspiciousMethodCalls
                        set.addAll(list);
                        BoardView board = (BoardView) getView().findViewById(boardId);
                        board.setSelectedNumbersSet(set);
                        board.setOverlayColor(getResources().getColor(R.color.orange80));
                        if (num == boardsFilled++) {
                            break outter;
                        }
                        break;
                    }
                    boardNumber++;
                }
            }
            setBoardsListeners(true, boardIds);
        }
    }

    /**
     * GAME_NAME marks the bundle for fillFromExtras. The boardN keys are the ones fillBoards reads
     * back, so all three must stay in step.
     */
    private Bundle bundleFromViews() {
        Bundle bundle = new Bundle();
        bundle.putString("GAME_NAME", "LOTTO_6_OF_49");
        bundle.putSerializable("special_board", createSerializableFromTicketNumber());
        bundle.putSerializable("board1", getSet(R.id.board1));
        bundle.putSerializable("board2", getSet(R.id.board2));
        bundle.putSerializable("board3", getSet(R.id.board3));
        bundle.putSerializable("board4", getSet(R.id.board4));
        bundle.putSerializable("board5", getSet(R.id.board5));
        bundle.putSerializable("board6", getSet(R.id.board6));
        bundle.putSerializable("board7", getSet(R.id.board7));
        bundle.putSerializable("board8", getSet(R.id.board8));
        bundle.putSerializable("board9", getSet(R.id.board9));
        bundle.putSerializable("board10", getSet(R.id.board10));
        bundle.putSerializable("board11", getSet(R.id.board11));
        bundle.putSerializable("board12", getSet(R.id.board12));
        return bundle;
    }

    private void calculatePrice() {
        Double price;
        View rootView = getView();
        if (this.calculator != null) {
            // The calculator always gets a draw day. When none is set, Wednesday is stored in the
            // model and stays there until a draw handler or resetPrice replaces it.
            if (model.getZiehung() == null) {
                L.d("Setting Default Ziehung: 'MI' for price calculator.");
                model.setZiehung(LottoModel.Ziehung.MI);
            }
            price = this.calculator.calculate(model);
            // German currency formatting, so a price of 12.5 is shown as 12,50 €.
            NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            if (rootView != null) {
                TextView priceText = getPriceBarManager().getPriceTextView();
                if (priceText != null) {
                    priceText.setText(currencyFormat.format(price));
                }
            }
        } else {
            L.e("Null calculator... Not provided pricemodel from web ?");
        }
    }

    /*Functions*/
    private int countFilledBoards() {
        // Counts boards with exactly six numbers; sendTicket uses this to choose the quick-tipp
        // field count.
        int counter = 0;
        for (boolean b : getBoardsStatuses()) {
            if (b) {
                ++counter;
            }
        }
        return counter;
    }

    private HashMap<Integer, String> createBlocks() {
        HashMap<Integer, String> block = new HashMap<Integer, String>();
        // Keys are 1-based board positions, and the counter advances even for empty boards. With
        // boards 1 and 3 filled, the keys are 1 and 3. Any non-empty board is included, not just
        // complete ones.
        int counter = 1;
        for (int boardId : boardIds) {
            BoardView boardView = (BoardView) getView().findViewById(boardId);
            if (!boardView.getSelectedNumbersSet().isEmpty()) {
                String values = null;
                for (int num : boardView.getSelectedNumbersSet()) {
                    // Numbers are joined with a pipe in the set's iteration order, e.g. three
                    // numbers become "3|17|42".
                    if (android.text.TextUtils.isEmpty(values)) {
                        values = String.valueOf(num);
                    } else {
                        values += "|" + String.valueOf(num);
                    }
                }
                block.put(counter, values);
            }
            counter++;
        }
        return block;
    }

    private String createStringFromTicketNumber() {
        String special = "";

        // Concatenates the digit views in textViewIds order into one ticket-number string. Missing
        // views are skipped.
        for (int id : textViewIds) {
            TextView textView = (TextView) getView().findViewById(id);
            if (textView != null && textView.getText() != null) {
                special += textView.getText().toString();
            }
        }
        return special;
    }

    private void fillAllData(Bundle extras) {
        // A null or empty bundle changes nothing.
        if (extras != null && !extras.isEmpty()) {

            View root = getView();
            if (root != null) {
                fillBoards(extras);
                @SuppressWarnings("unchecked")
                HashMap<Integer, Integer> specialBoard =
                        (HashMap<Integer, Integer>) extras.getSerializable("special_board");
                // special_board maps position 0, 1, 2 and so on to the digit for each view in
                // textViewIds order.
                int counter = 0;
                for (int id : textViewIds) {
                    TextView textView = (TextView) root.findViewById(id);
                    if (specialBoard != null) {
                        textView.setText(String.valueOf(specialBoard.get(counter++)));
                    }
                }

                ((CheckableButton) root.findViewById(R.id.drawingCheck1)).setChecked(false);
                ((CheckableButton) root.findViewById(R.id.drawingCheck2)).setChecked(false);
                ((CheckableButton) root.findViewById(R.id.drawingCheck3)).setChecked(false);

                // Missing boolean extras read as false, so an add-on not in the bundle ends up
                // unchecked.
                CheckBox chkGluecksspirale = ((CheckBox) root.findViewById(R.id.spiralOfLuckCheckBox));
                if (chkGluecksspirale != null) {
                    chkGluecksspirale.setChecked(extras.getBoolean("glucksspirale"));
                }

                CheckBox chkGame77 = ((CheckBox) root.findViewById(R.id.spiel77CheckBox));
                if (chkGame77 != null) {
                    chkGame77.setChecked(extras.getBoolean("spiel77"));
                }

                CheckBox chkSuper6 = ((CheckBox) root.findViewById(R.id.super6CheckBox));
                if (chkSuper6 != null) {
                    chkSuper6.setChecked(extras.getBoolean("super6"));
                }
                refreshTicketsNumberForPrice();
            }
        }
    }

    private void fillBoards(Bundle bundle) {
        // A null bundle is ignored. Keys follow the board1 to board12 naming from bundleFromViews.
        if (bundle != null) {
            setBoard(bundle, R.id.board1, "board1");
            setBoard(bundle, R.id.board2, "board2");
            setBoard(bundle, R.id.board3, "board3");
            setBoard(bundle, R.id.board4, "board4");
            setBoard(bundle, R.id.board5, "board5");
            setBoard(bundle, R.id.board6, "board6");
            setBoard(bundle, R.id.board7, "board7");
            setBoard(bundle, R.id.board8, "board8");
            setBoard(bundle, R.id.board9, "board9");
            setBoard(bundle, R.id.board10, "board10");
            setBoard(bundle, R.id.board11, "board11");
            setBoard(bundle, R.id.board12, "board12");
        }
    }

    private void fillFromExtras() {
        // Only extras tagged as this game are applied. GAME_NAME is removed from the activity's
        // intent afterwards, so the next onStart does not overwrite the user's edits with the same
        // extras.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null
            && extras.containsKey("GAME_NAME")
            && extras.getString("GAME_NAME").contentEquals("LOTTO_6_OF_49")) {

            fillAllData(extras);
            getActivity().getIntent().removeExtra("GAME_NAME");
        }
    }

    private int getBoardNumber(View view) {
        // Returns 0 for any view that is not a board; onClick relies on this to tell board taps
        // apart.
        int boardNumber = 0;
        switch (view.getId()) {
            case R.id.board1:
                boardNumber = 1;
                break;
            case R.id.board2:
                boardNumber = 2;
                break;
            case R.id.board3:
                boardNumber = 3;
                break;
            case R.id.board4:
                boardNumber = 4;
                break;
            case R.id.board5:
                boardNumber = 5;
                break;
            case R.id.board6:
                boardNumber = 6;
                break;
            case R.id.board7:
                boardNumber = 7;
                break;
            case R.id.board8:
                boardNumber = 8;
                break;
            case R.id.board9:
                boardNumber = 9;
                break;
            case R.id.board10:
                boardNumber = 10;
                break;
            case R.id.board11:
                boardNumber = 11;
                break;
            case R.id.board12:
                boardNumber = 12;
                break;
        }
        return boardNumber;
    }

    private ArrayList<Boolean> getBoardsStatuses() {
        // One flag per board in boardIds order, true only when the board holds exactly six
        // numbers.
        ArrayList<Boolean> selectionResults = new ArrayList<Boolean>();

        for (int boardId : boardIds) {
            boolean result = getSet(boardId).size() == MAX_NUMBERS;
            selectionResults.add(result);
        }
        return selectionResults;
    }

    private int getNumberOfSelection(boolean full) {
        // With true it counts complete boards, with false it counts incomplete ones, empty
        // included. For example, three complete boards give 3 and 9.
        return Collections.frequency(getBoardsStatuses(), full);
    }

    private void handleButtons(View root) {
        // Listeners are attached only to views present in the layout. The model is then synced
        // from the current check states so the price matches restored or prefilled options.
        super.handleIntervalButtons(root);

        CheckBox gluecksSpirale = (CheckBox) root.findViewById(R.id.spiralOfLuckCheckBox);
        CheckBox spielSiebenSieben = (CheckBox) root.findViewById(R.id.spiel77CheckBox);
        CheckBox superSix = (CheckBox) root.findViewById(R.id.super6CheckBox);
        CheckableButton ziehungMiSa = (CheckableButton) root.findViewById(R.id.drawingCheck1);
        CheckableButton ziehungMi = (CheckableButton) root.findViewById(R.id.drawingCheck2);
        CheckableButton ziehungSa = (CheckableButton) root.findViewById(R.id.drawingCheck3);
        CheckableButton duration = (CheckableButton) root.findViewById(R.id.ticketDurationCheck);

        View[] views = {gluecksSpirale, spielSiebenSieben, superSix, ziehungMi, ziehungMiSa, ziehungSa, duration};

        for(View view : views){
            if(view != null){
                view.setOnClickListener(this);
            }
        }

        handleGameTypeChkForPrice(gluecksSpirale, LottoModel.Games.GLUCKSPIRRALE);
        handleGameTypeChkForPrice(spielSiebenSieben, LottoModel.Games.SPIEL_77);
        handleGameTypeChkForPrice(superSix, LottoModel.Games.SUPER_6);
        // The draw handlers run in the order both, Wednesday, Saturday. If several are checked,
        // the last checked one is left in the model.
        handleZiehungChkForPrice(ziehungMiSa, LottoModel.Ziehung.MI_SA);
        handleZiehungChkForPrice(ziehungMi, LottoModel.Ziehung.MI);
        handleZiehungChkForPrice(ziehungSa, LottoModel.Ziehung.SA);
    }

    private void handleGameTypeChkForPrice(Checkable v, LottoModel.Games game) {
        // A missing view is skipped entirely, including the price recalculation.
        if (v != null) {
            if(v.isChecked()){
                model.addGame(game);
            } else {
                model.removeGame(game);
            }
            calculatePrice();
        }
    }

    private void handleZiehungChkForPrice(CheckableButton v, LottoModel.Ziehung ziehung) {
        if (v != null) {
            // Unchecking does not clear the draw day; the model keeps the last checked one.
            if (v.isChecked()) {
                model.setZiehung(ziehung);
            }
            calculatePrice();
        }
    }

    private boolean isFilledAtLeastOneField() {
        // Stops at the first complete board; partly filled boards do not count.
        boolean result = false;
        for (int id : boardIds) {
            if (getSet(id).size() == MAX_NUMBERS) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isZiehungSet() {
        // Reads the buttons rather than the model, because the model may hold the Wednesday
        // default set by calculatePrice.
        CheckableButton ziehungMiSa = (CheckableButton) getView().findViewById(R.id.drawingCheck1);
        CheckableButton ziehungMi = (CheckableButton) getView().findViewById(R.id.drawingCheck2);
        CheckableButton ziehungSa = (CheckableButton) getView().findViewById(R.id.drawingCheck3);
        return (ziehungMi.isChecked() || ziehungMiSa.isChecked() || ziehungSa.isChecked());
    }

    private void refreshTicketsNumberForPrice() {
        // Only complete boards are priced as tickets; partly filled ones are ignored.
        model.setNumberOfTickets(getNumberOfSelection(true));
        calculatePrice();
    }


    private void resetLayout() {
        View root = getView();
        if (root != null) {
            //noinspection ConstantConditions
            ((ScrollView) root.findViewById(R.id.ticket_scroll_view)).fullScroll(ScrollView.FOCUS_UP);

            CheckBox gluecksSpirale = (CheckBox) root.findViewById(R.id.spiralOfLuckCheckBox);
            if (gluecksSpirale != null)
                gluecksSpirale.setChecked(false);
            CheckBox spiel77 = (CheckBox) root.findViewById(R.id.spiel77CheckBox);
            if (spiel77 != null)
                spiel77.setChecked(false);
            CheckBox super6 = (CheckBox) root.findViewById(R.id.super6CheckBox);
            if (super6 != null)
                super6.setChecked(false);
            // The add-on boxes were just unchecked, so these calls remove the games from the model
            // and recalculate.
            handleGameTypeChkForPrice(gluecksSpirale, LottoModel.Games.GLUCKSPIRRALE);
            handleGameTypeChkForPrice(spiel77, LottoModel.Games.SPIEL_77);
            handleGameTypeChkForPrice(super6, LottoModel.Games.SUPER_6);
            ((CheckableButton) root.findViewById(R.id.drawingCheck1)).setChecked(false);
            ((CheckableButton) root.findViewById(R.id.drawingCheck2)).setChecked(false);
            ((CheckableButton) root.findViewById(R.id.drawingCheck3)).setChecked(false);
            // Clears the duration and week buttons; the jackpot fields follow.
            resetDurationAndWeekCheckable(root);

            resetJackpotFields();

            refreshTicketsNumberForPrice();

            // A fresh random ticket number replaces the old one.
            setTicketRandomNumber(RandomTicket.LOTTO, root, RandomProvider.GenerateMode.LOTTO_TICKET_NUMBER);
        }
    }

    private void resetPrice(){
        // With the draw day cleared, calculatePrice falls back to Wednesday.
        model.setZiehung(null);
        model.setInterval(1);
        calculatePrice();
    }

    private void sendTicket() {
        // The send click has checked that a complete board and a draw day or hunter exist, which
        // getDrawCycle needs to avoid throwing.
        CheckBox gluecksSpirale = (CheckBox) getView().findViewById(R.id.spiralOfLuckCheckBox);
        CheckBox spielSiebenSieben = (CheckBox) getView().findViewById(R.id.spiel77CheckBox);
        CheckBox superSix = (CheckBox) getView().findViewById(R.id.super6CheckBox);
        CheckableButton subscription = (CheckableButton) getView().findViewById(R.id.ticketDurationCheck);

        // The outer URI asks for a web view of the quick-tipp screen as a sub-screen. All ticket
        // details travel inside the single params.url parameter.
        final Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
        uriBuilder.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
        uriBuilder.addQueryParameter("content", Lotto24Screen.QUICKTIPP.getName());
        uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

        final QuickTippParamsBuilder paramsBuilder =
                new QuickTippParamsBuilder(QuickTippParamsBuilder.ProductPrefix.LOTTO,
                                           QuickTippParamsBuilder.QuicktippFields.getQuicktippField(
                                                   countFilledBoards()),
                                           QuickTippParamsBuilder.Target.BASKET)
                        .addLottoTicketNumber(createStringFromTicketNumber())
                        .addSpiel77(spielSiebenSieben.isChecked())
                        .addSuper6(superSix.isChecked())
                        .addJackpotHunter(jackpotController.isHunterChecked())
                        .addSubscription(subscription.isChecked())
                        .addDuration(getDuration())
                        .addDrawCycle(getDrawCycle())
                        .addVoucherId(voucherId);

        // Glücksspirale reuses the same ticket number and the Lotto subscription and duration
        // settings.
        if (gluecksSpirale != null && gluecksSpirale.isChecked()) {
            paramsBuilder.addGluecksSpiraleTicket(createStringFromTicketNumber())
                         .addGluecksSpiraleSubscription(subscription.isChecked())
                         .addGluecksSpiraleDuration(getDuration());
        }

        final HashMap<Integer, String> blocks = createBlocks();
        final Set<Map.Entry<Integer, String>> blocksEntries = blocks.entrySet();
        // HashMap order is unspecified, so blocks are added in no fixed order; each carries its
        // own board number.
        for (final Map.Entry<Integer, String> blockEntry : blocksEntries) {
            paramsBuilder.addBlock(blockEntry.getKey(), blockEntry.getValue());
        }

        uriBuilder.addQueryParameter("params.url", paramsBuilder.build());

        final Uri uri = uriBuilder.build();

        L.d("URI to open is: " + uri);

        final Intent sendTicket = new Intent(getActivity(), LottoSubactivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("url.extra", uri.toString());
        sendTicket.putExtras(bundle);

        // Returning with ACTION_SEND_TICKET resets the form in onActivityResult.
        startActivityForResult(sendTicket, ACTION_SEND_TICKET);

    }


    private void startBoardActivity(int boardNumber) {
        Bundle bundle = bundleFromViews();
        bundle.putString("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());
        // The board activity's page index is 0-based, so tapping board 3 opens page 2. The
        // subtitle is null if the jackpot has not loaded yet.
        bundle.putInt("STARTING_TICKET_PAGE", boardNumber - 1);
        bundle.putString("Jackpot", subtitle);
        bundle.putInt("GAME_MODE", 1);
        Intent intent = new Intent(getActivity(), Lotto6of49BoardActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTION_BOARD);
    }
}
