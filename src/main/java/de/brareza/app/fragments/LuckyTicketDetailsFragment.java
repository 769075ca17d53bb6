/*
 * Shows one saved Lotto 6-of-49 ticket and marks its matches against the draw results for a date
 * the user picks. onResume reloads the ticket by ticketID, and its arrival starts the lotto loader
 * and does a first render. The lotto result fills the date spinner, and each spinner selection
 * restarts the three selected-day loaders for that date. loadingObserver reports when they finish
 * to onLoadingFinished, which either redraws through setViews or puts the spinner back on the last
 * date that loaded fully. The ticket, the three result fields and positionOfSelectedDate are
 * shared by all render methods, and setViews always rebuilds the views before it marks any hits.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.NumberType;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.LuckyTicketsUtils;
import de.brareza.app.utilities.SimpleCursorLoader;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.Utils;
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
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the callbacks for every cursor loader it starts and as the listener for the shared
 * loadingObserver, so loader results and "all loads done" both come back to this class.
 */
public class LuckyTicketDetailsFragment extends Lotto24Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		LoadingObserver.OnLoadingFinishedListener {

	/**
	 * Key into ticket.getTicketNumberMap(); its value is shown as the superzahl of every board row
	 * and as the seventh digit of the scheinnummber and Spiel77 rows.
	 */
	private static final int KEY_SUPERZAHL = 6;

	/**
	 * Loader IDs; onCreateLoader and onLoadFinished switch on them. The ticket loader is kept out
	 * of allLoaders because it is restarted on its own in onResume, and its result is what starts
	 * the others.
	 */
	private static final int LOADER_LOTTO_6_OF_49 = 2;
	private static final int LOADER_TICKET_CURSOR = 1;

	/**
	 * Loaders for when a different day is selected
	 */
	private static final int LOADER_SELECTED_DAY_LOTTO = 5;
	private static final int LOADER_SELECTED_DAY_SUPER6 = 6;
	private static final int LOADER_SELECTED_DAY_SPIEL77 = 7;

	/**
	 * Registered with the observer in onAttach and restarted once the ticket has loaded; it holds
	 * only the lotto loader.
	 */
	private final int[] allLoaders = { LOADER_LOTTO_6_OF_49 };

	/**
	 * Before these are restarted on a spinner selection, the observer is cleared and given exactly
	 * this list of IDs.
	 */
	private final int[] selectedDayLoaders = { LOADER_SELECTED_DAY_LOTTO, LOADER_SELECTED_DAY_SUPER6,
			LOADER_SELECTED_DAY_SPIEL77 };
	/**
	 * The six number views of one board row, in display order; setFieldsViews fills them with the
	 * sorted board numbers, and checkNormalNumbers reads them back in the same order.
	 */
	private final int fieldNumberIDs[] = { R.id.f_num_1, R.id.f_num_2, R.id.f_num_3, R.id.f_num_4, R.id.f_num_5,
			R.id.f_num_6 };

