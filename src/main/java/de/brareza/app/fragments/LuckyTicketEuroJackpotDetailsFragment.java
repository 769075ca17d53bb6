/*
 * Shows one stored EuroJackpot lucky ticket and marks how its boards match a draw result. onResume
 * reloads the ticket by ticketID. When the ticket arrives, the latest draw info is loaded and the
 * ticket is rendered. The draw info fills a date spinner, and picking a date loads that day's
 * result through LOADER_SELECTED_DAY. The LoadingObserver then calls onLoadingFinished, which
 * re-renders the views or restores the last spinner position and shows a no-data dialog. The
 * fields ticket, jackpotResults, positionOfSelectedDate and fieldsInitialized carry state between
 * these callbacks. The user can also rename or delete the ticket, or pass it to LottoSubactivity
 * as a Bundle.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewSwitcher;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.provider.LottoStorage.JackpotTickets;
import de.brareza.app.provider.LottoStorage.SimpleREST;
import de.brareza.app.provider.LottoStorage.SimpleRESTRequestType;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.JackpotTicketsUtils;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.SimpleCursorLoader;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.views.SwitchingScrollView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuckyTicketEuroJackpotDetailsFragment extends Lotto24Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LoadingObserver.OnLoadingFinishedListener {

    /**
     * Assigned in onCreateOptionsMenu, hidden at first, and handed to loadingObserver, which
     * controls it from then on.
     */
    private MenuItem loadingMenuItem;
    /**
     * Loader ids: 1 reads the ticket from local storage, 2 reads the latest EuroJackpot draw info,
     * and 3 reads the draw info for currentDate.
     */
    private static final int LOADER_EJP = 2;
    private static final int LOADER_SELECTED_DAY = 3;
    private static final int LOADER_TICKET_CURSOR = 1;
    /**
     * Holds only LOADER_EJP; it is registered in onAttach and restarted each time the ticket
     * finishes loading.
     */
    private final int[] allLoaders = { LOADER_EJP };
    private EditText nameEditText;
    private TextView nameTextView;
    private ViewSwitcher switcher;
    /**
     * Read from the "ticket_id" argument in onViewCreated and used by the ticket loader's query.
     */
    private long ticketID;
    /**
     * Stays null until LOADER_TICKET_CURSOR delivers; setViews, the delete button and
     * ticketToBundle all dereference it.
     */
    private TicketJackpot ticket;
    /**
     * One-shot layout listener from initScrollView that removes itself after its first call.
     */
    private OnGlobalLayoutListener listener;

    /**
     * Slot ids of one inflated board row; after sorting, the n-th main number goes to the n-th id,
     * so a row shows at most five main and two euro numbers.
     */
    private final int[] fieldNumberIDs = {R.id.f_num_1, R.id.f_num_2, R.id.f_num_3, R.id.f_num_4, R.id.f_num_5};
    private final int[] fieldEuroNumberId = {R.id.f_num_eurozahl1, R.id.f_num_eurozahl2};
    /**
     * View ids of the draw result section; createLottoMapFromList indexes them in order, so a
     * result may hold at most five normal and two euro numbers.
     */
    private final int[] normalResultId = {R.id.lotto_result_num_1, R.id.lotto_result_num_2, R.id.lotto_result_num_3, R.id.lotto_result_num_4, R.id.lotto_result_num_5};
    private final int[] euroResultId = {R.id.ejp_result_eurozahl1, R.id.ejp_result_eurozahl2};

    /**
     * Replaced by every LOADER_EJP or LOADER_SELECTED_DAY load; null means no result, which hides
     * headers, hit marking and the result section.
     */
    private ClosedDrawInfo jackpotResults;
    /**
     * Kept so that onLoadingFinished opens a new dialog only when none is showing.
     */
    private Dialog dialogNoData;
    private Spinner dateSpinner;
    /**
     * Pattern of full German weekday name, then day.month.four-digit year; the inner
     * SpinnerAdapter reads it too.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);
    /**
     * Set by the spinner before LOADER_SELECTED_DAY restarts; onCreateLoader reads it to build the
     * query arguments.
     */
    private Date currentDate;

    /**
     * Spinner position of the last successful load; a failed load puts the spinner back here.
     */
    private int positionOfSelectedDate = 0;
    /**
     * Set after the first board rows are built, so that later renders without a result leave them
     * as they are.
     */
    private boolean fieldsInitialized;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes no overlay view to the observer, and makes this fragment its completion listener.
        loadingObserver.setOverlayView(null);
        loadingObserver.setOnLoadingFinishedListener(this);
    }

    /**
     * Registers the initial loaders with the loading observer.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only LOADER_EJP is registered here; LOADER_SELECTED_DAY is added later in the spinner
        // listener when a date is picked.
        for (int loaderId : allLoaders) {
            loadingObserver.addLoaderId(loaderId);
        }

    }

    /**
     * Builds the loader for a given id; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_TICKET_CURSOR:
                // Queries the content resolver directly with ticketID and the ticket table
                // columns, instead of going through a content URI.
                loader = new SimpleCursorLoader(getActivity()) {
                    @Override
                    public Cursor loadInBackground() {

                        return JackpotTickets.query(getActivity().getContentResolver(), ticketID, JackpotTickets.TABLE_COLUMNS);
                    }
                };
                break;
            case LOADER_EJP:
                // Same SimpleREST URI as the selected-day loader, but with no selection arguments.
                loader = new CursorLoader(getActivity(), Uri.parse(SimpleREST.CONTENT_URI + "/5"), null, null, null, null);
                break;
            case LOADER_SELECTED_DAY:
                // currentDate becomes string selection arguments, so the provider gets the chosen
                // day; it must be set before this loader is created.
                String[] selectedDay = TextUtils.getDateAsStringArray(currentDate);
                loader = new CursorLoader(getActivity(), Uri.parse(SimpleREST.CONTENT_URI + "/5"), null, null, selectedDay, null);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home_screen, menu);
        loadingMenuItem = menu.findItem(R.id.action_loading);
        // The loading item starts hidden; the observer shows it while loads run.
        loadingMenuItem.setVisible(false);
        loadingObserver.setMenuItem(loadingMenuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lucky_ticket_fragment, container, false);
        initScrollView(v, inflater);
        return v;
    }

    /**
     * Handles each result by id and always reports the id to the observer last, which may lead to
     * onLoadingFinished.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_TICKET_CURSOR:
                // The ticket is read from the cursor first; the cursor is then closed here, since
                // nothing else reads it.
                ticket = TicketJackpot.fromCursor(data);
                data.close();
                // The draw info is fetched only once the ticket exists, because rendering results
                // needs the ticket's boards.
                restartLoaders(allLoaders, null, this, true, loadingObserver);
                // Made clickable only now, after ticket is set, since the delete handler calls
                // ticket.delete.
                getView().findViewById(R.id.btnDeleteTicket).setClickable(true);
                L.d("CLICKABLE TRUE");
                // Renders at once with the current jackpotResults, which is null on the first
                // pass, so headers and hit marks are added later.
                setViews();
                break;
            case LOADER_EJP:
                // A null result skips the spinner; onLoadingFinished then shows the no-data
                // dialog.
                jackpotResults = ClosedDrawInfo.fromCursor(data, SimpleRESTRequestType.DRAW_INFO_EURO_JACKPOT);
                if(jackpotResults != null)
                    setSpinner();
                break;
            case LOADER_SELECTED_DAY:
                // Replaces the result without rebuilding the spinner, then falls through to
                // default, which only breaks; onLoadingFinished does the rendering.
                jackpotResults = ClosedDrawInfo.fromCursor(data, SimpleRESTRequestType.DRAW_INFO_EURO_JACKPOT);
            default:
                break;
        }
        loadingObserver.loadingFinished(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Does nothing when loading reports failure. With a result, it saves the spinner position as
     * the new fallback and re-renders. Without one, it returns the spinner to the last good
     * position, which can fire onItemSelected and reload that date, and it opens the dialog unless
     * one is already showing.
     */
    @Override
    public void onLoadingFinished(boolean loaded) {
        if (!loaded) {
            return;
        }
        if (jackpotResults != null) {
            if(dateSpinner != null) {
                positionOfSelectedDate = dateSpinner.getSelectedItemPosition();
            }
            setViews();
        } else {
            if(dateSpinner != null) {
                dateSpinner.setSelection(positionOfSelectedDate);
            }
            if (dialogNoData == null || !dialogNoData.isShowing()) {
                dialogNoData = DialogUtils.displayLottoDialog(getActivity(), getString(R.string.data_can_not_be_retrieved));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Id 1 is LOADER_TICKET_CURSOR, so every resume reloads the ticket and, through
        // onLoadFinished, the draw info chain; forceLoad starts the load at once.
        getLoaderManager().restartLoader(1, null, this).forceLoad();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET_EUROJACKPOT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Bundle.getLong returns 0 when the key is absent, which would then be queried as the
        // ticket id.
        ticketID = getArguments().getLong("ticket_id");
        nameEditText = (EditText) view.findViewById(R.id.title_board_edit);
        nameTextView = (TextView) view.findViewById(R.id.title_board);
        View editBtn = view.findViewById(R.id.edit_btn);
        // Copies the current title into the editor and shows switcher child 1; switcher is
        // assigned in initViews, so this expects the ticket to have loaded.
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setText(nameTextView.getText());
                switcher.setDisplayedChild(1);
                if (nameEditText.requestFocus()) {
                    Utils.showSoftKeyboard(getActivity(), nameEditText);
                }
                // Set again on each click, replacing the earlier listener; Back closes the editor
                // without saving and consumes the key.
                nameEditText.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consumed = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            switcher.setDisplayedChild(0);
                            consumed = true;
                        }
                        return consumed;
                    }
                });
            }
        });

        // Reacts to a hardware Enter or the IME Done action. A name that is blank after trimming
        // is consumed and the editor stays open. Any other name updates the label, closes the
        // editor and is saved off the UI thread; false is then returned, so the event is not
        // consumed.
        nameEditText.setOnEditorActionListener(new OnEditorActionListener() {

            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (android.text.TextUtils.isEmpty(v.getText().toString().trim())) {
                        consumed = true;
                    } else {
                        nameTextView.setText(v.getText());
                        switcher.setDisplayedChild(0);
                        // The activity is captured once on the UI thread and then used inside the
                        // background task.
                        final Activity activity = getActivity();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Stores the untrimmed text. The title update is posted back to
                                // the UI thread and needs the host to be a LottoActivity.
                                ticket.updateName(activity.getContentResolver(), v.getText().toString());
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((LottoActivity) activity).setTitle(v.getText());
                                    }
                                });
                                return null;
                            }
                        }.execute();
                    }
                }
                return consumed;
            }
        });
    }

    /**
     * Restarts each given loader and forces it to load. When showProgressBar is set, the observer
     * is first told that the loader started. The log only records whether the fragment is added.
     * If it is not added, no loader is restarted at all.
     */
    @Override
    public void restartLoaders(int[] loaders, Bundle bundle, LoaderManager.LoaderCallbacks loaderCallbacks, boolean showProgressBar, LoadingObserver observer) {
        L.d("Restarting loaders: " + Arrays.toString(loaders));
        boolean isAdded = isAdded();
        if (isAdded) {
            L.d("OK! Fragment is currently added.");
        } else {
            L.e("BAD! Fragment is currently not added.");
        }
        if (isAdded) {
            for (int loader : loaders) {
                if (showProgressBar) {
                    observer.loadingStarted(loader, false);
                }
                getLoaderManager().restartLoader(loader, bundle, loaderCallbacks).forceLoad();
            }
        }
    }

    /**
     * Marks the given euro number as hit or not hit and returns the number of hits (0 or 1).
     */
    private int checkEuroNumber(TextView zahl1, List<Integer> eurozahlen) {

        int numberOfMarked = 0;

        // Text that is not an integer, such as empty text, is logged and counts as no hit, and the
        // view's styling is left unchanged.
        try {
            if (eurozahlen.contains(Integer.parseInt(zahl1.getText().toString()))) {
                numberOfMarked++;
                zahl1.setTextColor(getResources().getColor(R.color.dark_green));
                // View.setBackground exists from API 16, so older devices use the deprecated
                // setBackgroundDrawable; the same split repeats below.
                if (Build.VERSION.SDK_INT < 16) {
                    zahl1.setBackgroundDrawable(getResources().getDrawable(R.drawable.mark_hit));
                } else {
                    zahl1.setBackground(getResources().getDrawable(R.drawable.mark_hit));
                }
            } else {
                zahl1.setTextColor(getResources().getColor(R.color.gray32));
                if (Build.VERSION.SDK_INT < 16) {
                    zahl1.setBackgroundDrawable(null);
                } else {
                    zahl1.setBackground(null);
                }
            }

        } catch (NumberFormatException e) {
            AppLog.d(LuckyTicketEuroJackpotDetailsFragment.class.getSimpleName(), "NumberFormatException", e);
        }
        return numberOfMarked;
    }

    /**
     * Needs the rows built by setFieldsViews, which sets each row's id to its board id.
     * winningNumbers holds only NORMAL numbers, so euro numbers never count as main hits. Example:
     * 2 main hits plus 1 euro hit give 3, which marks the row as winning.
     */
    private void checkLottoCorrectlyGuessed() {
        if (jackpotResults != null) {
            List<Integer> winningNumbers = convertToListInts(jackpotResults.getWinningNumbers());

            LinearLayout root = (LinearLayout) this.getView().findViewById(R.id.matching_numbers);
            HashMap<Integer, TicketBoard> boardsMap = ticket.getBoardsMap();
            for (Entry<Integer, TicketBoard> board : boardsMap.entrySet()) {
                TicketBoard ticketBoard = board.getValue();
                // Boards at position 0 are skipped here, just as setFieldsViews skips them, so no
                // row exists for them.
                if (ticketBoard.getPosition() == 0) {
                    continue;
                }
                LinearLayout row = (LinearLayout) root.findViewById((int) ticketBoard.getId());

                TextView euroZahl1 = (TextView) row.findViewById(R.id.f_num_eurozahl1);
                TextView euroZahl2 = (TextView) row.findViewById(R.id.f_num_eurozahl2);
                int numberOfNormalHit = 0;
                int numberOfEuroZahlHit = 0;
                // Gives the same list for every board, since it depends only on the result.
                List<Integer> euroZahlen = getEuroZahlen(jackpotResults.getWinningNumbers());
                numberOfEuroZahlHit += checkEuroNumber(euroZahl1, euroZahlen);
                numberOfEuroZahlHit += checkEuroNumber(euroZahl2, euroZahlen);

                numberOfNormalHit += checkNormalNumbers(winningNumbers, row);
                checkWinningRow(row, numberOfNormalHit + numberOfEuroZahlHit);
            }
        }

    }

    /**
     * Returns how many of the five main slots hold a winning number, and colors each slot. Unlike
     * checkEuroNumber, text that is not an integer throws NumberFormatException here.
     */
    private int checkNormalNumbers(List<Integer> winningNumbers, LinearLayout row) {
        int numberOfMarked = 0;
        for (int fieldNumberID : fieldNumberIDs) {

            TextView fieldNumber = (TextView) row.findViewById(fieldNumberID);
            int number = Integer.parseInt(fieldNumber.getText().toString());
            if (winningNumbersContain(number, winningNumbers)) {
                numberOfMarked++;
                fieldNumber.setTextColor(getResources().getColor(R.color.dark_green));
                if (Build.VERSION.SDK_INT < 16) {
                    fieldNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.mark_hit));
                } else {
                    fieldNumber.setBackground(getResources().getDrawable(R.drawable.mark_hit));
                }
            } else {
                fieldNumber.setTextColor(getResources().getColor(R.color.gray32));
                if (Build.VERSION.SDK_INT < 16) {
                    fieldNumber.setBackgroundDrawable(null);
                } else {
                    fieldNumber.setBackground(null);
                }
            }
        }
        return numberOfMarked;

    }

    /**
     * At least 3 combined hits give the row the winning background; anything less clears it.
     * Example: 3 main + 0 euro is winning, 2 + 0 is not.
     */
    private void checkWinningRow(LinearLayout row, int numberOfMarked) {
        if (numberOfMarked >= 3) {
            if (Build.VERSION.SDK_INT < 16) {
                row.setBackgroundDrawable(getResources().getDrawable(R.drawable.winning_board));
            } else {
                row.setBackground(getResources().getDrawable(R.drawable.winning_board));
            }
        } else {
            if (Build.VERSION.SDK_INT < 16) {
                row.setBackgroundDrawable(null);
            } else {
                row.setBackground(null);
            }
        }
    }

    /**
     * Copies the board's numbers into a plain list, so they can be sorted for display without
     * reordering the board's own list.
     */
    private List<TicketNumber> convertToArrayList(CopyOnWriteArrayList<TicketNumber> numberList) {
        List<TicketNumber> numbers = new ArrayList<TicketNumber>();
        for (TicketNumber number : numberList) {
            numbers.add(number);
        }
        return numbers;
    }

    /**
     * Keeps only NORMAL numbers, in their original order.
     */
    private List<Integer> convertToListInts(List<de.brareza.app.models.games.Number> list) {
        List<Integer> integers = new ArrayList<Integer>();
        for (de.brareza.app.models.games.Number number : list) {
            if (number.getNumberType().equals(NumberType.NORMAL))
                integers.add(number.getValue());
        }
        return integers;
    }

    /**
     * Maps result view ids to values in order of appearance. Example: the third NORMAL number goes
     * to lotto_result_num_3. Types other than NORMAL and EURO_NUMBER are ignored.
     */
    private Map<Integer, Integer> createLottoMapFromList(List<de.brareza.app.models.games.Number> winningNumbers) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        int indexNormal = 0;
        int indexEuro = 0;
        for (de.brareza.app.models.games.Number number : winningNumbers) {
            if (number.getNumberType() == NumberType.NORMAL) {
                map.put(normalResultId[indexNormal++], number.getValue());

            } else if (number.getNumberType() == NumberType.EURO_NUMBER) {
                map.put(euroResultId[indexEuro++], number.getValue());
            }
        }
        return map;
    }

    /**
     * Builds "board", then the position, then "_0" for boardType 0 or "_1" for any other type.
     * Example: (3, 1) gives "board3_1". Positions outside 1 to 8 throw IllegalArgumentException.
     */
    private String getBoardKey(int boardPos, int boardType) {
        if (boardType == 0) {
            switch (boardPos) {
                case 1:
                    return "board1_0";
                case 2:
                    return "board2_0";
                case 3:
                    return "board3_0";
                case 4:
                    return "board4_0";
                case 5:
                    return "board5_0";
                case 6:
                    return "board6_0";
                case 7:
                    return "board7_0";
                case 8:
                    return "board8_0";
            }
        } else {
            switch (boardPos) {
                case 1:
                    return "board1_1";
                case 2:
                    return "board2_1";
                case 3:
                    return "board3_1";
                case 4:
                    return "board4_1";
                case 5:
                    return "board5_1";
                case 6:
                    return "board6_1";
                case 7:
                    return "board7_1";
                case 8:
                    return "board8_1";
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Collects EURO_NUMBER values in result order.
     */
    private List<Integer> getEuroZahlen(List<de.brareza.app.models.games.Number> winningNumbers) {
        List<Integer> euroInts = new ArrayList<Integer>();
        for (de.brareza.app.models.games.Number number : winningNumbers) {
            if (number.getNumberType() == NumberType.EURO_NUMBER) {
                euroInts.add(number.getValue());
            }
        }
        return euroInts;
    }

    /**
     * Inits the scrollview on non-tablet devices: the footer background is cleared when the
     * bottom is reached, and the last child gets a bottom margin as high as the overlaying button bar.
     */
    private void initScrollView(View view, LayoutInflater inflater) {
        final SwitchingScrollView scrollView = (SwitchingScrollView) view.findViewById(R.id.lucky_ticket_scroll_view);

        // The details layout is inflated into the scroll view first, so the lookups below can find
        // its children.
        inflater.inflate(R.layout.lucky_ticket_ejp_details, scrollView);
        final ViewGroup mainLayout = (ViewGroup) scrollView.findViewById(R.id.lucky_ticket_details);
        final ViewGroup buttonBar = (ViewGroup) view.findViewById(R.id.ticket_footer);
        // The margin goes on the last child so that it can scroll out from under the overlaying
        // button bar.
        final View lastChild = mainLayout.getChildAt(mainLayout.getChildCount() - 1);
        final View overlayingButtonBar = view.findViewById(R.id.lucky_ticket_bar);
        // Tablets keep a fixed footer background and get no extra margin.
        if (!Utils.isTablet(getActivity())) {
            scrollView.setOnBottomHitListener(new SwitchingScrollView.OnThresholdHitListener() {

                @Override
                public void onThresholdReached() {
                    buttonBar.setBackgroundColor(0);
                }

                @Override
                public void onRestored() {
                    buttonBar.setBackgroundColor(getResources().getColor(R.color.transparent_70percent_black));
                }
            });

            // Runs after layout, when the bar's height is known; it is 0 before layout. The
            // listener then removes itself so the margin is set only once.
            listener = new OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    LayoutParams params = (LayoutParams) lastChild.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, overlayingButtonBar.getHeight());
                    lastChild.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT < 16) {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            ViewTreeObserver observer = scrollView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Runs on every setViews, so the title, switcher reference and button handlers are reassigned
     * each time.
     */
    private void initViews() {
        ((TextView) getView().findViewById(R.id.title_board)).setText(ticket.getName());

        getActivity().setTitle(ticket.getName());
        switcher = (ViewSwitcher) getView().findViewById(R.id.title_board_switcher);
        Button btnDeleteTicket = (Button) getView().findViewById(R.id.btnDeleteTicket);
        btnDeleteTicket.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the observer before deleting and finishing, so pending loads are no
                // longer tracked. The caller gets RESULT_DELETED. The exit animation is set right
                // after finish, so it applies to this exit.
                loadingObserver.clear();
                ticket.delete(getActivity().getContentResolver());
                getActivity().setResult(Lotto24Constants.RESULT_DELETED, new Intent());
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.scale_down_to_bottom_right);

            }
        });

        Button setTicketBtn = (Button) getView().findViewById(R.id.btnSetTicket);
        setTicketBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens LottoSubactivity with the ticket's boards; FLAG_ACTIVITY_CLEAR_TOP reuses
                // an existing instance on the back stack.
                Bundle extras = ticketToBundle();
                Intent intent = new Intent(getActivity(), LottoSubactivity.class);
                intent.putExtras(extras);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Formats the draw date with the same German weekday pattern as the spinner and puts it into
     * the draw_date_text format string.
     */
    private void setDrawDate(ClosedDrawInfo lotto) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lotto.getDrawDate());
        SimpleDateFormat df = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);

        TextView tvDate = (TextView) getView().findViewById(R.id.draw_date);
        tvDate.setText(String.format(getString(R.string.draw_date_text), df.format(calendar.getTime())));

    }

    /**
     * Builds the rows on the first call, and rebuilds them whenever a result exists, since headers
     * depend on it; without a result, rows that were already built are kept. The parent is emptied
     * first, then each board in ascending key order adds an optional header and its row.
     */
    private void setFieldsViews() {
        if (!fieldsInitialized || jackpotResults != null) {
            LinearLayout matchingNumbersParent = (LinearLayout) getView().findViewById(R.id.matching_numbers);
            if (matchingNumbersParent.getChildCount() > 0) {
                matchingNumbersParent.removeAllViews();
            }
            LayoutInflater inflater = (LayoutInflater) Lotto24Application.getStaticApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Integer[] keys = ticket.getBoardsMap().keySet().toArray(new Integer[0]);
            Arrays.sort(keys);

            HashMap<Integer, TicketBoard> boardsMap = ticket.getBoardsMap();
            for (Integer key : keys) {

                TicketBoard ticketBoard = boardsMap.get(key);
                if (ticketBoard.getPosition() == 0) {
                    continue;
                }

                setHeaderForNumbers(matchingNumbersParent, inflater, ticketBoard);

                View field = inflater.inflate(R.layout.field_numbers_layout_ejp, matchingNumbersParent, false);
                // The board id, cast to int, becomes the row's view id; checkLottoCorrectlyGuessed
                // finds the row by it.
                field.setId((int) ticketBoard.getId());

                TextView fieldLabel = (TextView) field.findViewById(R.id.field_label);
                // The layout's label text serves as a format string, and the board position is
                // filled in.
                fieldLabel.setText(String.format(fieldLabel.getText().toString(), ticketBoard.getPosition()));

                List<TicketNumber> numbersList = convertToArrayList(ticketBoard.getNumberList());
                // Sorts by value ascending. Example: main values 17, 3, 42, 8, 25 fill the slots
                // as 3, 8, 17, 25, 42.
                Collections.sort(numbersList, new Comparator<TicketNumber>() {

                    @Override
                    public int compare(TicketNumber lhs, TicketNumber rhs) {
                        return lhs.getValue() - rhs.getValue();
                    }
                });
                int id = 0;
                int eurozahlId = 0;

                // Subboard 0 numbers fill the five main slots; any other subboard fills the two
                // euro slots. Numbers beyond the free slots are skipped.
                for (TicketNumber number : numbersList) {
                    TextView tv;
                    if (number.getSubboard() == 0) {
                        if (id >= fieldNumberIDs.length) {
                            continue;
                        }
                        tv = (TextView) field.findViewById(fieldNumberIDs[id]);
                        ++id;
                    } else {
                        if (eurozahlId >= fieldEuroNumberId.length) {
                            continue;
                        }
                        tv = (TextView) field.findViewById(fieldEuroNumberId[eurozahlId]);
                        ++eurozahlId;
                    }

                    tv.setText(String.valueOf(number.getValue()));
                }
                matchingNumbersParent.addView(field);
            }
            fieldsInitialized = true;
        }
    }

    /**
     * Adds a header only when a result exists and the board earns a quota type. An empty quota
     * list hides the prize but keeps its space; a null list takes the else branch. The prize is
     * formatted as German euro currency.
     */
    private void setHeaderForNumbers(LinearLayout matchingNumbersParent, LayoutInflater inflater, TicketBoard ticketBoard) {
        if (jackpotResults != null && ticketBoard != null) {
            Quota.Type type = JackpotTicketsUtils.getQuotaTypeForEuroJackpot(jackpotResults, ticketBoard);
            if (type != null) {
                View header = inflater.inflate(R.layout.lucky_numbers_header_layout, matchingNumbersParent, false);
                TextView drawingPrize = ((TextView) header.findViewById(R.id.drawing_prize));
                if (jackpotResults.getWinningQuotas() != null && jackpotResults.getWinningQuotas().size() == 0) {
                    drawingPrize.setVisibility(View.INVISIBLE);
                } else {
                    NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                    double prize = JackpotTicketsUtils.getPrizeFromQuotaType(type, jackpotResults.getWinningQuotas());
                    drawingPrize.setVisibility(View.VISIBLE);
                    drawingPrize.setText(germany.format(prize));
                }
                String message = JackpotTicketsUtils.getTextMessageForQuotaType(type);
                ((TextView) header.findViewById(R.id.result_game)).setText(message);
                matchingNumbersParent.addView(header);
            }
        }
    }

    /**
     * Its one caller only calls it with a result present. The date list comes from the latest draw
     * date, and the spinner starts at positionOfSelectedDate.
     */
    private void setSpinner() {
        dateSpinner = (Spinner) getView().findViewById(R.id.date_spinner);
        if (jackpotResults == null) {
            dateSpinner.setClickable(false);
        } else {
            dateSpinner.setClickable(true);
            final List<Date> dates = JackpotTicketsUtils.getDatesForLotto(jackpotResults.getDrawDate());
            LuckyTicketEuroJackpotDetailsFragment.SpinnerAdapter dataAdapter = new LuckyTicketEuroJackpotDetailsFragment.SpinnerAdapter(Lotto24Application.getStaticApplicationContext(),
                    R.layout.spinner_dropdown_item, dates);
            dateSpinner.setAdapter(dataAdapter);
            dateSpinner.setSelection(positionOfSelectedDate, true);

            dateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a date resets the observer so it waits only for
                    // LOADER_SELECTED_DAY, makes this fragment the listener again, and restarts
                    // that loader with a progress indicator.
                    currentDate = dates.get(position);
                    loadingObserver.clear();
                    loadingObserver.addLoaderId(LOADER_SELECTED_DAY);
                    loadingObserver.setOnLoadingFinishedListener(LuckyTicketEuroJackpotDetailsFragment.this);
                    restartLoaders(new int[] { LOADER_SELECTED_DAY }, null, LuckyTicketEuroJackpotDetailsFragment.this, true, loadingObserver);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Order matters: initViews assigns switcher and the title, and the rows must exist before
     * checkLottoCorrectlyGuessed looks them up by id.
     */
    private void setViews() {
        initViews();
        setFieldsViews();
        setViewsForEuroJackpot();
        checkLottoCorrectlyGuessed();
    }

    /**
     * Fills the result section from the id map. String.valueOf on a missing entry writes "null",
     * for example when a result has fewer than five normal numbers. The section is shown only when
     * a result exists.
     */
    private void setViewsForEuroJackpot() {
        if (jackpotResults != null) {
            setDrawDate(jackpotResults);
            Map<Integer, Integer> map = createLottoMapFromList(jackpotResults.getWinningNumbers());
            for (int id : normalResultId) {
                ((TextView) getView().findViewById(id)).setText(String.valueOf(map.get(id)));
            }
            for (int id : euroResultId) {
                ((TextView) getView().findViewById(id)).setText(String.valueOf(map.get(id)));

            }
            getView().findViewById(R.id.result_section).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always writes GAME_NAME, ticket_number and 16 board keys for positions 1 to 8. Missing
     * boards get empty sets, so every key is present. Example: board 2 puts its subboard 0 values
     * under "board2_0" and its subboard 1 values under "board2_1".
     */
    private Bundle ticketToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("GAME_NAME", "JACKPOT");
        bundle.putString("ticket_number", ticket.getTicketNumber());
        HashMap<Integer, TicketBoard> boardsMap = ticket.getBoardsMap();
        for (int i = 1; i <= 8; ++i) {
            TicketBoard tb = boardsMap.get(i);
            String boardNumberKey = getBoardKey(i, 0);
            String boardStarKey = getBoardKey(i, 1);
            if (tb == null) {

                bundle.putSerializable(boardNumberKey, new HashSet<Integer>());
                bundle.putSerializable(boardStarKey, new HashSet<Integer>());
            } else {

                HashSet<Integer> set = toSet(tb.getNumberList(), 0);
                bundle.putSerializable(boardNumberKey, set);
                set = toSet(tb.getNumberList(), 1);
                bundle.putSerializable(boardStarKey, set);
            }
        }
        return bundle;
    }

    /**
     * Collects values whose subboard equals the given one exactly, so subboards other than 0 and 1
     * are left out of the bundle; duplicates collapse.
     */
    private HashSet<Integer> toSet(CopyOnWriteArrayList<TicketNumber> numberList, int subboard) {
        HashSet<Integer> set = new HashSet<Integer>();
        for (TicketNumber number : numberList) {
            if (number.getSubboard() == subboard) {
                set.add(number.getValue());
            }
        }
        return set;
    }

    /**
     * Boxes the number and checks list membership.
     */
    private boolean winningNumbersContain(int number, List<Integer> winningNumbers) {
        return winningNumbers.contains(number);
    }

    /**
     * Inner class so both views can use the fragment's dateFormat; the dates list is the one
     * passed to the ArrayAdapter.
     */
    class SpinnerAdapter extends ArrayAdapter<Date> {
        Context context;
        int layoutResourceId;
        List<Date> dates = null;

        public SpinnerAdapter(Context context, int layoutResourceId, List<Date> dates) {
            super(context, layoutResourceId, dates);

            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.dates = dates;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.spinner_row, parent, false);
            }
            Date date = dates.get(position);
            TextView name = (TextView) row.findViewById(R.id.date_string);
            name.setText(dateFormat.format(date));
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            Date date = dates.get(position);
            holder.txtTitle.setText(dateFormat.format(date));

            return row;
        }

        class ViewHolder {
            TextView txtTitle;
        }
    }
}
