/*
 * Runs the EuroJackpot ticket form: eight board views, each taking five numbers and two stars,
 * filled by hand in a board editor activity, by random fill buttons, or from a lucky ticket
 * chooser. Each of these paths passes boards as a Bundle with "boardN_0" (numbers) and "boardN_1"
 * (stars) keys, written by bundleFromViews and read by fillBoards. Three cursor loaders supply the
 * jackpot subtitle, the price model and the next draw cut-off time. After each change to the
 * boards or the interval, the shared EuroJackpotModel is updated and re-priced. Sending builds a
 * URI with one block per full board and opens it in a sub-activity; when that returns, the form is
 * cleared.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.activities.EuroJackpotBoardActivity;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.LuckyTicketChooserActivity;
import de.brareza.app.jackpot.JackpotController;
import de.brareza.app.jackpot.JackpotHunter;
import de.brareza.app.models.games.DrawInfo;
import de.brareza.app.models.games.Jackpot;
import de.brareza.app.models.games.Product;
import de.brareza.app.models.games.prices.EuroJackpotPriceModel;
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
import de.brareza.app.utilities.price.EuroJackpotCalculator;
import de.brareza.app.utilities.price.EuroJackpotModel;
import de.brareza.app.views.CheckableButton;
import de.brareza.app.views.JPBoardView;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as loader callback for the three cursor loaders and as click listener for the boards, the
 * random buttons, the duration check and the send button.
 */