	/**
	 * Deletes the ticket and closes the screen. Both buttons are disabled first so a second tap
	 * cannot start another delete or open the ticket while the screen closes.
	 */
	private final View.OnClickListener removeTicketButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);

			Button btnSendTicket = (Button) getView().findViewById(R.id.btnSetTicket);
			if (btnSendTicket != null) {
				btnSendTicket.setEnabled(false);
			}

			// Clears the observer before the delete so no pending load is still tracked as the
			// activity finishes.
			loadingObserver.clear();
			ticket.delete(getActivity().getContentResolver());

			// Tells the calling activity the ticket was deleted, then finishes with an exit
			// animation.
			getActivity().setResult(Lotto24Constants.RESULT_DELETED, new Intent());
			getActivity().finish();
			getActivity().overridePendingTransition(0, R.anim.scale_down_to_bottom_right);
		}
	};

	/**
	 * Opens the ticket in LottoSubactivity with its data packed by ticketToBundle;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of that activity and closes the activities
	 * above it.
	 */
	private final View.OnClickListener useTicketButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle extras = ticketToBundle();

			Intent intent = new Intent(getActivity(), LottoSubactivity.class);
			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Shared by the draw-date label and both spinner row views; it prints the weekday name in
	 * German, then day, month and year.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);

	/**
	 * Set by the spinner listener just before the selected-day loaders restart; onCreateLoader
	 * turns it into the date selection args. It stays null until the first selection.
	 */
	private Date currentDate;

	private EditText nameEditText;
	private TextView nameTextView;

	/**
	 * Becomes true after the board rows are first built; setFieldsViews then rebuilds them only
	 * while lotto results are present.
	 */
	private boolean fieldsInitialized;
	private ClosedDrawInfo lottoResults;
	private MenuItem loadingMenuItem;

	private GameInfo spiel77Results;

	private GameInfo super6Results;

	private Spinner dateSpinner;

	private ViewSwitcher switcher;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * Spinner position of the last date whose three results all arrived; onLoadingFinished
	 * restores it when a newly chosen date lacks data.
	 */
	private int positionOfSelectedDate = 0;
	/**
	 * Null until the ticket loader delivers; the render methods run only after that first
	 * delivery.
	 */
	private TicketLotto6of49 ticket;
	/**
	 * Read from the "ticket_id" argument in onViewCreated, which runs before onResume starts the
	 * ticket loader that queries by it.
	 */
	private long ticketID;
	/**
	 * Kept so showNoDataDialog can tell whether a dialog is still showing and not stack a second
	 * one.
	 */
	private Dialog dialogNoData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingObserver.setOverlayView(null);
		loadingObserver.setOnLoadingFinishedListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		for (int loaderId : allLoaders) {
			loadingObserver.addLoaderId(loaderId);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int type, Bundle bundle) {
		AsyncTaskLoader<Cursor> loader = null;
		String args[] = TextUtils.getDateAsStringArray(currentDate);


		switch (type) {
			case LOADER_LOTTO_6_OF_49:
				// Dropping the args means this query does not depend on currentDate, which is
				// still null at this point on first load.
				args = null;
				loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI
						+ "/2"), null,
						null, args, null);
				break;
			case LOADER_SELECTED_DAY_LOTTO:
				loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI
						+ "/2"), null,
						null, args, null);

				break;

			case LOADER_SELECTED_DAY_SUPER6:
				loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI
						+ "/7"), null, null,
						args, null);

				break;

			case LOADER_SELECTED_DAY_SPIEL77:
				loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI
						+ "/8"), null, null,
						args, null);
				break;

			case LOADER_TICKET_CURSOR:
				// ticketID is read when the load runs, so a restart after the ID is set always
				// queries the current ticket.
				loader = new SimpleCursorLoader(getActivity()) {
					@Override
					public Cursor loadInBackground() {
						return LottoStorage.Lotto6of49Tickets.query(getActivity().getContentResolver(),
								ticketID, LottoStorage.Lotto6of49Tickets.TABLE_COLUMNS);
					}
				};
				break;
		}

		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_home_screen, menu);

		loadingMenuItem = menu.findItem(R.id.action_loading);
		loadingMenuItem.setVisible(false);

		loadingObserver.setMenuItem(loadingMenuItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lucky_ticket_fragment, container, false);

		initScrollView(v, inflater);



		return v;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		switch (cursorLoader.getId()) {
			case LOADER_TICKET_CURSOR:
				ticket = TicketLotto6of49.fromCursor(cursor);
				cursor.close();

				// The lotto loader starts only now because its result leads, through setSpinner,
				// to renders that read the ticket.
				restartLoaders(allLoaders, null, this, true, loadingObserver);

				// Re-enables the delete button that onResume disabled, so delete can never run
				// while ticket is still null.
				View btnDelete = getView().findViewById(R.id.btnDeleteTicket);
				btnDelete.setClickable(true);

				L.d("CLICKABLE TRUE");

				// First render, with whatever results are already held; on first load all three
				// are null, so only the ticket's own rows are drawn.
				setViews();
				break;
			case LOADER_LOTTO_6_OF_49:
				lottoResults = ClosedDrawInfo.fromCursor(cursor,
						LottoStorage.SimpleRESTRequestType.DRAW_INFO_LOTTO);
				// Only a non-null result fills the spinner, and filling it selects a date, which
				// starts the selected-day loaders.
				if (lottoResults != null) {
					setSpinner();
				}
				break;

			case LOADER_SELECTED_DAY_LOTTO:
				lottoResults = ClosedDrawInfo.fromCursor(cursor,
						LottoStorage.SimpleRESTRequestType.DRAW_INFO_LOTTO);
				break;

			case LOADER_SELECTED_DAY_SPIEL77:
				// A parse failure clears the previous date's Spiel77 result, so the redraw just
				// below shows no stale numbers, and it shows the no-data dialog.
				try {
					spiel77Results = GameInfo.fromCursor(cursor,
							LottoStorage.SimpleRESTRequestType.DRAW_INFO_SPIEL_77);
				} catch (Lotto24ParserException lpe) {
					spiel77Results = null;
					showNoDataDialog(R.string.no_data_message);
				}

				setViews();
				break;

			case LOADER_SELECTED_DAY_SUPER6:
				// Same failure handling as Spiel77, but without an immediate redraw.
				try {
					super6Results = GameInfo.fromCursor(cursor,
							LottoStorage.SimpleRESTRequestType.DRAW_INFO_SUPER_6);
				} catch (Lotto24ParserException lpe) {
					super6Results = null;
					showNoDataDialog(R.string.no_data_message);
				}

				break;
		}

		loadingObserver.loadingFinished(cursorLoader.getId());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// not needed
	}

	@Override
	public void onLoadingFinished(boolean status) {
		if (status) {
			if (lottoResults == null || spiel77Results == null || super6Results == null) {
				if (dateSpinner != null) {
					dateSpinner.setSelection(positionOfSelectedDate);
				}

				if (lottoResults == null) {
					showNoDataDialog(R.string.data_can_not_be_retrieved);
				}
			} else {
				if (dateSpinner != null) {
					positionOfSelectedDate = dateSpinner.getSelectedItemPosition();
				}

				setViews();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(LOADER_TICKET_CURSOR, null, this).forceLoad();

		View btnDelete = getView().findViewById(R.id.btnDeleteTicket);
		btnDelete.setClickable(false);

		L.d("CLICKABLE FALSE");

		GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET_LOTTO);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		setHasOptionsMenu(true);

		ticketID = getArguments().getLong("ticket_id");

		switcher = (ViewSwitcher) v.findViewById(R.id.title_board_switcher);
		nameEditText = (EditText) v.findViewById(R.id.title_board_edit);
		nameTextView = (TextView) v.findViewById(R.id.title_board);

		View editBtn = v.findViewById(R.id.edit_btn);
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the editor with the current title and the soft keyboard. Back returns to
				// the title without saving, and the key listener is replaced on each tap.
				nameEditText.setText(nameTextView.getText());
				switcher.setDisplayedChild(1);

				if (nameEditText.requestFocus()) {
					Utils.showSoftKeyboard(getActivity(), nameEditText);
				}

				nameEditText.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean result = false;

						if (keyCode == KeyEvent.KEYCODE_BACK) {
							switcher.setDisplayedChild(0);
							result = true;
						}

						return result;
					}
				});
			}
		});

		nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Saves on Enter or the Done action. Blank text returns true, so the event is
				// consumed and the editor stays open with nothing saved.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {

					if (android.text.TextUtils.isEmpty(v.getText().toString().trim())) {
						return true;
					}

					nameTextView.setText(v.getText());

					switcher.setDisplayedChild(0);

					// The activity is captured on the UI thread, so the background task does not
					// call getActivity() itself.
					final Activity activity = getActivity();
					new AsyncTask<CharSequence, Void, Void>() {

						@Override
						protected Void doInBackground(CharSequence... params) {
							if (params != null || params.length != 0) {
								final String text = params[0].toString();
								// The name is written through the content resolver off the UI
								// thread, and the activity title is then changed back on the UI
								// thread.
								ticket.updateName(activity.getContentResolver(), params[0].toString());
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										activity.setTitle(text);
									}
								});
							}

							return null;
						}
					}.execute(v.getText());
				}

				// Returning false after a save leaves the event to the default handling.
				return false;
			}
		});
	}


	@Override
	public void restartLoaders(int[] loaders, Bundle args, LoaderManager.LoaderCallbacks callbacks,
							   boolean useObserver, LoadingObserver loadingObserver) {
		L.d("Restarting loaders: " + Arrays.toString(loaders));

		if (isAdded()) {
			L.d("OK! Fragment is currently added.");
			for (int l : loaders) {
				if (useObserver) {
					loadingObserver.loadingStarted(l, false);
				}

				getLoaderManager().restartLoader(l, args, callbacks).forceLoad();
			}
		} else {
			L.e("BAD! Fragment is currently not added.");
		}
	}

	protected void showNoDataDialog(int messageTitleId) {
		// If three loaders fail together, this keeps it to one dialog: a new one is made only when
		// none has been made or the last one was dismissed.
		if (dialogNoData == null || !dialogNoData.isShowing()) {
			final String message = getString(messageTitleId);
			dialogNoData = DialogUtils.displayLottoDialog(getActivity(), message);
		}
	}

	private void checkLottoCorrectlyGuessed() {
		// For each board with a non-zero position, finds its row by board ID (setFieldsViews gave
		// it that ID). It counts one for a superzahl match plus one per matching number, and that
		// count picks the row background. For example, a row 3 11 19 27 35 42 with superzahl 5,
		// against winning numbers holding 3, 19 and 42 and a drawn super number 5, scores 4 and is
		// highlighted.
		if (lottoResults != null) {
			// Only NORMAL-type numbers are kept, so the drawn super number never counts as a
			// normal match.
			final List<Integer> winningNumbers = convertToListInts(lottoResults.getWinningNumbers());

			LinearLayout root = (LinearLayout) getView().findViewById(R.id.matching_numbers);

			HashMap<Integer, TicketBoard> boardsMap = ticket.getBoardsMap();
			for (Map.Entry<Integer, TicketBoard> board : boardsMap.entrySet()) {

				TicketBoard ticketBoard = board.getValue();
				// Position-0 boards are also skipped when rows are built, so every row looked up
				// here exists.
				if (ticketBoard.getPosition() != 0) {

					LinearLayout row = (LinearLayout) root.findViewById((int) ticketBoard.getId());

					TextView superZahl = (TextView) row.findViewById(R.id.f_num_superzahl);

					int numberOfMarked = 0;
					numberOfMarked += checkSuperNumber(superZahl);
					numberOfMarked += checkNormalNumbers(winningNumbers, row);

					checkWinningRow(row, numberOfMarked);
				}
			}
		}
	}

	private int checkNormalNumbers(final List<Integer> winningNumbers, LinearLayout row) {
		// Parses the numbers back from the six displayed texts and returns how many are among the
		// winning numbers, from 0 to 6.
		int numberOfMarked = 0;
		for (int fieldNumberId : fieldNumberIDs) {
			TextView fieldNumber = (TextView) row.findViewById(fieldNumberId);
			final int number = Integer.parseInt(fieldNumber.getText().toString());
			final boolean select = winningNumbersContain(number, winningNumbers);
			numberOfMarked += selectNumber(select, fieldNumber);
		}
		return numberOfMarked;
	}

	private void checkSpiel77CorrectlyGuessed() {
		// Compares Spiel77 digits from the last one backwards, checking only as many positions as
		// getHitsNumberForSpiel77 reports. With 3 hits, indexes 6, 5 and 4 are checked and indexes
		// 0 to 3 keep whatever styling they already have.
		if (spiel77Results != null && ticket.isSetSpiel77() && (spiel77Results.getWinningNumbers().size() > 0)
				&& ticket.isSetSpiel77()) {
			int viewToCheck[] = { R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6,
					R.id.num_7 };
			// The "%07d" pattern pads the winning number to seven digits, so each array index
			// lines up with one of the seven view IDs above.
			int winningNumbers[] = LuckyTicketsUtils.getDigitsArray("%07d", spiel77Results
					.getWinningNumbers().get(0));
			ViewGroup parent = (ViewGroup) getView().findViewById(R.id.spiel77);

			if (parent != null) {
				boolean select;
				int number;
				TextView textView;

				int hitsNumberToCheck = LuckyTicketsUtils.getHitsNumberForSpiel77(spiel77Results, ticket);

				// The loop ends when the reported hits run out or the first digit has been passed.
				for (int i = winningNumbers.length - 1; (i > -1 && hitsNumberToCheck != 0); hitsNumberToCheck--, i--) {
					textView = (TextView) parent.findViewById(viewToCheck[i]);
					number = Integer.parseInt(textView.getText().toString());
					select = number == winningNumbers[i];
					selectNumber(select, textView);
				}
			}
		}
	}

	private void checkSuper6CorrectlyGuessed() {
		// Works like the Spiel77 check but with six digits; with 2 hits, only indexes 5 and 4 are
		// compared.
		if (super6Results != null && ticket.isSetSuper6() && (super6Results.getWinningNumbers().size() > 0)
				&& ticket.isSetSuper6()) {
			int viewToCheck[] = { R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6 };
			int winningNumbers[] = LuckyTicketsUtils.getDigitsArray("%06d", super6Results
					.getWinningNumbers().get(0));

			ViewGroup parent = (ViewGroup) getView().findViewById(R.id.super6);

			if (parent != null) {
				boolean select;
				TextView textView;
				int number;

				int hitsNumberToCheck = LuckyTicketsUtils.getHitsNumberForSuper6(super6Results, ticket);

				for (int i = winningNumbers.length - 1; (i > -1 && hitsNumberToCheck != 0); hitsNumberToCheck--, i--) {
					textView = (TextView) parent.findViewById(viewToCheck[i]);
					number = Integer.parseInt(textView.getText().toString());
					select = number == winningNumbers[i];
					selectNumber(select, textView);
				}
			}
		}
	}

	private int checkSuperNumber(TextView superZahl) {
		// Returns 1 if the displayed superzahl equals the drawn super number, else 0. getSuperZahl
		// gives -1 when the draw has no SUPER_NUMBER, which matches only a displayed -1.
		int numberOfMarked = 0;
		int value = Integer.parseInt(superZahl.getText().toString());
		final int superZahlValue = getSuperZahl(lottoResults.getWinningNumbers());
		final boolean select = value == superZahlValue;
		numberOfMarked += selectNumber(select, superZahl);
		return numberOfMarked;
	}

	private void checkWinningRow(LinearLayout row, int numberOfMarked) {
		// A row is highlighted at three or more marks, with the superzahl counted as a mark. A
		// lower count clears the background, so a highlight from an earlier date does not remain.
		// setBackground exists only from Jelly Bean on, hence the two branches.
		if (numberOfMarked >= 3) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.winning_board));
			} else {
				row.setBackground(getResources().getDrawable(R.drawable.winning_board));
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				row.setBackgroundDrawable(null);
			} else {
				row.setBackground(null);
			}
		}
	}

	private List<TicketNumber> convertToArrayList(CopyOnWriteArrayList<TicketNumber> numberList) {
		// Copies the board's numbers so that sorting the copy leaves the board's own list order
		// unchanged.
		List<TicketNumber> list = new ArrayList<TicketNumber>();

		for (TicketNumber ticketNumber : numberList) {
			list.add(ticketNumber);
		}

		return list;
	}

	private List<Integer> convertToListInts(
			List<de.brareza.app.models.games.Number> winningNumbers) {

		List<Integer> integers = new ArrayList<Integer>();

		for (de.brareza.app.models.games.Number number : winningNumbers) {
			if (number.getNumberType().equals(NumberType.NORMAL)) {
				integers.add(number.getValue());
			}
		}
		return integers;
	}

	private Map<Integer, Integer> createLottoMapFromList(List<de.brareza.app.models.games.Number> winningNumbers) {
		// Maps each view ID to the value it should show. NORMAL numbers go to lotto_result_num_1,
		// _2 and so on in draw order, and the SUPER_NUMBER goes to lotto_result_superzahl. For
		// example, 4 NORMAL, 9 SUPER, 17 NORMAL gives num_1→4, superzahl→9 and num_2→17. IDs are
		// looked up by name at runtime, and getIdentifier returns 0 for a name it cannot find.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();

		int indexNormal = 1;
		for (de.brareza.app.models.games.Number number : winningNumbers) {
			if (number.getNumberType() == NumberType.NORMAL) {
				map.put(
						getResources().getIdentifier(
								"lotto_result_num_" + indexNormal,
								"id",
								Lotto24Application.getStaticApplicationContext().getPackageName()
						),
						number.getValue()
				);

				++indexNormal;
			}

			if (number.getNumberType() == NumberType.SUPER_NUMBER) {
				map.put(
						getResources().getIdentifier("lotto_result_superzahl",
								"id",
								Lotto24Application.getStaticApplicationContext().getPackageName()),
						number
								.getValue()
				);
			}
		}
		return map;
	}

	private Map<Integer, Integer> createMapFromIntArray(int[] numbers, String prefixIdName) {
		// Maps prefix+1, prefix+2 and so on, in array order, to the digits; for example, prefix
		// "super6_result_num_" and digits {0,4} give super6_result_num_1→0 and
		// super6_result_num_2→4.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();

		int indexNormal = 1;
		for (int number : numbers) {
			map.put(getResources().getIdentifier(prefixIdName + indexNormal, "id",
					Lotto24Application.getStaticApplicationContext().getPackageName()), number);
			++indexNormal;
		}

		return map;
	}

	private String getBoardKey(int i) {
		// Turns 1 to 12 into "board1" to "board12", the extra keys used by ticketToBundle; any
		// other value throws.
		String s = null;
		switch (i) {
			case 1:
				s = "board1";
				break;
			case 2:
				s = "board2";
				break;
			case 3:
				s = "board3";
				break;
			case 4:
				s = "board4";
				break;
			case 5:
				s = "board5";
				break;
			case 6:
				s = "board6";
				break;
			case 7:
				s = "board7";
				break;
			case 8:
				s = "board8";
				break;
			case 9:
				s = "board9";
				break;
			case 10:
				s = "board10";
				break;
			case 11:
				s = "board11";
				break;
			case 12:
				s = "board12";
				break;
			default:
				throw new IllegalArgumentException("max value is 12");
		}
		return s;
	}

	private int getSuperZahl(List<de.brareza.app.models.games.Number> winningNumbers) {
		// Returns the first SUPER_NUMBER value, or -1 if the list has none.
		for (de.brareza.app.models.games.Number number : winningNumbers) {
			if (number.getNumberType() == NumberType.SUPER_NUMBER) {
				return number.getValue();
			}
		}

		return -1;
	}

	private void initScrollView(View v, LayoutInflater inflater) {
		// Inflates the details layout into the scroll view. On phones only, the footer background
		// turns transparent when the scroll view reports its threshold and returns to 70% black
		// when it is restored.
		final SwitchingScrollView scrollView = (SwitchingScrollView) v
				.findViewById(R.id.lucky_ticket_scroll_view);

		inflater.inflate(R.layout.lucky_ticket_details, scrollView);

		final ViewGroup mainLayout = (ViewGroup) scrollView.findViewById(R.id.lucky_ticket_details);
		final ViewGroup buttonBar = (ViewGroup) v.findViewById(R.id.ticket_footer);
		// The last child of the details layout gets a bottom margin equal to the height of the bar
		// that overlays it, so the end of the content can scroll clear of the bar. Its layout
		// params must be LinearLayout params.
		final View lastChild = mainLayout.getChildAt(mainLayout.getChildCount() - 1);
		final View overlayingButtonBar = v.findViewById(R.id.lucky_ticket_bar);

		if (!Utils.isTablet(getActivity())) {
			scrollView.setOnBottomHitListener(new SwitchingScrollView.OnThresholdHitListener() {
				@Override
				public void onThresholdReached() {
					buttonBar.setBackgroundColor(Color.TRANSPARENT);
				}

				@Override
				public void onRestored() {
					buttonBar.setBackgroundColor(getResources().getColor(R.color.transparent_70percent_black));
				}
			});

			// Runs once, at the first global layout, when the bar has a measured height, and then
			// removes itself. The pre-Jelly Bean branch uses the older name of the remove method.
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastChild.getLayoutParams();
					params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
							overlayingButtonBar.getHeight());

					lastChild.setLayoutParams(params);

					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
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

	private void initViews() {
		// Rebuilds everything that comes from the ticket: the title, the activity title, the
		// button listeners, the board rows, the scheinnummber row, and the Spiel77 and Super6
		// rows.
		TextView titleBoard = (TextView) getView().findViewById(R.id.title_board);

		if (titleBoard != null) {
			titleBoard.setText(ticket.getName());
		}

		getActivity().setTitle(ticket.getName());

		switcher = (ViewSwitcher) getView().findViewById(R.id.title_board_switcher);

		Button btnDeleteTicket = (Button) getView().findViewById(R.id.btnDeleteTicket);
		if (btnDeleteTicket != null) {
			btnDeleteTicket.setOnClickListener(removeTicketButtonListener);
		}

		Button setTicketBtn = (Button) getView().findViewById(R.id.btnSetTicket);
		if (setTicketBtn != null) {
			setTicketBtn.setOnClickListener(useTicketButtonListener);
		}

		setFieldsViews();
		setScheinnummber();

		LinearLayout spiels = (LinearLayout) getView().findViewById(R.id.spiels);

		// The Spiel 77 and Super 6 rows are appended on every redraw. Clearing here whenever there
		// is any child stops them from piling up.
		if (spiels.getChildCount() > 0) {
			spiels.removeAllViews();
		}

		setSpiel77(spiels);
		setSuper6(spiels);
	}

	/**
	 * 
	 * @return 1 for hits, 0 for misses
	 */
	private int selectNumber(final boolean select, TextView fieldNumber) {
		// Both branches set the colour and the background, so a view that was marked for an
		// earlier date loses its mark.
		int numberOfMarked = 0;
		if (select) {
			++numberOfMarked;
			fieldNumber.setTextColor(getResources().getColor(R.color.dark_green));

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				fieldNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.mark_hit));
			} else {
				fieldNumber.setBackground(getResources().getDrawable(R.drawable.mark_hit));
			}
		} else {
			fieldNumber.setTextColor(getResources().getColor(R.color.gray32));

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				fieldNumber.setBackgroundDrawable(null);
			} else {
				fieldNumber.setBackground(null);
			}
		}
		return numberOfMarked;
	}

	private void setDrawDate(ClosedDrawInfo lotto) {
		// Writes the draw date into the draw_date_text string resource through String.format,
		// using the shared German date format.
		if (lotto != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lotto.getDrawDate());

			TextView drawDate = (TextView) getView().findViewById(R.id.draw_date);
			drawDate.setText(String.format(getString(R.string.draw_date_text),
					dateFormat.format(calendar.getTime())));
		}
	}

	private void setFieldsViews() {
		// Builds the board rows on the first call, and on later calls only while lotto results
		// exist, so that each board gets a prize header. A later call without results leaves the
		// existing rows alone.
		if (!fieldsInitialized || lottoResults != null) {
			LinearLayout matchingNumbersParent = (LinearLayout) getView().findViewById(R.id.matching_numbers);

			if (matchingNumbersParent.getChildCount() > 0) {
				matchingNumbersParent.removeAllViews();
			}

			LayoutInflater inflater = (LayoutInflater) Lotto24Application
					.getStaticApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			Set<Integer> keySet = ticket.getBoardsMap().keySet();
			Integer[] keys = keySet.toArray(new Integer[keySet.size()]);

			// Boards are shown in ascending key order, since the map gives no order.
			Arrays.sort(keys);

			HashMap<Integer, TicketBoard> boardsMap = ticket.getBoardsMap();
			for (Integer key : keys) {
				TicketBoard ticketBoard = boardsMap.get(key);

				if (ticketBoard.getPosition() != 0) {
					setHeaderForNumbers(matchingNumbersParent, inflater, ticketBoard, ticket);

					View field = inflater.inflate(R.layout.field_numbers_layout, matchingNumbersParent,
							false);
					// The row takes the board's ID, cast to int, so checkLottoCorrectlyGuessed can
					// find it.
					field.setId((int) ticketBoard.getId());

					TextView fieldLabel = (TextView) field.findViewById(R.id.field_label);
					fieldLabel.setText(String.format(fieldLabel.getText().toString(),
							ticketBoard.getPosition()));


					TextView superzahl = (TextView) field.findViewById(R.id.f_num_superzahl);
					// The same ticket-wide superzahl is shown on every board row.
					superzahl.setText(String.valueOf(ticket.getTicketNumberMap().get(KEY_SUPERZAHL)));

					List<TicketNumber> numbersList = convertToArrayList(ticketBoard.getNumberList());

					// The numbers are sorted ascending before they fill the six views; a board
					// with fewer than six numbers makes get(id) throw.
					Collections.sort(numbersList, comparator);

					TicketNumber number;
					for (int id = 0; id < fieldNumberIDs.length; id++) {
						number = numbersList.get(id);
						if (id < fieldNumberIDs.length) {
							((TextView) field.findViewById(fieldNumberIDs[id])).setText(String.valueOf(number
									.getValue()));
						}
					}

					matchingNumbersParent.addView(field);
				}
			}

			fieldsInitialized = true;
		}
	}

	private void setHeaderForNumbers(LinearLayout matchingNumbersParent, LayoutInflater inflater,
			TicketBoard ticketBoard, TicketLotto6of49 ticket) {
		// Adds a prize header above the board row only when lotto results exist and
		// LuckyTicketsUtils finds a quota type for this board.
		if (lottoResults != null && ticketBoard != null) {
			final Quota.Type prizeType = LuckyTicketsUtils.getQuotaTypeForLotto(lottoResults, ticketBoard,
					ticket);

			if (prizeType != null) {
				L.d(prizeType.name());
				View headerView = inflater.inflate(R.layout.lucky_numbers_header_layout,
						matchingNumbersParent, false);

				setPrizeInRowHeader(prizeType, headerView);

				String text = LuckyTicketsUtils.getTextMessageForQuotaType(prizeType, getResources());

				TextView resultGame = (TextView) headerView.findViewById(R.id.result_game);
				resultGame.setText(text);
				matchingNumbersParent.addView(headerView);
			}
		}
	}

	private void setHeaderForSpiel77(LinearLayout spiels, LayoutInflater inflater) {
		// Adds a header only when the ticket has at least one Spiel77 hit. The prize is hidden but
		// keeps its space when the quota list is empty; a null list goes to the else branch and
		// shows the prize in German euro format. The header text is the hit count followed by the
		// "hit" string.
		if (spiel77Results != null && ticket != null) {
			int numberOfHits = LuckyTicketsUtils.getHitsNumberForSpiel77(spiel77Results, ticket);
			if (numberOfHits > 0) {
				View headerView = inflater.inflate(R.layout.lucky_numbers_header_layout, spiels, false);

				TextView drawingPrize = (TextView) headerView.findViewById(R.id.drawing_prize);

				if (spiel77Results.getWinningQuotas() != null && spiel77Results.getWinningQuotas().size() == 0) {
					drawingPrize.setVisibility(View.INVISIBLE);
				} else {
					NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);

					final double prizeFromQuotaType = LuckyTicketsUtils.getPrizeForSpiel77(spiel77Results,
							ticket);

					drawingPrize.setVisibility(View.VISIBLE);
					drawingPrize.setText(currencyFormat.format(prizeFromQuotaType));
				}

				String game = numberOfHits + " " + getString(R.string.hit).toString();
				TextView resultGame = (TextView) headerView.findViewById(R.id.result_game);
				resultGame.setText(game);
				spiels.addView(headerView);
			}
		}
	}

	private void setHeaderForSuper6(LinearLayout spiels, LayoutInflater inflater) {
		// Same header logic as Spiel77, using the Super6 hit count and prize.
		if (super6Results != null && ticket != null) {
			int numberOfHits = LuckyTicketsUtils.getHitsNumberForSuper6(super6Results, ticket);
			L.d("numberOfHits : " + numberOfHits);
			if (numberOfHits > 0) {
				View headerView = inflater.inflate(R.layout.lucky_numbers_header_layout, spiels, false);

				TextView drawingPrize = (TextView) headerView.findViewById(R.id.drawing_prize);

				if (super6Results.getWinningQuotas() != null && super6Results.getWinningQuotas().size() == 0) {
					drawingPrize.setVisibility(View.INVISIBLE);
				} else {
					NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);

					final double prizeFromQuotaType = LuckyTicketsUtils.getPrizeForSuper6(super6Results,
							ticket);

					drawingPrize.setVisibility(View.VISIBLE);
					drawingPrize.setText(currencyFormat.format(prizeFromQuotaType));
				}

				String game = numberOfHits + " " + getString(R.string.hit).toString();
				TextView resultGame = (TextView) headerView.findViewById(R.id.result_game);
				resultGame.setText(game);
				spiels.addView(headerView);
			}
		}
	}

	private void setPrizeInRowHeader(final Quota.Type prizeType, View headerView) {
		// Same prize display rule as the Spiel77 and Super6 headers: hidden when the lotto quota
		// list is empty, otherwise the prize for prizeType in German currency format.
		TextView drawingPrize = (TextView) headerView.findViewById(R.id.drawing_prize);

		if (lottoResults.getWinningQuotas() != null && lottoResults.getWinningQuotas().size() == 0) {
			drawingPrize.setVisibility(View.INVISIBLE);
		} else {
			NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);

			final double prizeFromQuotaType = LuckyTicketsUtils.getPrizeFromQuotaType(prizeType,
					lottoResults.getWinningQuotas());

			drawingPrize.setVisibility(View.VISIBLE);
			drawingPrize.setText(currencyFormat.format(prizeFromQuotaType));
		}
	}

	private void setRowBackground(View view, boolean background) {
		// Used for the Spiel77 and Super6 rows; true sets the winning drawable and false clears
		// it.
		if (background) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.winning_board));
			} else {
				view.setBackground(getResources().getDrawable(R.drawable.winning_board));
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackgroundDrawable(null);
			} else {
				view.setBackground(null);
			}
		}
	}

	private void setScheinnummber() {
		// Fills seven digits from the ticket number map: keys 0 to 5, then KEY_SUPERZAHL as the
		// seventh. Nothing is set unless the ticket exists.
		if (ticket != null && ticket.exists()) {
			View scheinnummberView = getView().findViewById(R.id.scheinnummber);
			((TextView) scheinnummberView.findViewById(R.id.num_1)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(0)));

			((TextView) scheinnummberView.findViewById(R.id.num_2)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(1)));

			((TextView) scheinnummberView.findViewById(R.id.num_3)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(2)));

			((TextView) scheinnummberView.findViewById(R.id.num_4)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(3)));

			((TextView) scheinnummberView.findViewById(R.id.num_5)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(4)));
			((TextView) scheinnummberView.findViewById(R.id.num_6)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(5)));

			((TextView) scheinnummberView.findViewById(R.id.num_7)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(KEY_SUPERZAHL)));
		}
	}

	private void setSpiel77(LinearLayout spiels) {
		// Adds the optional header, then the Spiel77 row, which shows ticket map keys 0 to 6, the
		// same seven digits as the scheinnummber row. The row gets the winning background when
		// there is at least one hit.
		if (ticket != null && ticket.exists() && ticket.isSetSpiel77()) {

			LayoutInflater inflater = (LayoutInflater) Lotto24Application
					.getStaticApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			setHeaderForSpiel77(spiels, inflater);

			View spiel77View = inflater.inflate(R.layout.spiel77_numbers, spiels, false);
			// Only the child with ID spiel77 is added; checkSpiel77CorrectlyGuessed later finds
			// the row by that ID.
			View spiel77Row = spiel77View.findViewById(R.id.spiel77);

			((TextView) spiel77Row.findViewById(R.id.num_1)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(0)));

			((TextView) spiel77Row.findViewById(R.id.num_2)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(1)));

			((TextView) spiel77Row.findViewById(R.id.num_3)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(2)));

			((TextView) spiel77Row.findViewById(R.id.num_4)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(3)));

			((TextView) spiel77Row.findViewById(R.id.num_5)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(4)));

			((TextView) spiel77Row.findViewById(R.id.num_6)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(5)));

			((TextView) spiel77Row.findViewById(R.id.num_7)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(6)));

			setRowBackground(spiel77Row, LuckyTicketsUtils.getHitsNumberForSpiel77(spiel77Results, ticket) > 0);

			spiels.addView(spiel77Row);
		}
	}

	private void setSpinner() {
		// Runs each time lotto results load, so the adapter and the listener are replaced on each
		// ticket reload. The date list comes from the latest draw date.
		dateSpinner = (Spinner) getView().findViewById(R.id.date_spinner);

		if (lottoResults == null) {
			dateSpinner.setClickable(false);
		} else {
			dateSpinner.setClickable(true);

			final List<Date> dates = LuckyTicketsUtils.getDatesForLotto(lottoResults.getDrawDate());

			SpinnerAdapter dataAdapter = new SpinnerAdapter(Lotto24Application.getStaticApplicationContext(),
					R.layout.spinner_dropdown_item, dates);

			// attaching data adapter to spinner
			dateSpinner.setAdapter(dataAdapter);

			dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Stores the chosen date before the restart, because onCreateLoader reads it
					// to build the selection args.
					currentDate = dates.get(position);

					// Resets the observer to exactly the three selected-day IDs, so this date's
					// completion covers only those loads.
					loadingObserver.clear();
					for (int l : selectedDayLoaders) {
						loadingObserver.addLoaderId(l);
					}

					loadingObserver.setOnLoadingFinishedListener(LuckyTicketDetailsFragment.this);
					restartLoaders(selectedDayLoaders, null, LuckyTicketDetailsFragment.this, true,
							loadingObserver);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Restores the last good position. A change of selection fires onItemSelected, which
			// starts the selected-day loads.
			dateSpinner.setSelection(positionOfSelectedDate, true);
		}
	}

	private void setSuper6(LinearLayout spiels) {
		// Like setSpiel77, but the row shows ticket map keys 1 to 6, the last six of the seven
		// digits.
		if (ticket != null && ticket.exists() && ticket.isSetSuper6()) {

			LayoutInflater inflater = (LayoutInflater) Lotto24Application
					.getStaticApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			setHeaderForSuper6(spiels, inflater);

			View super6View = inflater.inflate(R.layout.super6_numbers, spiels, false);
			View super6Row = super6View.findViewById(R.id.super6);

			((TextView) super6Row.findViewById(R.id.num_1)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(1)));

			((TextView) super6Row.findViewById(R.id.num_2)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(2)));

			((TextView) super6Row.findViewById(R.id.num_3)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(3)));

			((TextView) super6Row.findViewById(R.id.num_4)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(4)));

			((TextView) super6Row.findViewById(R.id.num_5)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(5)));

			((TextView) super6Row.findViewById(R.id.num_6)).setText(String.valueOf(ticket
					.getTicketNumberMap().get(6)));

			setRowBackground(super6Row, LuckyTicketsUtils.getHitsNumberForSuper6(super6Results, ticket) > 0);

			spiels.addView(super6Row);
		}
	}

	private void setViews() {
		// Order matters: every view is built and filled first, and the check methods then parse
		// those displayed texts to mark hits.
		initViews();
		setViewsForLotto();
		setViewsForSpiel77();
		setViewsForSuper6();

		checkLottoCorrectlyGuessed();
		checkSuper6CorrectlyGuessed();
		checkSpiel77CorrectlyGuessed();
	}

	private void setViewsForLotto() {
		// The result section stays in its default state until lotto results exist.
		if (lottoResults != null) {
			setDrawDate(lottoResults);

			Map<Integer, Integer> map = createLottoMapFromList(lottoResults.getWinningNumbers());

			((TextView) getView().findViewById(R.id.lotto_result_num_1)).setText(String.valueOf(map
					.get(R.id.lotto_result_num_1)));
			((TextView) getView().findViewById(R.id.lotto_result_num_2)).setText(String.valueOf(map
					.get(R.id.lotto_result_num_2)));
			((TextView) getView().findViewById(R.id.lotto_result_num_3)).setText(String.valueOf(map
					.get(R.id.lotto_result_num_3)));
			((TextView) getView().findViewById(R.id.lotto_result_num_4)).setText(String.valueOf(map
					.get(R.id.lotto_result_num_4)));
			((TextView) getView().findViewById(R.id.lotto_result_num_5)).setText(String.valueOf(map
					.get(R.id.lotto_result_num_5)));
			((TextView) getView().findViewById(R.id.lotto_result_num_6)).setText(String.valueOf(map
					.get(R.id.lotto_result_num_6)));
			((TextView) getView().findViewById(R.id.lotto_result_superzahl)).setText(String.valueOf(map
					.get(R.id.lotto_result_superzahl)));

			getView().findViewById(R.id.result_section).setVisibility(View.VISIBLE);
		}
	}

	private void setViewsForSpiel77() {
		// Takes the single winning number, pads it to seven digits with "%07d" and shows the
		// digits in spiel77_result_num_1 to _7 in order.
		if (spiel77Results != null && spiel77Results.getWinningNumbers().size() > 0) {
			final de.brareza.app.models.games.Number number = spiel77Results.getWinningNumbers().get(0);
			Map<Integer, Integer> map = createMapFromIntArray(
					LuckyTicketsUtils.getDigitsArray("%07d", number), "spiel77_result_num_");

			((TextView) getView().findViewById(R.id.spiel77_result_num_1)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_1)));
			((TextView) getView().findViewById(R.id.spiel77_result_num_2)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_2)));
			((TextView) getView().findViewById(R.id.spiel77_result_num_3)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_3)));
			((TextView) getView().findViewById(R.id.spiel77_result_num_4)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_4)));
			((TextView) getView().findViewById(R.id.spiel77_result_num_5)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_5)));
			((TextView) getView().findViewById(R.id.spiel77_result_num_6)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_6)));
			((TextView) getView().findViewById(R.id.spiel77_result_num_7)).setText(String.valueOf(map
					.get(R.id.spiel77_result_num_7)));
		}
	}

	private void setViewsForSuper6() {
		// Like the Spiel77 display, but six digits padded with "%06d".
		if (super6Results != null && super6Results.getWinningNumbers().size() > 0) {
			final de.brareza.app.models.games.Number number = super6Results.getWinningNumbers().get(0);
			Map<Integer, Integer> map = createMapFromIntArray(
					LuckyTicketsUtils.getDigitsArray("%06d", number), "super6_result_num_");

			((TextView) getView().findViewById(R.id.super6_result_num_1)).setText(String.valueOf(map
					.get(R.id.super6_result_num_1)));
			((TextView) getView().findViewById(R.id.super6_result_num_2)).setText(String.valueOf(map
					.get(R.id.super6_result_num_2)));
			((TextView) getView().findViewById(R.id.super6_result_num_3)).setText(String.valueOf(map
					.get(R.id.super6_result_num_3)));
			((TextView) getView().findViewById(R.id.super6_result_num_4)).setText(String.valueOf(map
					.get(R.id.super6_result_num_4)));
			((TextView) getView().findViewById(R.id.super6_result_num_5)).setText(String.valueOf(map
					.get(R.id.super6_result_num_5)));
			((TextView) getView().findViewById(R.id.super6_result_num_6)).setText(String.valueOf(map
					.get(R.id.super6_result_num_6)));
		}
	}

	private Bundle ticketToBundle() {
		// Packs the ticket under fixed keys for LottoSubactivity. All twelve board keys are always
		// present, and a missing board is sent as an empty set. Each board becomes a HashSet, so
		// the number order is not kept.
		Bundle extras = new Bundle();
		extras.putString("GAME_NAME", "LOTTO_6_OF_49");
		extras.putBoolean("glucksspirale", ticket.isSetGlucksspirale());
		extras.putBoolean("spiel77", ticket.isSetSpiel77());
		extras.putBoolean("super6", ticket.isSetSuper6());

		HashMap<Integer, Integer> ticketNumberMap = ticket.getTicketNumberMap();
		extras.putSerializable("special_board", ticketNumberMap);

		extras.putString("term", ticket.getTerm());

		HashMap<Integer, TicketBoard> boardsMap = ticket.getBoardsMap();

		for (int i = 1; i <= 12; ++i) {
			String boardKey = getBoardKey(i);

			TicketBoard tb = boardsMap.get(i);

			if (tb == null) {
				extras.putSerializable(boardKey, new HashSet<Integer>());
			} else {
				HashSet<Integer> set = toSet(tb.getNumberList());

				extras.putSerializable(boardKey, set);
			}
		}

		return extras;
	}

	private HashSet<Integer> toSet(CopyOnWriteArrayList<TicketNumber> numberList) {
		// Collects the board's values into a set, so a repeated value is stored once.
		final HashSet<Integer> set = new HashSet<Integer>();

		for (TicketNumber ticketNumber : numberList) {
			set.add(ticketNumber.getValue());
		}

		return set;
	}

	private boolean winningNumbersContain(final int number, List<Integer> winningNumbers) {
		return winningNumbers.contains(number);
	}

	/**
	 * Orders ticket numbers ascending by value, using subtraction.
	 */
	private final Comparator<TicketNumber> comparator = new Comparator<TicketNumber>() {

		@Override
		public int compare(TicketNumber lhs, TicketNumber rhs) {
			return lhs.getValue() - rhs.getValue();
		}
	};

	/**
	 * Adapter for the date spinner. The closed spinner uses layoutResourceId with a cached holder
	 * for item_text, and the dropdown rows use spinner_row with date_string. Both format the dates
	 * with the fragment's dateFormat.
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
				LayoutInflater inflater = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
