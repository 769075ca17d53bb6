/*
 * Shows one saved Glücksspirale ticket next to the draw results for a date the user picks, and
 * marks which of the ticket's digits match. Each resume reloads the ticket from storage. That
 * result draws the views and starts a query for Glücksspirale draws that is not restricted to a
 * date; its draw date fills a date spinner. Choosing a date restarts three date-filtered loaders
 * (Glücksspirale, Super 6, Spiel 77), whose parsed results are kept in fields. The shared
 * loadingObserver calls onLoadingFinished once the registered loaders are done, and the screen is
 * redrawn when all three results are present. The flag fieldsInitialized decides whether the digit
 * rows are rebuilt or left as they are.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.Number;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GlucksspiraleTicketsUtils;
import de.brareza.app.utilities.GoogleAnalytics;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LuckyTicketGlucksspiraleDetailsFragment extends Lotto24Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, LoadingObserver.OnLoadingFinishedListener {

    /**
     * Distinct loader ids. onCreateLoader and onLoadFinished switch on them, and loadingObserver
     * tracks completion by the same ids.
     */
    private static final int LOADER_TICKET_CURSOR          = 769;
    private static final int LOADER_GLUCKSSPIRALE          = 770;
    private static final int LOADER_SELECTED_DAY_GLUCKSSPIRALE  = 773;
    private static final int LOADER_SELECTED_DAY_SUPER6         = 774;
    private static final int LOADER_SELECTED_DAY_SPIEL77        = 775;
    /**
     * Glücksspirale draw for the selected date, parsed by the LOADER_SELECTED_DAY_GLUCKSSPIRALE
     * branch. It is null before the first load and is set back to null when parsing fails.
     */
    private GameInfo glucksspiraleResults;
    private GameInfo super6Results;
    private GameInfo spiel77Results;
    /**
     * Kept so a second no-data dialog is only opened when this one is null or no longer showing.
     */
    private Dialog dialogNoData;
    /**
     * Read from the "ticket_id" argument in onViewCreated and used by the ticket loader's
     * background query.
     */
    private long ticketID;
    private TicketGlucksspirale ticket;
    private EditText nameEditText;
    private TextView nameTextView;
    private ViewSwitcher switcher;
    /**
     * Set when the selected-day Glücksspirale result has parsed. onLoadingFinished reads it to
     * tell a failed date load from a load that never ran, and clears it after showing the error
     * dialog.
     */
    private boolean selectedDayResultsRetrieved;
    /**
     * One-shot layout listener used on phones; it removes itself after its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * True once the ticket digit rows have been built. setViews skips rebuilding them until the
     * flag is cleared, either by a non-null Spiel 77 result or by a successful onLoadingFinished.
     */
    private boolean fieldsInitialized;
    /**
     * Loaders started after the ticket has loaded. onAttach registers them with the observer, so
     * the first completion it reports covers only the unfiltered Glücksspirale query.
     */
    private int[] gamesLoaders = new int[]{LOADER_GLUCKSSPIRALE};
    /**
     * Restarted every time a spinner date is selected, and registered with the observer in place
     * of the games loaders.
     */
    private final int[] selectedDayLoaders = new int[]{LOADER_SELECTED_DAY_GLUCKSSPIRALE, LOADER_SELECTED_DAY_SUPER6, LOADER_SELECTED_DAY_SPIEL77};
    /**
     * Result of the Glücksspirale query without a date filter. Its draw date is the base from
     * which setSpinner builds the list of selectable dates.
     */
    private GameInfo glucksspiraleTodayResults;
    /**
     * Adapter that shows each Date with the fragment's dateFormat, both in the closed spinner and
     * in its dropdown rows.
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
            // Dropdown rows reuse convertView when given and otherwise inflate spinner_row. No
            // holder is used, so date_string is looked up on every call.
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.spinner_row, parent, false);
            }

            Date date = dates.get(position);

            TextView name = (TextView) row.findViewById(R.id.date_string);


            name.setText(dateFormat.format(date));
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The closed view caches its item_text view in a ViewHolder stored as the row tag, so
            // recycled rows skip findViewById. layoutResourceId must therefore contain item_text.
            View row = convertView;

            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Digit cells of a winnings row, listed from the rightmost cell leftwards. setNumbersInRow
     * indexes this array once per digit, so a class value may yield at most seven digits.
     */
    private final int[] rowViewIds = {R.id.textView7, R.id.textView6, R.id.textView5, R.id.textView4, R.id.textView3, R.id.textView2, R.id.textView1};
    /**
     * Full German weekday name followed by day.month.year. It is shared by the spinner adapter and
     * setDrawDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);
    /**
     * Spinner index of the last date whose results arrived complete. setSpinner re-applies it, and
     * onLoadingFinished moves the spinner back to it when a load falls short.
     */
    private int positionOfSelectedDate = 0;
    private Spinner dateSpinner;
    /**
     * Date picked in the spinner. onCreateLoader turns it into selection args for the three
     * selected-day loaders.
     */
    private Date currentDate;
    /**
     * Set on every resume and cleared by the next setViews.
     */
    private boolean needToSetSpinner = true;

    /**
     * No overlay view is used for loading here. This fragment is the observer's completion
     * listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingObserver.setOverlayView(null);
        loadingObserver.setOnLoadingFinishedListener(this);
    }

    /**
     * Resets the observer on attach and registers the games loaders, so the observer waits only
     * for LOADER_GLUCKSSPIRALE. The ticket loader is never registered.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loadingObserver.clear();
        loadingObserver.setOnLoadingFinishedListener(this);
        for (int loaderId : gamesLoaders) {
            loadingObserver.addLoaderId(loaderId);
        }
    }

    /**
     * Selection args are built from currentDate before the switch. The selected-day loaders query
     * the SimpleREST URI with a path suffix whose parsed type in onLoadFinished is Glücksspirale
     * for /1, Super 6 for /7 and Spiel 77 for /8. LOADER_GLUCKSSPIRALE queries /1 with args set to
     * null, so no date filter applies. An id not listed returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader<Cursor> loader = null;
        String[] args = TextUtils.getDateAsStringArray(currentDate);
        switch (i) {
            case LOADER_SELECTED_DAY_GLUCKSSPIRALE:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/1"), null, null, args, null);
                break;
            case LOADER_SELECTED_DAY_SUPER6:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/7"), null, null, args, null);
                break;
            case LOADER_SELECTED_DAY_SPIEL77:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/8"), null, null, args, null);
                break;
            case LOADER_GLUCKSSPIRALE:
                args = null;
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/1"), null, null, args, null);
                break;
            case LOADER_TICKET_CURSOR:
                // The ticket query runs in the background on the loader and reads ticketID when it
                // loads, not when the loader is created.
                loader = new SimpleCursorLoader(getActivity()) {

                    @Override
                    public Cursor loadInBackground() {

                        return LottoStorage.GlucksspiraleTickets.query(getActivity().getContentResolver(),
                                ticketID,
                                LottoStorage.GlucksspiraleTickets.TABLE_COLUMNS);
                    }
                };
                break;
        }
        return loader;
    }

    private MenuItem loadingMenuItem;

    /**
     * The loading item starts hidden and is handed to loadingObserver together with the other
     * observer state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home_screen, menu);
        loadingMenuItem = menu.findItem(R.id.action_loading);
        loadingMenuItem.setVisible(false);
        loadingObserver.setMenuItem(loadingMenuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer layout holds the scroll view; initScrollView inflates the detail content into
        // it.
        View v = inflater.inflate(R.layout.lucky_ticket_fragment, container, false);
        initScrollView(v, inflater);
        return v;
    }

    /**
     * Each branch parses its cursor into a field and closes it. Of the selected-day loaders, only
     * Spiel 77 redraws. Because the three run together it may finish before the others, so
     * onLoadingFinished redraws again once all three are done. The ticket branch enables delete,
     * draws, and then starts the games loaders, which makes the ticket always the first load. A
     * parse error nulls the matching field and opens the no-data dialog at most once at a time.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            switch (loader.getId()) {
                case LOADER_SELECTED_DAY_GLUCKSSPIRALE:
                    glucksspiraleResults = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_GLUECKSSPIRALE);
                    selectedDayResultsRetrieved = true;
                    data.close();
                    break;
                case LOADER_SELECTED_DAY_SUPER6:
                    super6Results = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_SUPER_6);
                    data.close();
                    break;
                case LOADER_SELECTED_DAY_SPIEL77:
                    spiel77Results = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_SPIEL_77);
                    data.close();
                    // A fresh Spiel 77 result clears the flag so setViews rebuilds the digit rows
                    // with new hit markings. With a null result the existing rows are kept.
                    if (spiel77Results != null) {
                        fieldsInitialized = false;
                    }
                    setViews();
                    break;
                case LOADER_GLUCKSSPIRALE:
                    glucksspiraleTodayResults = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_GLUECKSSPIRALE);
                    data.close();
                    // The spinner is only built from a parsed result, because the dates are
                    // derived from its draw date.
                    if (glucksspiraleTodayResults != null) {
                        setSpinner();
                    }
                    break;
                case LOADER_TICKET_CURSOR:
                    ticket = TicketGlucksspirale.fromCursor(data);
                    data.close();
                    // Deleting only makes sense once the ticket object exists, which is why
                    // clicking stays off until now.
                    getView().findViewById(R.id.btnDeleteTicket).setClickable(true);
                    setViews();
                    // Chained here so the date list is loaded only after the ticket is known. The
                    // observer is told each loader has started.
                    restartLoaders(gamesLoaders, null, this, true, loadingObserver);
                    break;
            }
        } catch (Lotto24ParserException e) {
            switch (loader.getId()) {
                case LOADER_SELECTED_DAY_GLUCKSSPIRALE:
                    glucksspiraleResults = null;
                    break;
                case LOADER_SELECTED_DAY_SUPER6:
                    super6Results = null;
                    break;
                case LOADER_SELECTED_DAY_SPIEL77:
                    spiel77Results = null;
                    setViews();
                    break;
                case LOADER_GLUCKSSPIRALE:
                    glucksspiraleTodayResults = null;
                    break;
            }

            // Avoids stacking dialogs when several loaders fail in the same round.
            if (dialogNoData == null || !dialogNoData.isShowing()) {
                dialogNoData = DialogUtils.displayLottoDialog(getActivity(), getString(R.string.no_data_message));
            }


        }

        // Runs after both success and parse failure, so the observer counts every tracked loader
        // and can report that it is done.
        loadingObserver.loadingFinished(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Ignores unsuccessful rounds. When the ticket exists and all three selected-day results are
     * present, it records the spinner position as good and rebuilds everything. Otherwise it moves
     * the spinner back to the last good position. This branch also runs when only the games loader
     * has finished and no date has loaded yet. The error dialog opens only if the unfiltered
     * Glücksspirale result is missing, or a date load finished without a Glücksspirale result.
     */
    @Override
    public void onLoadingFinished(boolean isSuccess) {
        if (isSuccess) {
            if (ticket != null && ticket.exists() &&
                    glucksspiraleResults != null && spiel77Results != null && super6Results != null) {
                if (dateSpinner != null) {
                    positionOfSelectedDate = dateSpinner.getSelectedItemPosition();
                }
                fieldsInitialized = false;
                setViews();
            } else {

                if (dateSpinner != null) {
                    dateSpinner.setSelection(positionOfSelectedDate);
                }
                if (glucksspiraleTodayResults == null || (selectedDayResultsRetrieved && glucksspiraleResults == null)) {
                    selectedDayResultsRetrieved = false;
                    if (dialogNoData == null || !dialogNoData.isShowing()) {
                        dialogNoData = DialogUtils.displayLottoDialog(getActivity(), getString(R.string.data_can_not_be_retrieved));
                    }
                }

            }
        }
    }

    /**
     * Every resume reloads the ticket with a forced load, which starts the whole loader chain
     * again and picks up changes such as a renamed ticket.
     */
    @Override
    public void onResume() {
        super.onResume();
        needToSetSpinner = true;

        getLoaderManager().restartLoader(LOADER_TICKET_CURSOR, null, this).
                forceLoad();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET_EUROJACKPOT);
    }

    /**
     * Reads the ticket id and wires renaming. The edit button copies the shown title into the
     * editor, switches the ViewSwitcher to child 1 and opens the keyboard only if the editor took
     * focus. The back key returns to child 0 without saving. switcher itself is assigned in
     * initViews.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        ticketID = getArguments().getLong("ticket_id");
        nameEditText = (EditText) view.findViewById(R.id.title_board_edit);
        nameTextView = (TextView) view.findViewById(R.id.title_board);
        View editBtn = view.findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEditText.setText(nameTextView.getText());
                switcher.setDisplayedChild(1);
                if (nameEditText.requestFocus()) {
                    Utils.showSoftKeyboard(getActivity(), nameEditText);
                }
                nameEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            switcher.setDisplayedChild(0);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });

        // Saves on Enter or IME done. A blank or whitespace-only name returns true and the editor
        // stays open. Otherwise the title view updates at once and the switcher goes back to child
        // 0. updateName runs off the UI thread, and the activity title is set back on the UI
        // thread. The activity is held in a final local for both steps and must be a
        // LottoActivity.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (android.text.TextUtils.isEmpty(v.getText().toString().trim())) {
                        return true;
                    } else {
                        nameTextView.setText(v.getText());
                        switcher.setDisplayedChild(0);

                        final Activity activity = getActivity();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ticket.updateName(activity.getContentResolver(), v.getText().toString());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((LottoActivity) activity).setTitle(v.getText());
                                    }
                                });
                                return null;
                            }
                        }.execute();
                    }
                }
                // Returns false after a save as well, so the event is not consumed here.
                return false;
            }
        });
    }

    /**
     * For each id, it marks the loader as started in the observer (when asked to), restarts it,
     * and forces a load so fresh data is fetched even if a result is cached. When the fragment is
     * not added, it only logs and the observer is not told anything, so it does not wait for those
     * ids.
     */
    @Override
    public void restartLoaders(final int[] loaders, final Bundle bundle, final LoaderManager.LoaderCallbacks callbacks, boolean useObserver, LoadingObserver observer) {
        L.d("Restarting loaders: " + Arrays.toString(loaders));
        if (isAdded()) {
            L.d("OK! Fragment is currently added.");
            for (int loaderID : loaders) {
                if (useObserver) {
                    observer.loadingStarted(loaderID, false);
                }
                Loader loader = getLoaderManager().restartLoader(loaderID, bundle, callbacks);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        } else {
            L.e("BAD! Fragment is currently not added.");
        }
    }

    /**
     * Parses the stored ticket number as an int and passes it with pattern %07d to getDigitsArray.
     * Callers read up to seven entries of the result. A non-numeric ticket number is logged and
     * gives null; setViews then skips the digit rows.
     */
    private List<Integer> getMyTicketNumbers() {
        List<Integer> myNumbers = null;
        try {
            myNumbers = GlucksspiraleTicketsUtils.getDigitsArray("%07d", Integer.valueOf(ticket.getTicketNumber()));
        } catch (NumberFormatException e) {
            AppLog.d(LuckyTicketGlucksspiraleDetailsFragment.class.getSimpleName(), "Error", e);
        }
        return myNumbers;
    }

    /**
     * Inflates the detail content into the scroll view. On phones only, the footer's background
     * turns transparent once the bottom threshold is reached and returns to 70% black when
     * scrolling back. A one-shot layout pass also gives the last content child a bottom margin
     * equal to the overlaying bar's height, so the final rows can scroll clear of the bar.
     */
    private void initScrollView(View view, LayoutInflater inflater) {
        final SwitchingScrollView scrollView = (SwitchingScrollView) view.findViewById(R.id.lucky_ticket_scroll_view);
        inflater.inflate(R.layout.lucky_ticket_gls_details, scrollView);

        final ViewGroup mainLayout = ((ViewGroup) scrollView.findViewById(R.id.lucky_ticket_details));

        final ViewGroup buttonBar = ((ViewGroup) view.findViewById(R.id.ticket_footer));
        // Taken right after inflation, so it is the last child of the detail layout as inflated.
        final View lastChild = mainLayout.getChildAt(mainLayout.getChildCount() - 1);

        final View overlayingButtonBar = view.findViewById(R.id.lucky_ticket_bar);

        // Listener removal differs by API level because the removal method was renamed in Jelly
        // Bean. The listener removes itself because the bar height is only known after the first
        // layout, and repeating would set the same margin again.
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
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastChild.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, overlayingButtonBar.getHeight());
                    lastChild.setLayoutParams(params);
                    //noinspection deprecation
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            ViewTreeObserver observer = scrollView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(layoutListener);
        }


    }

    /**
     * Called by every setViews. It rewrites the title and replaces both button listeners each
     * time. Delete clears the observer first so pending loads do not call back, removes the
     * ticket, returns RESULT_DELETED and finishes with a scale-down exit animation. "Set ticket"
     * opens LottoSubactivity with the ticket packed by ticketToBundle, clearing activities above
     * it.
     */
    private void initViews() {
        ((TextView) getView().findViewById(R.id.title_board)).setText(ticket.getName());
        getActivity().setTitle(ticket.getName());
        switcher = (ViewSwitcher) getView().findViewById(R.id.title_board_switcher);

        Button btnDeleteTicket = (Button) getView().findViewById(R.id.btnDeleteTicket);
        btnDeleteTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingObserver.clear();
                ticket.delete(getActivity().getContentResolver());
                getActivity().setResult(Lotto24Constants.RESULT_DELETED, new Intent());
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.scale_down_to_bottom_right);
            }
        });

        Button setTicketBtn = (Button) getView().findViewById(R.id.btnSetTicket);

        setTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = ticketToBundle();

                Intent intent = new Intent(getActivity(), LottoSubactivity.class);
                intent.putExtras(extras);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * getNumberForNumberType returns -1 when the type has no class number, and the cell is then
     * left as inflated.
     */
    private void setClassNumber(Number number, View row) {
        TextView classNumber = (TextView) row.findViewById(R.id.classNumber);
        int classNumberInt = GlucksspiraleTicketsUtils.getNumberForNumberType(number.getNumberType());
        if (classNumberInt != -1) {
            classNumber.setText(String.valueOf(classNumberInt));
        }
    }

    /**
     * Tablets and phones use different format strings, and both get the selected day's draw date.
     */
    private void setDrawDate(TableLayout tableLayout) {
        TextView drawDate = (TextView) tableLayout.findViewById(R.id.winnings_from);
        if (Utils.isTablet(getActivity())) {
            drawDate.setText(String.format(getString(R.string.winning_pay_tablet),
                    dateFormat.format(glucksspiraleResults.getDrawDate())));
        } else {
            drawDate.setText(String.format(getString(R.string.winning_pay),
                    dateFormat.format(glucksspiraleResults.getDrawDate())));
        }
    }

    /**
     * Does nothing when no selected-day result exists, so the table keeps whatever it showed
     * before. Otherwise the winning numbers are reversed into a new list. The table is cleared and
     * refilled with one header and one row per winning number, so repeated calls never duplicate
     * rows.
     */
    private void setGlucksspiraleResults() {
        if (glucksspiraleResults != null) {
            List<Number> numbers = glucksspiraleResults.getWinningNumbers();
            List<Number> winNumbers = GlucksspiraleTicketsUtils.reverseCopyOfList(numbers);

            TableLayout tableLayout = ((TableLayout) getView().findViewById(R.id.table_with_winnings));
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) Lotto24Application.getStaticApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View header = inflater.inflate(R.layout.gls_header_table, tableLayout, false);
            tableLayout.addView(header);

            setDrawDate(tableLayout);

            for (Number number : winNumbers) {
                View row = inflater.inflate(R.layout.gls_table_row, tableLayout, false);
                setClassNumber(number, row);
                setNumbersInRow(number, row);
                tableLayout.addView(row);
            }
        }
    }

    /**
     * Adds a header only for at least one hit. The prize is hidden when the quota list exists but
     * is empty; a null list also goes to the prize branch. The prize comes from the quota type for
     * this hit count, formatted as German currency, so 10.0 is shown as "10,00 €". The message
     * reads as the count, a space and the hit string.
     */
    private void setHeaderForLos1(LinearLayout spiels, LayoutInflater inflater, int hitsNumber) {

        if (hitsNumber > 0) {
            View header = inflater.inflate(R.layout.lucky_numbers_header_layout, spiels, false);
            TextView drawingPrize = (TextView) header.findViewById(R.id.drawing_prize);
            if (glucksspiraleResults.getWinningQuotas() != null && glucksspiraleResults.getWinningQuotas().size() == 0) {
                drawingPrize.setVisibility(View.INVISIBLE);
            } else {

                NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                Quota.Type type = GlucksspiraleTicketsUtils.getQuotaType(hitsNumber);
                double prize = GlucksspiraleTicketsUtils.getPrizeFromQuotaType(type, glucksspiraleResults.getWinningQuotas());
                drawingPrize.setVisibility(View.VISIBLE);
                drawingPrize.setText(germany.format(prize));
            }
            String message = new StringBuilder(String.valueOf(hitsNumber)).append(" ").append(getString(R.string.hit)
                    .toString()).toString();
            TextView resultGame = (TextView) header.findViewById(R.id.result_game);
            resultGame.setText(message);
            spiels.addView(header);
        }
    }

    /**
     * A header appears only when the ticket matches at least one Spiel 77 quota type. The prize
     * shown is that of the first type returned, and hitsNumber is used only in the message.
     */
    private void setHeaderForSpiel77(LinearLayout spiels, LayoutInflater inflater, int hitsNumber) {
        List<Quota.Type> types = GlucksspiraleTicketsUtils.getWinningQuotasForSpiel77(spiel77Results, ticket);

        if (types.size() > 0) {
            View header = inflater.inflate(R.layout.lucky_numbers_header_layout, spiels, false);
            TextView drawingPrize = (TextView) header.findViewById(R.id.drawing_prize);
            if (spiel77Results.getWinningQuotas() != null && spiel77Results.getWinningQuotas().size() == 0) {
                drawingPrize.setVisibility(View.INVISIBLE);
            } else {
                NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                double prize = GlucksspiraleTicketsUtils.getPrizeFromQuotaType(types.get(0), spiel77Results.getWinningQuotas());
                drawingPrize.setVisibility(View.VISIBLE);
                drawingPrize.setText(germany.format(prize));
            }
            String message = new StringBuilder(String.valueOf(hitsNumber)).append(" ").append(getString(R.string.hit)
                    .toString()).toString();
            TextView resultGame = (TextView) header.findViewById(R.id.result_game);
            resultGame.setText(message);
            spiels.addView(header);
        }
    }

    /**
     * Works like the Spiel 77 header but uses the Super 6 result. The prize comes from the first
     * matching quota type.
     */
    private void setHeaderForSuper6(LinearLayout spiels, LayoutInflater inflater, int hitsNumber) {
        List<Quota.Type> types = GlucksspiraleTicketsUtils.getWinningQuotasForSuper6(super6Results, ticket);

        if (types.size() > 0) {
            View header = inflater.inflate(R.layout.lucky_numbers_header_layout, spiels, false);
            TextView drawingPrize = (TextView) header.findViewById(R.id.drawing_prize);
            if (super6Results.getWinningQuotas() != null && super6Results.getWinningQuotas().size() == 0) {
                drawingPrize.setVisibility(View.INVISIBLE);
            } else {
                NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                double prize = GlucksspiraleTicketsUtils.getPrizeFromQuotaType(types.get(0), super6Results.getWinningQuotas());
                drawingPrize.setVisibility(View.VISIBLE);
                drawingPrize.setText(germany.format(prize));
            }
            String message = new StringBuilder(String.valueOf(hitsNumber)).append(" ").append(getString(R.string.hit)
                    .toString()).toString();
            TextView resultGame = (TextView) header.findViewById(R.id.result_game);
            resultGame.setText(message);
            spiels.addView(header);
        }
    }

    /**
     * The ticket digits are reversed, so num_7 gets the last digit and num_1 the first. Marks use
     * the reversed index: with 3 hits, indexes 0 to 2 are marked, which are num_7, num_6 and
     * num_5. Hits are counted from the right end of the number. The header, marks and row
     * highlight are applied only when a selected-day Glücksspirale result exists. The best of the
     * ticket's quota types sets the hit count.
     */
    private void setLos1(LinearLayout spiels, List<Integer> myNumbers) {
        List<Integer> numbers = GlucksspiraleTicketsUtils.reverseCopyOfList(myNumbers);
        if (ticket != null && ticket.exists()) {
            LayoutInflater inflater = (LayoutInflater) Lotto24Application.getStaticApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Quota.Type type = null;
            if (glucksspiraleResults != null) {
                List<Quota.Type> glucksspiraleQuotas = GlucksspiraleTicketsUtils.getWinningQuotasForGlucksspirale(glucksspiraleResults, ticket);
                type = GlucksspiraleTicketsUtils.getMaxQuota(glucksspiraleQuotas);
                setHeaderForLos1(spiels, inflater,
                        GlucksspiraleTicketsUtils.getHitsForType(type));
            }

            // A new row is inflated on each call, and setViews clears the container before
            // calling, so only one Los row exists.
            View los1Numbers = inflater.inflate(R.layout.los_numbers, spiels, false);
            View los1 = los1Numbers.findViewById(R.id.los1);
            int[] viewIds = new int[]{R.id.num_7, R.id.num_6, R.id.num_5, R.id.num_4,
                    R.id.num_3, R.id.num_2, R.id.num_1};
            int index = 0;
            for (int id : viewIds) {
                TextView view = (TextView) los1.findViewById(id);
                view.setText(String.valueOf(numbers.get(index)));
                if (glucksspiraleResults != null) {
                    setWinningBackground(view, index < GlucksspiraleTicketsUtils.getHitsForType(type));
                }
                index++;
            }
            if (glucksspiraleResults != null) {
                setRowBackground(los1Numbers,
                        GlucksspiraleTicketsUtils.getHitsForType(type) > 0);
            }
            spiels.addView(los1Numbers);
        }
    }


    /**
     * Splits the class value using the format for its number type, reverses the digits and fills
     * rowViewIds in order, which right-aligns the number. A two-digit class fills textView7 and
     * textView6 only, and the cells to the left keep their layout defaults.
     */
    private void setNumbersInRow(Number number, View row) {
        List<Integer> numbersInClass = GlucksspiraleTicketsUtils.getDigitsArray(
                GlucksspiraleTicketsUtils.getFormatForNumberType(number.getNumberType()),
                number.getValue());

        List<Integer> mNumbersInClass = GlucksspiraleTicketsUtils.reverseCopyOfList(numbersInClass);

        int index = 0;
        for (Integer numberInClass : mNumbersInClass) {
            TextView numberView = (TextView) row.findViewById(rowViewIds[index]);
            numberView.setText(String.valueOf(numberInClass));
            index++;
        }
    }

    /**
     * Applies or clears the winning-board highlight. Jelly Bean and later use setBackground; older
     * versions use the deprecated call.
     */
    private void setRowBackground(View view, boolean background) {
        if (background) {
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.winning_board));
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.winning_board));
            }
        } else {
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                view.setBackgroundDrawable(null);
            } else {
                view.setBackground(null);
            }
        }
    }

    /**
     * Shows the ticket digits in their original order, num_1 to num_7, so the list needs at least
     * seven entries.
     */
    private void setScheinnummber(List<Integer> numbers) {
        if (ticket != null && ticket.exists()) {
            View scheinnummberView = getView().findViewById(R.id.scheinnummber);
            ((TextView) scheinnummberView.findViewById(R.id.num_1)).setText(String.valueOf(String.valueOf(numbers.get(0))));
            ((TextView) scheinnummberView.findViewById(R.id.num_2)).setText(String.valueOf(String.valueOf(numbers.get(1))));
            ((TextView) scheinnummberView.findViewById(R.id.num_3)).setText(String.valueOf(String.valueOf(numbers.get(2))));
            ((TextView) scheinnummberView.findViewById(R.id.num_4)).setText(String.valueOf(String.valueOf(numbers.get(3))));
            ((TextView) scheinnummberView.findViewById(R.id.num_5)).setText(String.valueOf(String.valueOf(numbers.get(4))));
            ((TextView) scheinnummberView.findViewById(R.id.num_6)).setText(String.valueOf(String.valueOf(numbers.get(5))));
            ((TextView) scheinnummberView.findViewById(R.id.num_7)).setText(String.valueOf(String.valueOf(numbers.get(6))));
        }
    }

    /**
     * Runs only for tickets that include Spiel 77, and reveals the matching_numbers section. The
     * winning number is padded to seven digits and compared with the unreversed ticket digits.
     * Display and marking follow setLos1: the reversed index puts the last digit in num_7, and the
     * hits are marked from the right.
     */
    private void setSpiel77(LinearLayout spiels, List<Integer> myNumbers) {
        List<Integer> numbers = GlucksspiraleTicketsUtils.reverseCopyOfList(myNumbers);
        if (ticket != null && ticket.exists() && ticket.isSetSpiel77()) {
            getView().findViewById(R.id.matching_numbers).setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) Lotto24Application.getStaticApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int hitsNumber = 0;
            if (spiel77Results != null && spiel77Results.getWinningNumbers().size() > 0) {
                List<Integer> winningNumbers = GlucksspiraleTicketsUtils.getDigitsArray("%07d", spiel77Results.getWinningNumbers().get(0).getValue());
                hitsNumber = GlucksspiraleTicketsUtils.getHitsNumberS77OrSuper6(winningNumbers, myNumbers);
                if (ticket.isSetSpiel77()) {
                    setHeaderForSpiel77(spiels, inflater, hitsNumber);
                }
            }
            View spiel77Layout = inflater.inflate(R.layout.spiel77_numbers, spiels, false);
            View spiel77 = spiel77Layout.findViewById(R.id.spiel77);

            int[] viewIds = new int[]{R.id.num_7, R.id.num_6, R.id.num_5,
                    R.id.num_4, R.id.num_3, R.id.num_2,
                    R.id.num_1};
            int index = 0;
            for (int id : viewIds) {
                TextView view = (TextView) spiel77.findViewById(id);
                view.setText(String.valueOf(numbers.get(index)));
                if (spiel77Results != null && ticket.isSetSpiel77()) {
                    setWinningBackground(view, index < hitsNumber);
                }
                index++;
            }
            if (spiel77Results != null && ticket.isSetSpiel77()) {
                setRowBackground(spiel77, hitsNumber > 0);
            }
            spiels.addView(spiel77);
        }
    }

    /**
     * Shows the first Spiel 77 winning number left to right, with the value padded to seven
     * digits. The section is hidden when no result exists or the result has no numbers.
     */
    private void setSpiel77Results() {
        if (spiel77Results != null && spiel77Results.getWinningNumbers().size() > 0) {
            getView().findViewById(R.id.spiel77_results).setVisibility(View.VISIBLE);
            int[] viewIds = new int[]{R.id.spiel77_result_num_1, R.id.spiel77_result_num_2,
                    R.id.spiel77_result_num_3, R.id.spiel77_result_num_4, R.id.spiel77_result_num_5,
                    R.id.spiel77_result_num_6, R.id.spiel77_result_num_7,};
            List<Integer> numbers = GlucksspiraleTicketsUtils.getDigitsArray("%07d", spiel77Results.getWinningNumbers().get(0).getValue());
            int index = 0;
            for (int id : viewIds) {
                TextView view = (TextView) getView().findViewById(id);
                view.setText(String.valueOf(numbers.get(index)));
                index++;
            }
        } else {
            getView().findViewById(R.id.spiel77_results).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the date list from today's draw date and binds it through the application context.
     * The listener is set before the selection, so selecting the remembered position goes through
     * onItemSelected. A selection stores the date, resets the observer to the three selected-day
     * ids and restarts those loaders.
     */
    private void setSpinner() {

        dateSpinner = (Spinner) getView().findViewById(R.id.date_spinner);
        if (glucksspiraleTodayResults == null) {

            dateSpinner.setClickable(false);
        } else {
            dateSpinner.setClickable(true);
            getView().findViewById(R.id.result_date).setVisibility(View.VISIBLE);
            final List<Date> dates = GlucksspiraleTicketsUtils.getDatesForGlucksspirale(glucksspiraleTodayResults.getDrawDate());

            final SpinnerAdapter dataAdapter = new SpinnerAdapter(Lotto24Application.getStaticApplicationContext(),
                    R.layout.spinner_dropdown_item, dates);

            dateSpinner.setAdapter(dataAdapter);

            dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    currentDate = dates.get(position);
                    loadingObserver.clear();
                    for (int loaderId : selectedDayLoaders) {
                        loadingObserver.addLoaderId(loaderId);
                    }
                    loadingObserver.setOnLoadingFinishedListener(LuckyTicketGlucksspiraleDetailsFragment.this);
                    restartLoaders(selectedDayLoaders, null, LuckyTicketGlucksspiraleDetailsFragment.this, true, loadingObserver);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            dateSpinner.setSelection(positionOfSelectedDate, true);
        }
    }

    /**
     * Runs only for tickets that include Super 6. The winning number is padded to six digits. The
     * ticket's seven digits are reversed and only the first six are placed in num_6 down to num_1,
     * so num_6 shows the ticket's last digit, num_1 its second, and its first digit is not shown.
     * Hits are marked from the right, as in setLos1.
     */
    private void setSuper6(LinearLayout spiels, List<Integer> myNumbers) {
        List<Integer> numbers = GlucksspiraleTicketsUtils.reverseCopyOfList(myNumbers);

        if (ticket != null && ticket.exists() && ticket.isSetSuper6()) {
            getView().findViewById(R.id.matching_numbers).setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) Lotto24Application.getStaticApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int hitsNumber = 0;
            if (super6Results != null && super6Results.getWinningNumbers().size() > 0) {
                List<Integer> winningNumbers = GlucksspiraleTicketsUtils.getDigitsArray("%06d", super6Results.getWinningNumbers().get(0).getValue());
                hitsNumber = GlucksspiraleTicketsUtils.getHitsNumberS77OrSuper6(winningNumbers, myNumbers);
                if (ticket.isSetSuper6()) {
                    setHeaderForSuper6(spiels, inflater, hitsNumber);
                }
            }
            View super6Layout = inflater.inflate(R.layout.super6_numbers, spiels, false);
            View super6 = super6Layout.findViewById(R.id.super6);

            int[] viewIds = new int[]{R.id.num_6, R.id.num_5,
                    R.id.num_4, R.id.num_3, R.id.num_2,
                    R.id.num_1};
            int index = 0;
            for (int id : viewIds) {
                TextView view = (TextView) super6.findViewById(id);
                view.setText(String.valueOf(numbers.get(index)));
                if (super6Results != null && ticket.isSetSuper6()) {
                    setWinningBackground(view, index < hitsNumber);
                }
                index++;
            }
            if (super6Results != null && ticket.isSetSuper6()) {
                setRowBackground(super6, hitsNumber > 0);
            }
            spiels.addView(super6);
        }
    }

    /**
     * The Super 6 value is padded to seven places here, and the loop starts at index 1. The first
     * entry is skipped, and the six views show entries 1 to 6 of the list.
     */
    private void setSuper6Results() {
        if (super6Results != null && super6Results.getWinningNumbers().size() > 0) {
            getView().findViewById(R.id.super6_results).setVisibility(View.VISIBLE);
            int[] viewIds = new int[]{R.id.super6_result_num_1, R.id.super6_result_num_2,
                    R.id.super6_result_num_3, R.id.super6_result_num_4, R.id.super6_result_num_5,
                    R.id.super6_result_num_6,};
            List<Integer> numbers = GlucksspiraleTicketsUtils.getDigitsArray("%07d", super6Results.getWinningNumbers().get(0).getValue());
            int index = 1;
            for (int id : viewIds) {
                TextView view = (TextView) getView().findViewById(id);
                view.setText(String.valueOf(numbers.get(index)));
                index++;
            }
        } else {
            getView().findViewById(R.id.super6_results).setVisibility(View.GONE);
        }
    }

    /**
     * Always refreshes the title, buttons and the three result sections. The digit rows are
     * rebuilt only when the ticket number parsed and fieldsInitialized is false. Both containers
     * are emptied first so a rebuild never duplicates rows. The Los row goes to its own container,
     * and the Spiel 77 and Super 6 rows go to matching_numbers.
     */
    private void setViews() {
        if (needToSetSpinner) {
            needToSetSpinner = false;
        }

        initViews();
        setGlucksspiraleResults();
        setSpiel77Results();
        setSuper6Results();


        List<Integer> myNumbers = getMyTicketNumbers();
        if (myNumbers != null && !fieldsInitialized) {
            LinearLayout parent = (LinearLayout) getView().findViewById(R.id.matching_numbers);
            LinearLayout parentForLos1 = (LinearLayout) getView().findViewById(R.id.matching_numbers_for_los);
            parentForLos1.removeAllViews();
            parent.removeAllViews();
            setLos1(parentForLos1, myNumbers);
            setScheinnummber(myNumbers);
            setSpiel77(parent, myNumbers);
            setSuper6(parent, myNumbers);
            fieldsInitialized = true;
        }
    }

    /**
     * A hit gets dark green text and the hit mark. A miss gets gray text and no background, which
     * also resets a cell that was marked before.
     */
    private void setWinningBackground(TextView view, boolean winning) {
        if (winning) {
            view.setTextColor(getResources().getColor(R.color.dark_green));
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.mark_hit));
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.mark_hit));
            }
        } else {
            view.setTextColor(getResources().getColor(R.color.gray32));
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                view.setBackgroundDrawable(null);
            } else {
                view.setBackground(null);
            }
        }
    }

    /**
     * Packs the game name, both add-on flags, the term and the ticket digits for LottoSubactivity.
     * The cast needs getDigitsArray to return an ArrayList. When the ticket number did not parse,
     * the list is null.
     */
    private Bundle ticketToBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("GAME_NAME", "GLUCKSSPIRALE");
        bundle.putBoolean("spiel77", ticket.isSetSpiel77());
        bundle.putBoolean("super6", ticket.isSetSuper6());
        bundle.putString("term", ticket.getTerm());
        ArrayList<Integer> numbers = (ArrayList<Integer>) getMyTicketNumbers();
        bundle.putIntegerArrayList("numbersKey", numbers);
        return bundle;
    }
}