public class EuroJackpotFragment extends GameWrapperFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = EuroJackpotFragment.class.getSimpleName();

    /**
     * Loader ids, dispatched in onCreateLoader and onLoadFinished; allLoaders lists all three so
     * onResume can restart them together.
     */
    private static final int EURO_JACKPOT = 514;
    private static final int PRICE_MODEL_EJP = 516;
    private static final int NEXT_DRAW_EUROJACKPOT = 517;
    private static final int[] allLoaders = {EURO_JACKPOT, PRICE_MODEL_EJP, NEXT_DRAW_EUROJACKPOT};

    /**
     * Stays null until the price model loader delivers a non-null model; until then calculatePrice
     * logs an error and leaves the price text as it is.
     */
    private EuroJackpotCalculator calculator;

    /**
     * Built in onViewCreated; onClick, onPause and sendTicket dereference it, so they rely on the
     * view having been created.
     */
    private JackpotController jackpotController;
    /**
     * Request codes for startActivityForResult; onActivityResult routes on them.
     */
    private static final int ACTION_LUCKY_TICKET = 258;
    private static final int ACTION_BOARD = 259;
    private static final int ACTION_SEND_TICKET = 260;

    /**
     * Board view ids in display order: position plus one is the board number returned by
     * getBoardNumber and used as the block key in createBlocks.
     */
    private final int[] boardIds = new int[]{
            R.id.board1, R.id.board2, R.id.board3, R.id.board4,
            R.id.board5, R.id.board6, R.id.board7, R.id.board8
    };
    /**
     * Holds the number of full boards and the draw interval; calculatePrice hands it to the
     * calculator.
     */
    private EuroJackpotModel model = new EuroJackpotModel();

    /**
     * Jackpot text shown as the activity subtitle; it is null until jackpot data arrives and is
     * passed to the board editor as the "Jackpot" extra.
     */
    private String subtitle;

    public EuroJackpotFragment() {
        super(R.layout.ejp_form_ticket, R.string.game_name_euro_jackpot);
    }

    @Override
    public void initViews(View viewRoot) {
        // Wires the four random buttons to this listener and generates a fresh ticket number
        // before the duration check gets its listener.
        initViewsForRandomizer(viewRoot);
        setTicketRandomNumber(RandomTicket.EUROJACKPOT, viewRoot, RandomProvider.GenerateMode.EUROJACKPOT_TICKET_NUMBER);
        viewRoot.findViewById(R.id.ticketDurationCheck).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dropped when the view is gone, because every branch looks up board views
        // through getView().
        final View view = getView();
        if (view != null) {
            switch (requestCode) {
                // The layout is reset first, then the returned boards and ticket number replace
                // the current ones.
                case ACTION_LUCKY_TICKET: //Data with board contents
                    if (resultCode == Activity.RESULT_OK) {
                        resetLayout();
                        fillAllData(data.getExtras());
                        refreshTicketsNumberForPrice();
                    }
                    break;
                // The board editor returns only boards, so the ticket number and checks are kept.
                case ACTION_BOARD:
                    if (resultCode == Activity.RESULT_OK) {
                        fillBoards(data.getExtras());
                        refreshTicketsNumberForPrice();
                    }
                    break;
                // Runs for any result code. With an empty bundle, each board gets whatever getSet
                // yields for an absent key; a null or empty set clears its numbers and stars and
                // sets the lighter overlay.
                case ACTION_SEND_TICKET:
                    resetLayout();
                    fillBoards(new Bundle());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Non-zero only for the eight board views, which separates board taps from button taps.
        final int boardNumber = getBoardNumber(v);
        if (boardNumber > 0) {
            // The tapped board and all others lose their listeners so a quick second tap cannot
            // open another editor; onResume restores them.
            v.setOnClickListener(null);
            setBoardsListeners(false, boardIds);
            startBoardActivity(boardNumber);
        } else {
            switch (v.getId()) {
                // Each random button fills that many boards, then the price follows the new count
                // of full boards.
                case R.id.button_plus_one:
                    addRandomNumbers(1);
                    refreshTicketsNumberForPrice();
                    break;

                case R.id.button_plus_two:
                    addRandomNumbers(2);
                    refreshTicketsNumberForPrice();
                    break;

                case R.id.button_plus_four:
                    addRandomNumbers(4);
                    refreshTicketsNumberForPrice();
                    break;

                case R.id.button_plus_eight:
                    addRandomNumbers(8);
                    refreshTicketsNumberForPrice();
                    break;
                // The button is toggled here before the jackpot fields are reset and the
                // superclass handles the click, so both see the new checked state.
                case R.id.ticketDurationCheck:
                    ((CheckableButton) v).onClick(v);
                    jackpotController.resetJackpotFields();
                    super.onClick(v);
                    break;
                case R.id.btnSendTicket:
                    handleSendTicketAction();
                    break;
                // Any other view, such as the week interval buttons, goes to the superclass.
                default:
                    super.onClick(v);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Each known loader id maps to one path under the SimpleREST content URI; an unknown id
        // returns null.
        CursorLoader cursorLoader = null;
        switch (i) {
            case EURO_JACKPOT:
                final Uri jackpotUri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/26");
                cursorLoader = new CursorLoader(getActivity(), jackpotUri, null, null, null, null);
                break;
            case PRICE_MODEL_EJP:
                final Uri priceModelUri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/31");
                cursorLoader = new CursorLoader(getActivity(), priceModelUri, null, null, null, null);
                break;

            case NEXT_DRAW_EUROJACKPOT:
                final Uri nextEuroJackpotUri = Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/13");
                cursorLoader = new CursorLoader(getActivity(), nextEuroJackpotUri, null, null, null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Each branch parses the cursor with the request type matching its loader.
        switch (loader.getId()) {
            case EURO_JACKPOT:
                final Jackpot euroJackpot = Jackpot.fromCursor(data, LottoStorage.SimpleRESTRequestType.JACKPOT_EUROJACKPOT);
                // Each cursor is left open after parsing, because the loader owns it and may
                // deliver it again.

                if (Jackpot.isJackpotDataAvailible(euroJackpot)) {
                    // Built only when jackpot data is available; otherwise subtitle keeps its
                    // previous value, or null.
                    subtitle = getString(R.string.jackpot) + " " + TextUtils.getMIOJackpot(euroJackpot.getGk1());
                    ((LottoActivity) getActivity()).setSubtitle(subtitle);
                }
                break;
            case PRICE_MODEL_EJP:
                // The calculator is replaced only for a non-null model, and the price is
                // recomputed at once so the displayed total appears as soon as the model loads.
                EuroJackpotPriceModel ejpPrice = EuroJackpotPriceModel.fromCursor(data, LottoStorage.SimpleRESTRequestType.PRICE_MODEL_EURO_JACKPOT);
                if (ejpPrice != null) {
                    calculator = new EuroJackpotCalculator(ejpPrice);
                    refreshTicketsNumberForPrice();
                }
                break;
            case NEXT_DRAW_EUROJACKPOT:
                // The next draw info sets the cut-off time for the EuroJackpot product through the
                // superclass.
                final DrawInfo lotto = DrawInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.NEXT_DRAW_EURO_JAKCPOT);
                setCutOffTime(Product.EURO_JACKPOT, lotto);
                break;
        }
    }

    /**
     * No cursor is kept in a field, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        // The jackpot controller pauses after the superclass has run its own pause handling.
        jackpotController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three loaders restart on each resume so jackpot, price model and draw time are
        // refreshed; the price is then recomputed, and board listeners removed by onClick are
        // turned back on.
        restartLoaders(allLoaders, null, this, false, loadingObserver);
        refreshTicketsNumberForPrice();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.EUROJACKPOT_OVERVIEW);
        setBoardsListeners(true, boardIds);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The Handler posts to the thread that runs onStart; after 500 ms the fragment may be
        // detached, hence the null check on the activity.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity != null) {
                    ApptentiveAnalytics.send(activity, ApptentiveAnalytics.Event.LOTTO_EUROJACKPOT);
                    ApptentiveAnalytics.showSurvey(activity, ApptentiveAnalytics.Event.LOTTO_EUROJACKPOT);
                }
            }
        }, 500);

        // Intent extras are applied before the interval buttons are set up from the current view.
        fillFromExtras();
        handleIntervalButtons(getView());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller works inside the root view; choosing a hunter item resets the interval to
        // 1 and re-prices the ticket.
        jackpotController = JackpotController.build(getActivity(), (ViewGroup) view, JackpotHunter.Type.EuroJackpot, new JackpotController.JackpotHunterChosenCallback() {
            @Override
            public void onItemChosen() {
                resetPrice();
            }
        });

        CheckableButton longTermCheckableButton = (CheckableButton) view.findViewById(R.id.ticketDurationCheck);
        CheckableButton week1CheckableButton = (CheckableButton) view.findViewById(R.id.weekTermCheck1);
        CheckableButton week2CheckableButton = (CheckableButton) view.findViewById(R.id.weekTermCheck2);
        CheckableButton week3CheckableButton = (CheckableButton) view.findViewById(R.id.weekTermCheck3);
        CheckableButton week4CheckableButton = (CheckableButton) view.findViewById(R.id.weekTermCheck4);

        // These five check buttons are handed to the controller, which toggles them together with
        // its own fields.
        jackpotController.addViewsToToggle(longTermCheckableButton, week1CheckableButton, week2CheckableButton, week3CheckableButton, week4CheckableButton);
        jackpotController.init();
        // The lucky ticket icon goes into the activity's menu, and the boards get their click
        // listeners.
        addLuckyTicketAction(view);
        setBoardsListeners(true, boardIds);
    }

    @Override
    protected Serializable createSerializableFromTicketNumber(View v) {
        // Returns the ticket number text, or the superclass result for null when there is no view
        // or the text is empty.
        final View view = getView();
        if (view == null) {
            return super.createSerializableFromTicketNumber(null);
        } else {
            final TextView txtTicketNumber = (TextView) view.findViewById(R.id.ticket_number);
            final CharSequence ticketNumber = txtTicketNumber.getText();
            return android.text.TextUtils.isEmpty(ticketNumber) ? super.createSerializableFromTicketNumber(null)
                    : txtTicketNumber.getText().toString();
        }
    }

    @Override
    protected void handleIntervalChkForPrice(CheckableButton v, int interval) {
        // The interval is stored only when the button is checked; unchecking keeps the previous
        // interval, but the price is recomputed in both cases.
        if (v.isChecked()) {
            model.setInterval(interval);
        }
        calculatePrice();
    }

    @Override
    protected void resetJackpotFields() {
        jackpotController.resetJackpotFields();
    }

    @Override
    protected void restoreTicketNumber(Serializable extra) {
        // Needs a created view; an extra that is not a String clears the ticket number.
        TextView txtTicketNumber = (TextView) getView().findViewById(R.id.ticket_number);
        txtTicketNumber.setText(extra instanceof String ? (String) extra : "");
    }

    /**
     * Type 0 reads the board's numbers, any other type its stars. A partial selection yields an
     * empty set, so incomplete boards are passed on as blank: 3 numbers give an empty set, 5 give
     * the selected set, and 1 star gives an empty set. Without a view, the result is always empty.
     */
    HashSet<Integer> getSet(int boardId, int type) {
        final HashSet<Integer> set;
        if (getView() == null) {
            set = new HashSet<>();
        } else {
            if (type == 0) {
                set = ((JPBoardView) getView().findViewById(boardId)).getSelectedNumbersSet();
                if (!(set.isEmpty() || set.size() == 5)) {
                    return new HashSet<>();
                }
            } else {
                set = ((JPBoardView) getView().findViewById(boardId)).getSelectedStarsSet();
                if (!(set.isEmpty() || set.size() == 2)) {
                    return new HashSet<>();
                }
            }
        }
        return set;
    }

    /**
     * A click bundles all boards, the current ticket number and GAME_NAME "JACKPOT" and opens the
     * chooser; its result arrives under ACTION_LUCKY_TICKET.
     */
    private void addLuckyTicketAction(final View view) {
        ImageView actionView = new ImageView(getActivity());
        actionView.setImageResource(R.drawable.lucky_with_margin);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = bundleFromViews();
                bundle.putString("ticket_number", ((TextView) view.findViewById(R.id.ticket_number)).getText().toString());
                bundle.putString("GAME_NAME", "JACKPOT");
                Intent chooserIntent = new Intent(getActivity(), LuckyTicketChooserActivity.class);
                chooserIntent.putExtras(bundle);
                startActivityForResult(chooserIntent, ACTION_LUCKY_TICKET);
            }
        });
        ((LottoActivity) getActivity()).setRightMenuItemView(actionView);
    }

    private void addRandomNumbers(int boards) {
        // Counts boards without five numbers; if all eight are full, nothing is generated.
        final int numberOfSelection = getNumberOfSelection(false);
        if (numberOfSelection > 0) {
            setBoardsListeners(false, boardIds);
            // One pack of numbers per requested board, generated before any board is filled.
            ArrayList<Integer>[] boardExactNumbers = RandomProvider.getInstance().execute(RandomProvider.GenerateMode.EUROJACKPOT, boards);

            // Each generated pack goes to the first board that is not yet filled
            fillLoop:
            for (ArrayList<Integer> oneBoardExactNumberPack : boardExactNumbers) {
                // Both counters start again for each pack, so boards == filledBoards++ holds only
                // on a pack's first fill when boards is 1; for larger counts the outer loop simply
                // runs through all packs. A pack that finds no board with fewer than five numbers
                // is dropped: asking for 8 with 3 unfilled boards fills those 3 and drops 5 packs.
                int boardNumber = 1;
                int filledBoards = 1;
                for (int oneBoardId : boardIds) {
                    JPBoardView boardView = (JPBoardView) getView().findViewById(oneBoardId);

                    // Any board with fewer than five numbers counts as free, so a partial
                    // selection is overwritten.
                    if (boardView.getSelectedNumbersSet().size() < 5) {
                        L.d("Filling board: " + boardNumber);
                        Set<Integer> boardNumbers = new HashSet<>();
                        boardNumbers.addAll(oneBoardExactNumberPack);
                        JPBoardView jpBoardView = ((JPBoardView) getView().findViewById(oneBoardId));
                        jpBoardView.setSelectedNumbersSet(boardNumbers);
                        // Stars are drawn separately, and the darker overlay marks the board as
                        // filled, matching setBoardNumbers.
                        setRandomStars(jpBoardView);
                        jpBoardView.setOverlayColor(getResources().getColor(R.color.orange80));
                        if (boards == filledBoards++) {
                            break fillLoop;
                        }
                        break;
                    }
                    boardNumber++;
                }
            }
            // Listeners are turned off during filling and restored here.
            setBoardsListeners(true, boardIds);
        }
    }

    /**
     * Incomplete boards go out as empty sets through getSet; fillBoards and the called activities
     * read the same keys.
     */
    private Bundle bundleFromViews() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("board1_0", getSet(R.id.board1, 0));
        bundle.putSerializable("board1_1", getSet(R.id.board1, 1));
        bundle.putSerializable("board2_0", getSet(R.id.board2, 0));
        bundle.putSerializable("board2_1", getSet(R.id.board2, 1));
        bundle.putSerializable("board3_0", getSet(R.id.board3, 0));
        bundle.putSerializable("board3_1", getSet(R.id.board3, 1));
        bundle.putSerializable("board4_0", getSet(R.id.board4, 0));
        bundle.putSerializable("board4_1", getSet(R.id.board4, 1));
        bundle.putSerializable("board5_0", getSet(R.id.board5, 0));
        bundle.putSerializable("board5_1", getSet(R.id.board5, 1));
        bundle.putSerializable("board6_0", getSet(R.id.board6, 0));
        bundle.putSerializable("board6_1", getSet(R.id.board6, 1));
        bundle.putSerializable("board7_0", getSet(R.id.board7, 0));
        bundle.putSerializable("board7_1", getSet(R.id.board7, 1));
        bundle.putSerializable("board8_0", getSet(R.id.board8, 0));
        bundle.putSerializable("board8_1", getSet(R.id.board8, 1));
        return bundle;
    }

    private void calculatePrice() {
        View rootView = getView();
        TextView tvTotalPrice;

        if (calculator != null) {
            // The draw is set to FREITAG before every calculation, whatever it was before.
            model.setZiehung(EuroJackpotModel.Ziehung.FREITAG);
            Double price = calculator.calculate(model);
            // German currency formatting, so a price of 2.0 shows as "2,00 €".
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
            if (rootView != null) {
                // The text view comes from the superclass price bar manager; a null view skips the
                // update.
                tvTotalPrice = getPriceBarManager().getPriceTextView();
                if (tvTotalPrice != null) {
                    tvTotalPrice.setText(format.format(price));
                }
            }
        } else {
            L.e("Null calculator... Not provided pricemodel from web ?");
        }
    }

    /**
     * Counts boards with all five numbers, the same total as getNumberOfSelection(true).
     */
    private int countFilledBoards() {
        List<Boolean> boardsStatuses = getBoardsStatuses();
        int countedBoards = 0;

        for (boolean oneBoard : boardsStatuses) {
            if (oneBoard) {
                countedBoards++;
            }
        }

        return countedBoards;
    }

    /**
     * Keys are board positions 1 to 8 and may have gaps: with boards 1 and 3 full, the keys are 1
     * and 3. Values join the numbers and then the stars with "|", in set iteration order rather
     * than sorted, such as "3|14|22|35|48|2|9".
     */
    private HashMap<Integer, String> createBlocks() {
        final HashMap<Integer, String> blocksMap = new HashMap<>();
        int blockNo = 1;

        for (int oneBoardId : boardIds) {
            String blockString = null;
            JPBoardView jpBoardView = (JPBoardView) getView().findViewById(oneBoardId);
            // Stars are added only when all five numbers exist; otherwise blockString stays null
            // and the board is left out.
            if (jpBoardView.getSelectedNumbersSet().size() == 5) {
                for (Integer oneNumber : jpBoardView.getSelectedNumbersSet()) {
                    if (android.text.TextUtils.isEmpty(blockString)) {
                        blockString = String.valueOf(oneNumber);
                    } else {
                        blockString = blockString + "|" + String.valueOf(oneNumber);
                    }
                }

                for (Integer oneNumber : jpBoardView.getSelectedStarsSet()) {
                    blockString = blockString + "|" + String.valueOf(oneNumber);
                }

                blocksMap.put(blockNo, blockString);
            }
            blockNo++;
        }

        return blocksMap;
    }

    /**
     * Requires a created view; the ticket number text is replaced with the bundle's value before
     * re-pricing.
     */
    private void fillAllData(Bundle data) {
        fillBoards(data);
        final TextView txtTicketNumber = (TextView) getView().findViewById(R.id.ticket_number);
        txtTicketNumber.setText(data.getString("ticket_number"));
        refreshTicketsNumberForPrice();
    }

    /**
     * For each board the numbers are applied first, and its stars are applied only if numbers were
     * set.
     */
    private void fillBoards(Bundle data) {
        boolean setUp = false;
        setUp = setBoardNumbers(data, R.id.board1, "board1_0");
        setBoardStars(setUp, data, R.id.board1, "board1_1");

        setUp = setBoardNumbers(data, R.id.board2, "board2_0");
        setBoardStars(setUp, data, R.id.board2, "board2_1");

        setUp = setBoardNumbers(data, R.id.board3, "board3_0");
        setBoardStars(setUp, data, R.id.board3, "board3_1");

        setUp = setBoardNumbers(data, R.id.board4, "board4_0");
        setBoardStars(setUp, data, R.id.board4, "board4_1");

        setUp = setBoardNumbers(data, R.id.board5, "board5_0");
        setBoardStars(setUp, data, R.id.board5, "board5_1");

        setUp = setBoardNumbers(data, R.id.board6, "board6_0");
        setBoardStars(setUp, data, R.id.board6, "board6_1");

        setUp = setBoardNumbers(data, R.id.board7, "board7_0");
        setBoardStars(setUp, data, R.id.board7, "board7_1");

        setUp = setBoardNumbers(data, R.id.board8, "board8_0");
        setBoardStars(setUp, data, R.id.board8, "board8_1");
    }

    private void fillFromExtras() {
        final Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // Only extras marked GAME_NAME "JACKPOT" are applied. The key is then removed from the
            // activity intent so a later onStart does not refill the boards from the same extras.
            if (bundle.containsKey("GAME_NAME") && bundle.getString("GAME_NAME").contentEquals("JACKPOT")) {
                fillAllData(bundle);
                getActivity().getIntent().removeExtra("GAME_NAME");
            }
        }
    }

    /**
     * Maps a board view id to its 1-based number; any other view gives 0.
     */
    private int getBoardNumber(View v) {
        int boardNumber = 0;
        switch (v.getId()) {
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
        }
        return boardNumber;
    }

    /**
     * One entry per board, in boardIds order, true when five numbers are selected; the list is
     * empty without a view, so every count is then 0.
     */
    private ArrayList<Boolean> getBoardsStatuses() {
        final View rootView = getView();
        JPBoardView jpBoard;
        Boolean isFilled;
        final ArrayList<Boolean> boardsStatus = new ArrayList<>();

        if (rootView != null) {
            for (int oneBoardId : boardIds) {
                jpBoard = (JPBoardView) rootView.findViewById(oneBoardId);
                isFilled = jpBoard.getSelectedNumbersSet().size() == 5;
                boardsStatus.add(isFilled);
            }
        }

        return boardsStatus;
    }

    /**
     * Passing true counts full boards, false counts boards that are not full.
     */
    private int getNumberOfSelection(boolean selection) {
        return Collections.frequency(getBoardsStatuses(), selection);
    }

    private void handleSendTicketAction() {
        // At least one full board is needed; otherwise a dialog asks the user to fill one in.
        if (getNumberOfSelection(true) > 0) {
            sendTicket();
        } else {
            DialogUtils.displayLottoDialog(getActivity(), getString(R.string.please_fill_in_at_least_one_field_of), null);
        }
    }

    private void initViewsForRandomizer(View viewRoot) {
        Button randomise1 = (Button) viewRoot.findViewById(R.id.button_plus_one);
        Button randomise2 = (Button) viewRoot.findViewById(R.id.button_plus_two);
        Button randomise4 = (Button) viewRoot.findViewById(R.id.button_plus_four);
        Button randomise8 = (Button) viewRoot.findViewById(R.id.button_plus_eight);

        randomise1.setOnClickListener(this);
        randomise2.setOnClickListener(this);
        randomise4.setOnClickListener(this);
        randomise8.setOnClickListener(this);
    }

    private void refreshTicketsNumberForPrice() {
        // Count only boards with all five numbers selected
        model.setNumberOfTickets(getNumberOfSelection(true));
        // The new count only reaches the display once calculatePrice runs.
        calculatePrice();
    }

    /**
     * Scrolls to the top, clears the duration and week checks and jackpot fields, re-prices, and
     * draws a new ticket number. Board contents are left alone; callers set them afterwards.
     */
    private void resetLayout() {
        final View view = getView();
        if (view != null) {
            ScrollView ticketScrollView = (ScrollView) view.findViewById(R.id.ticket_scroll_view);
            if (ticketScrollView != null) {
                ticketScrollView.fullScroll(View.FOCUS_UP);
            }
            resetDurationAndWeekCheckable(view);
            resetJackpotFields();
            refreshTicketsNumberForPrice();
            setTicketRandomNumber(RandomTicket.EUROJACKPOT, view, RandomProvider.GenerateMode.EUROJACKPOT_TICKET_NUMBER);
        }
    }

    private void resetPrice() {
        // Interval 1 is the value applied when a jackpot hunter item is chosen.
        model.setInterval(1);
        calculatePrice();
    }

    /**
     * Builds a web view URI whose "params.url" carries the quick tipp parameters: field count from
     * full boards, subscription, jackpot hunter, duration, next draw and voucher. It opens the URI
     * in LottoSubactivity under ACTION_SEND_TICKET, whose result clears the form.
     */
    private void sendTicket() {
        //check boxes
        final CheckableButton subscriptionCheck = (CheckableButton) getView().findViewById(R.id.ticketDurationCheck);

        final Lotto24UriBuilder uriBuilder = new Lotto24UriBuilder();
        uriBuilder.setAction(Lotto24UriAction.OPEN_WEB_VIEW);
        uriBuilder.addQueryParameter("content", Lotto24Screen.QUICKTIPP.getName());
        uriBuilder.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());

        final QuickTippParamsBuilder paramsBuilder = new QuickTippParamsBuilder(
                QuickTippParamsBuilder.ProductPrefix.EUROJACKPOT,
                QuickTippParamsBuilder.QuicktippFields.getQuicktippField(countFilledBoards()),
                QuickTippParamsBuilder.Target.BASKET)
                .addSubscription(subscriptionCheck.isChecked())
                .addJackpotHunter(jackpotController.isHunterChecked())
                .addDuration(getDuration())
                .addDrawCycle("next")
                .addVoucherId(voucherId);

        HashMap<Integer, String> blocksMap = createBlocks();

        // HashMap order is not sorted, but each block carries its own board number as key.
        for (Map.Entry<Integer, String> entry : blocksMap.entrySet()) {
            paramsBuilder.addBlock(entry.getKey(), entry.getValue());
        }

        uriBuilder.addQueryParameter("params.url", paramsBuilder.build());
        final Uri uri = uriBuilder.build();

        L.d("URI to open is: " + uri);

        Intent ticketIntent = new Intent(getActivity(), LottoSubactivity.class);
        Bundle b = new Bundle();
        b.putString("url.extra", uri.toString());
        ticketIntent.putExtras(b);
        startActivityForResult(ticketIntent, ACTION_SEND_TICKET);
    }

    /**
     * Returns true only when a non-empty set was applied; otherwise, or with no view, it returns
     * false. An empty or null set clears the numbers and sets the lighter overlay.
     */
    private boolean setBoardNumbers(Bundle data, int boardId, String fieldName) {
        boolean isFilled = false;
        HashSet<Integer> boardNumbers = getSet(data, fieldName);
        final View rootView = getView();

        if (rootView != null) {
            JPBoardView jpBoardView = ((JPBoardView) rootView.findViewById(boardId));

            if (boardNumbers != null && !boardNumbers.isEmpty()) {
                jpBoardView.setSelectedNumbersSet(boardNumbers);
                jpBoardView.setOverlayColor(getResources().getColor(R.color.orange80));
                isFilled = true;
            } else {
                jpBoardView.setSelectedNumbersSet(new HashSet<Integer>());
                jpBoardView.setOverlayColor(getResources().getColor(R.color.orange40));
            }

        }
        return isFilled;
    }

    private void setBoardStars(boolean numbersSet, Bundle data, int boardId, String fieldName) {
        HashSet<Integer> boardStars = getSet(data, fieldName);
        final View rootView = getView();

        if (rootView != null) {
            JPBoardView jpBoardView = ((JPBoardView) rootView.findViewById(boardId));

            // Stars are cleared when the board has no numbers, so a board never keeps stars
            // without numbers.
            if (boardStars == null || boardStars.isEmpty() || !numbersSet) {
                jpBoardView.setSelectedStarsSet(new HashSet<Integer>());
            } else {
                jpBoardView.setSelectedStarsSet(boardStars);
            }
        }
    }

    private void setRandomStars(JPBoardView jpBoardView) {
        // One pack in the 2-of-8 mode; if none is returned, the board keeps its current stars.
        ArrayList<Integer>[] starsNumbers = RandomProvider.getInstance().execute(RandomProvider.GenerateMode.EUROJACKPOT_2_OF_8, 1);
        Set<Integer> starsSet = new HashSet<>();
        if (starsNumbers.length > 0) {
            ArrayList<Integer> stars = starsNumbers[0];
            starsSet.addAll(stars);
            jpBoardView.setSelectedStarsSet(starsSet);
        }
    }

    private void startBoardActivity(int boardNumber) {
        Bundle extras = bundleFromViews();
        extras.putString("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());
        // The board number is 1-based, while the starting page is 0-based, so board 3 opens page
        // 2.
        extras.putInt("STARTING_TICKET_PAGE", boardNumber - 1);
        extras.putString("Jackpot", subtitle);
        Intent boardIntent = new Intent(getActivity(), EuroJackpotBoardActivity.class);
        boardIntent.putExtras(extras);
        startActivityForResult(boardIntent, ACTION_BOARD);
    }

}
