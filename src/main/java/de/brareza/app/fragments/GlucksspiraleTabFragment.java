/*
 * Shows the user's Glücksspirale tickets in a list and works out each ticket's result against the
 * latest draw. On resume only the main draw loader is started; its parsed result goes to the
 * adapter, and its draw date then drives the Spiel 77 and Super 6 loaders, which are started only
 * once that date is known. Each load reports its id to the shared loadingObserver. When the
 * observer reports success, the ticket list loader is restarted so the rows are drawn again with
 * the results. TicketAdapter holds the three results and, for every row except position 0, fills
 * in the draw date, the seven ticket digits and either a euro amount or a hit count.
 */
package de.brareza.app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.Ticket;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.GlucksspiraleTicketsUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.LuckyTicketsUtils;
import de.brareza.app.utilities.TextUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GlucksspiraleTabFragment extends GameTabFragment implements LoaderManager.LoaderCallbacks<Cursor>, LoadingObserver.OnLoadingFinishedListener {

	/**
	 * The ticket list id is not in either array; it is only restarted from onLoadingFinished,
	 * after the result loaders report success.
	 */
	private static final int LOADER_TICKET_LIST = 0x18;
	private static final int LOADER_GLUCKSSPIRALE = 0x19;
	private static final int LOADER_SPIEL_77 = 0x20;
	private static final int LOADER_SUPER_6 = 0x21;
	/**
	 * Only the main draw loader starts on resume; extraGameLoaders start after it is parsed,
	 * because their queries need its draw date.
	 */
	private static final int[] loaders = new int[] {LOADER_GLUCKSSPIRALE};
	private static final int[] extraGameLoaders = new int[] {LOADER_SPIEL_77, LOADER_SUPER_6};

	/**
	 * These mirror the adapter's results and are reset to null when parsing throws; the adapter's
	 * own copies are not touched on that path.
	 */
	private GameInfo glucksspiraleResults;
	private GameInfo spiel77Results;
	private GameInfo super6Results;

	/**
	 * The mock ticket's name "add ticket view" is the same string setFirstItem checks, so that
	 * ticket is drawn as the add-ticket placeholder.
	 */
	public GlucksspiraleTabFragment() {
		super(R.layout.tab_glucksspirale_content, Lotto24Screen.GLUCKSSPIRALE.getName(),
				"GLUCKSSPIRALE", loaders, TicketGlucksspirale.mock("add ticket view"), 0x102);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// params stays null until the adapter holds a Glücksspirale result with a date; before the
		// first draw load, every query gets null selection args.
		String[] params = null;

		TicketAdapter adapter = (TicketAdapter) this.adapter;
		if (adapter != null) {
			params = TextUtils.getDateAsStringArray(adapter.getDrawDate());
		}

		CursorLoader loader = null;

		switch (id) {

		// Only _id is projected, filtered to rows whose game column equals GLUCKSSPIRALE.
		case LOADER_TICKET_LIST:
			loader = new CursorLoader(
					getActivity(),
					LottoStorage.Tickets.CONTENT_URI,
					new String[] { "_id" },
					"game=?",
					new String[] { "GLUCKSSPIRALE" },
					null);
			break;
		case LOADER_GLUCKSSPIRALE:
			// The latest Glucksspirale draw is requested without a date
			params = null;
			loader = new CursorLoader(	
					getActivity(),
					Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/1"),
							null,
							null,
							params,
							null);
			break;
		// Spiel 77 and Super 6 reuse params built from the Glücksspirale draw date, so their
		// queries ask for results from that same date.
		case LOADER_SPIEL_77:
			loader = new CursorLoader(	
					getActivity(),
					Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/8"),
							null,
							null,
							params,
							null);
			break;
		case LOADER_SUPER_6:
			loader = new CursorLoader(	
					getActivity(),
					Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/7"),
							null,
							null,
							params,
							null);
			break;

		// An unknown id is logged and null is returned as the loader.
		default:
			AppLog.d(GlucksspiraleTabFragment.class.getSimpleName(), String.format("unrecognized loader id: 0x%0x", id));
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter must exist to receive results; without it nothing is parsed, but the cursor
		// is still closed and the id still reported below.
		TicketAdapter adapter = (TicketAdapter) this.adapter;

		if (adapter != null) {

			try {
				switch (loader.getId()) {
				case LOADER_TICKET_LIST:
					loadTicketList(data);
					break;
				case LOADER_GLUCKSSPIRALE:
					glucksspiraleResults = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_GLUECKSSPIRALE);
					adapter.setGlucksspiraleResult(glucksspiraleResults);
					// The extra loaders start only when a draw was parsed and it has a date. Their
					// ids are registered before this loader reports finished at the end of the
					// method, so they are already pending when it does.
					if (glucksspiraleResults != null && adapter.getDrawDate() != null) {
						for (int loaderId : extraGameLoaders) {
							loadingObserver.addLoaderId(loaderId);
						}
						this.restartLoaders(extraGameLoaders, null, this, true, loadingObserver);
					}
					break;

				case LOADER_SPIEL_77: {
					spiel77Results = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_SPIEL_77);
					adapter.setSpiel77Result(spiel77Results);
					break;
				}
				case LOADER_SUPER_6: {
					super6Results = GameInfo.fromCursor(data, LottoStorage.SimpleRESTRequestType.DRAW_INFO_SUPER_6);
					adapter.setSuper6Result(super6Results);
					break;
				}

				}
			} catch (Lotto24ParserException e) {
				// A parse failure clears only the field for that loader; LOADER_TICKET_LIST has no
				// case here.
				switch (loader.getId()) {
				case LOADER_GLUCKSSPIRALE: {
					glucksspiraleResults = null;
					break;
				}
				case LOADER_SPIEL_77: {
					spiel77Results = null;
					break;
				}
				case LOADER_SUPER_6: {
					super6Results = null;
					break;
				}

				}
			}
		} else {
			L.e("Null gls TicketAdapter");
		}

		// The cursor is closed after every load, and the loader's id is always reported so the
		// observer can account for it, whether the parse succeeded or failed.
		data.close();
		loadingObserver.loadingFinished(loader.getId());
	}

	/**
	 * Called by loadingObserver once the registered loaders have reported. Only on success is the
	 * ticket list reloaded, and forceLoad starts the query at once, so rows are rebuilt with the
	 * results now stored in the adapter.
	 */
	@Override
	public void onLoadingFinished(boolean success) {
		if (success) {
			Loader<Cursor> loader = getActivity().getSupportLoaderManager().restartLoader(LOADER_TICKET_LIST, null, this);
			loader.forceLoad();
		}
	}

	/**
	 * The results are fetched again on every resume before the analytics event is sent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getResultsForGames();
		GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET);
	}

	/**
	 * Reads one ticket by id using the JackpotTickets column set, and closes the cursor once it
	 * has been converted.
	 */
	@Override
	protected Ticket loadTicketFromCursor(long ticketId) {
		Cursor cur = LottoStorage.GlucksspiraleTickets.query(Lotto24Application.getStaticApplicationContext()
				.getContentResolver(), ticketId, LottoStorage.JackpotTickets.TABLE_COLUMNS);
		TicketGlucksspirale newTicket = TicketGlucksspirale.fromCursor(cur);
		cur.close();
		return newTicket;
	}

	/**
	 * Uses getView()'s context, so this works only after the fragment's view has been created.
	 */
	@Override
	ArrayAdapter initAdapter() {
		return new TicketAdapter(this.getView().getContext());
	}

	/**
	 * The old ids are cleared first so that ids left over from an earlier round cannot hold up
	 * completion. The listener and ids are then set before the restart, because the loaders report
	 * back to this observer.
	 */
	private void getResultsForGames() {
		loadingObserver.clear();
		loadingObserver.setOnLoadingFinishedListener(this);
		for (int loaderId : loaders) {
			loadingObserver.addLoaderId(loaderId);
		}

		this.restartLoaders(loaders, null, this, true, loadingObserver);
	}

	/**
	 * Keeps the latest results for the three games and compares every ticket against them while it
	 * binds each row.
	 */
	private class TicketAdapter extends ArrayAdapter<TicketGlucksspirale> {

		private final LayoutInflater inflater;
		private GameInfo glucksspiraleResult;
		private GameInfo spiel77Result;
		private GameInfo super6Result;

		public TicketAdapter(Context context) {
			super(context, R.layout.glucksspirale_ticket_item);
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Gives null until a Glücksspirale result is set; onCreateLoader turns this date into the
		 * query args.
		 */
		public Date getDrawDate() {
			return glucksspiraleResult == null ? null : glucksspiraleResult.getDrawDate();
		}

		/**
		 * With no Glücksspirale result, the date view is hidden and a no-data message is shown
		 * instead. Tablets get a different label string.
		 */
		private void setDrawDate(ViewHolder viewHolder) {
			if (glucksspiraleResult == null) {
				viewHolder.drawDateTicket.setVisibility(View.GONE);
				viewHolder.drawingFrom.setText(getString(R.string.no_data_message));
			} else {
				if (Utils.isTablet(getActivity())) {
					viewHolder.drawingFrom.setText(getString(R.string.tablets_drawing_from));
				} else {
					viewHolder.drawingFrom.setText(getString(R.string.drawing_from));
				}
				viewHolder.drawDateTicket.setVisibility(View.VISIBLE);
				viewHolder.drawDateTicket.setText(getFormattedDate(glucksspiraleResult.getDrawDate()));
			}
		}

		/**
		 * A newly inflated row has its not_editable_numbers view widened to MATCH_PARENT and its
		 * views cached in a ViewHolder tag; recycled rows reuse that holder. Every row gets its
		 * placeholder visibility and name, but position 0 skips the date, digits and winnings.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TicketGlucksspirale ticket = (TicketGlucksspirale) getItem(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.glucksspirale_ticket_item, null);
				View notEditableNumbers = convertView.findViewById(R.id.not_editable_numbers);
				LinearLayout.LayoutParams notEditableNumbersParams = (LinearLayout.LayoutParams) notEditableNumbers.getLayoutParams();
				notEditableNumbersParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				notEditableNumbers.setLayoutParams(notEditableNumbersParams);

				viewHolder = new ViewHolder();
				fillHolderViews(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			setFirstItem(viewHolder, ticket);

			viewHolder.ticketName.setText(ticket.getName());
			if (position != 0) {
				setDrawDate(viewHolder);

				fillBoards(viewHolder, ticket.getTicketNumber());
				setResults(viewHolder, ticket);
			}
			return convertView;
		}

		public void setGlucksspiraleResult(GameInfo glucksspiraleResult) {
			this.glucksspiraleResult = glucksspiraleResult;
		}

		public void setSpiel77Result(GameInfo spiel77Result) {
			this.spiel77Result = spiel77Result;
		}

		public void setSuper6Result(GameInfo super6Result) {
			this.super6Result = super6Result;
		}

		/**
		 * The ticket number is parsed as an int and formatted with "%07d", so "42" is padded to
		 * 0000042 before it is split into its digits. getBoard has only seven views, so the list
		 * is expected to hold no more than seven entries. A non-numeric number is logged and the
		 * digit views are left as they were.
		 */
		private void fillBoards(final ViewHolder viewHolder, String ticketNumber) {
			try {
				List<Integer> numbers = GlucksspiraleTicketsUtils.getDigitsArray("%07d", Integer.valueOf(ticketNumber));
				for (int i = 0; i < numbers.size(); i++) {
					TextView tv = getBoard(viewHolder, i);
					tv.setText(String.valueOf(numbers.get(i)));
				}
			} catch (NumberFormatException e) {
				AppLog.e("NumberFormatException", "Error:", e);
			}
		}

		private void fillHolderViews(final ViewHolder viewHolder, View view) {
			viewHolder.ticketName = (TextView) view.findViewById(R.id.ticketName);
			viewHolder.additionalInformation = (LinearLayout) view.findViewById(R.id.additional_information);
			viewHolder.ticketItemDetails = (LinearLayout) view.findViewById(R.id.ticket_item_details);
			viewHolder.newLuckyTicket = (LinearLayout) view.findViewById(R.id.new_lucky_ticket);
			viewHolder.drawDateTicket = (TextView) view.findViewById(R.id.draw_date_ticket);
			viewHolder.drawingFrom = (TextView) view.findViewById(R.id.drawing_from);
			viewHolder.winningsInTicket = (TextView) view.findViewById(R.id.winnings);
			viewHolder.number1 = (TextView) view.findViewById(R.id.ticketTV1);
			viewHolder.number2 = (TextView) view.findViewById(R.id.ticketTV2);
			viewHolder.number3 = (TextView) view.findViewById(R.id.ticketTV3);
			viewHolder.number4 = (TextView) view.findViewById(R.id.ticketTV4);
			viewHolder.number5 = (TextView) view.findViewById(R.id.ticketTV5);
			viewHolder.number6 = (TextView) view.findViewById(R.id.ticketTV6);
			viewHolder.number7 = (TextView) view.findViewById(R.id.ticketTV7);
		}

		/**
		 * Maps indexes 0 to 6 onto number1 through number7; any other index gives null.
		 */
		private TextView getBoard(final ViewHolder vh, int i) {
			TextView bv = null;
			switch (i) {
				case 0:
					bv = vh.number1;
					break;
				case 1:
					bv = vh.number2;
					break;
				case 2:
					bv = vh.number3;
					break;
				case 3:
					bv = vh.number4;
					break;
				case 4:
					bv = vh.number5;
					break;
				case 5:
					bv = vh.number6;
					break;
				case 6:
					bv = vh.number7;
					break;
			}
			return bv;
		}

		/**
		 * Glücksspirale adds only its single highest quota, chosen by getMaxQuota. Spiel 77 and
		 * Super 6 add every matched quota, but only when the ticket has that game enabled. A
		 * result is dereferenced only when its quota list is non-empty, so empty lists passed with
		 * null results add nothing. Example: a Glücksspirale quota worth 10 plus one Spiel 77
		 * quota worth 5 on an enabled ticket gives 15.
		 */
		private double getPrize(List<Quota.Type> glucksspiraleQuotas, List<Quota.Type> spiel77Quotas, List<Quota.Type> super6Quotas,
								TicketGlucksspirale ticket) {
			double prize = 0;
			if (glucksspiraleQuotas.size() > 0) {
				Quota.Type type = GlucksspiraleTicketsUtils.getMaxQuota(glucksspiraleQuotas);
				prize += GlucksspiraleTicketsUtils.getPrizeFromQuotaType(type, glucksspiraleResult.getWinningQuotas());
			}

			if (ticket.isSetSpiel77()) {
				for (Quota.Type type : spiel77Quotas) {
					prize += GlucksspiraleTicketsUtils.getPrizeFromQuotaType(type, spiel77Result.getWinningQuotas());
				}
			}

			if (ticket.isSetSuper6()) {
				for (Quota.Type type : super6Quotas) {
					prize += GlucksspiraleTicketsUtils.getPrizeFromQuotaType(type, super6Result.getWinningQuotas());
				}
			}
			return prize;
		}

		/**
		 * This is true only when all three results carry quotas; if any one lacks them, setResults
		 * falls back to a hit count.
		 */
		private boolean quotaIsAvailable() {
			return GlucksspiraleTicketsUtils.hasQuotas(spiel77Result)
					&& GlucksspiraleTicketsUtils.hasQuotas(super6Result) && GlucksspiraleTicketsUtils.hasQuotas(glucksspiraleResult);
		}

		/**
		 * Placeholder rows are recognised by name alone. INVISIBLE rather than GONE keeps the
		 * hidden views taking up their space in the layout.
		 */
		private void setFirstItem(ViewHolder viewHolder, TicketGlucksspirale ticket) {
			if (ticket.getName().equals("add ticket view")) {
				viewHolder.additionalInformation.setVisibility(View.INVISIBLE);
				viewHolder.ticketItemDetails.setVisibility(View.INVISIBLE);
				viewHolder.newLuckyTicket.setVisibility(View.VISIBLE);

			} else {
				viewHolder.additionalInformation.setVisibility(View.VISIBLE);
				viewHolder.ticketItemDetails.setVisibility(View.VISIBLE);
				viewHolder.newLuckyTicket.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * With all three results, a money amount is shown if every game has quotas, and otherwise
		 * a hit count. With only Glücksspirale, empty lists stand in for the other two games, so
		 * getPrize never touches their null results. With no Glücksspirale result, the text is
		 * cleared.
		 */
		private void setResults(ViewHolder viewHolder, TicketGlucksspirale ticket) {
			if (glucksspiraleResult != null && spiel77Result != null && super6Result != null) {
				final List<Quota.Type> glucksspiraleQuotas = GlucksspiraleTicketsUtils.getWinningQuotasForGlucksspirale(glucksspiraleResult, ticket);
				final List<Quota.Type> spiel77Quotas = GlucksspiraleTicketsUtils.getWinningQuotasForSpiel77(spiel77Result, ticket);
				final List<Quota.Type> super6Quotas = GlucksspiraleTicketsUtils.getWinningQuotasForSuper6(super6Result, ticket);

				if (quotaIsAvailable()) {
					setViewForQuatasAvailable(viewHolder, glucksspiraleQuotas, spiel77Quotas, super6Quotas, ticket);
				} else {
					setViewForQuatasNotAvailable(viewHolder, glucksspiraleQuotas);
				}
			}  else if (glucksspiraleResult != null) {
				final List<Quota.Type> glucksspiraleQuotas = GlucksspiraleTicketsUtils.getWinningQuotasForGlucksspirale(glucksspiraleResult, ticket);
				final List<Quota.Type> spiel77Quotas = new ArrayList<Quota.Type>();
				final List<Quota.Type> super6Quotas = new ArrayList<Quota.Type>();
				if (GlucksspiraleTicketsUtils.hasQuotas(glucksspiraleResult)) {
					setViewForQuatasAvailable(viewHolder, glucksspiraleQuotas, spiel77Quotas, super6Quotas, ticket);
				} else {
					setViewForQuatasNotAvailable(viewHolder, glucksspiraleQuotas);
				}
			} else {
				viewHolder.winningsInTicket.setText("");
			}
		}

		/**
		 * The prize is compared to exactly 0. Any other amount is formatted as German currency, so
		 * 10.0 shows as "10,00 €" in dark green.
		 */
		private void setViewForQuatasAvailable(ViewHolder viewHolder, final List<Quota.Type> glucksspiraleQuotas,
											   final List<Quota.Type> spiel77Quotas, final List<Quota.Type> super6Quotas,
											   TicketGlucksspirale ticket) {
			double prize = getPrize(glucksspiraleQuotas, spiel77Quotas, super6Quotas, ticket);
			if (prize == 0) {
				viewHolder.winningsInTicket.setText(getResources().getString(R.string.no_winnings));
				viewHolder.winningsInTicket.setTextColor(getResources().getColor(R.color.gray54));
			} else {
				NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);
				viewHolder.winningsInTicket.setText(germany.format(prize));
				viewHolder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));

			}
		}

		/**
		 * The hit count comes from the Glücksspirale quotas only; for example, 3 hits shows as "3"
		 * followed by the hit string.
		 */
		private void setViewForQuatasNotAvailable(ViewHolder viewHolder, final List<Quota.Type> glucksspiraleQuotas) {
			int hits = LuckyTicketsUtils.getHitNumberForGluckspiraleQuotas(glucksspiraleQuotas);
			if (hits == 0) {
				viewHolder.winningsInTicket.setText(getResources().getString(R.string.no_hits));
				viewHolder.winningsInTicket.setTextColor(getResources().getColor(R.color.gray54));
			} else {
				viewHolder.winningsInTicket.setText(hits + " " + getResources().getString(R.string.hit));
				viewHolder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
			}
		}

		/**
		 * Counts each game with at least one matched quota, and the extra games count only if
		 * enabled on the ticket. Example: Glücksspirale and Spiel 77 both match, but Spiel 77 is
		 * not enabled, so the result is 1.
		 */
		public int getNumberOfGamesWon(List<Quota.Type> glucksspiraleQuotas, List<Quota.Type> spiel77Quotas, List<Quota.Type> super6Quotas, TicketGlucksspirale ticket) {
			int numberOfGamesWon = 0;
			if (glucksspiraleQuotas.size() > 0) {
				numberOfGamesWon++;
			}
			if (ticket.isSetSpiel77() && spiel77Quotas.size() > 0) {
				numberOfGamesWon++;
			}
			if (ticket.isSetSuper6() && super6Quotas.size() > 0) {
				numberOfGamesWon++;
			}
			return numberOfGamesWon;
		}

		/**
		 * Holds each row's view lookups so that recycled rows skip findViewById; number1 to
		 * number7 hold the ticket digits in order.
		 */
		class ViewHolder {
			TextView ticketName;
			LinearLayout additionalInformation;
			LinearLayout ticketItemDetails;
			LinearLayout newLuckyTicket;
			TextView drawDateTicket;
			TextView drawingFrom;
			TextView winningsInTicket;
			TextView number1;
			TextView number2;
			TextView number3;
			TextView number4;
			TextView number5;
			TextView number6;
			TextView number7;
		}
	}
}
