/*
 * Shows the saved jackpot-game tickets in a grid and checks each one against the latest closed
 * draw. The constructor gives the base class the layout, the game key "JACKPOT", the one draw-info
 * loader to start on resume and a placeholder ticket named ADD_TICKET_VIEW. When the draw-info
 * loader finishes, its cursor is parsed and handed to the adapter. Once the loading observer
 * reports success, the ticket-list loader is restarted, and each id it returns is loaded in the
 * background through loadTicketFromCursor and added to the adapter. The adapter then draws each
 * ticket's boards, the draw date and the winnings from the stored draw result.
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
import de.brareza.app.models.games.ClosedDrawInfo;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.Ticket;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.JackpotTicketsUtils;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;
import de.brareza.app.views.JPBoardView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EuroJackpotTabFragment extends GameTabFragment implements LoaderManager.LoaderCallbacks<Cursor>, LoadingObserver.OnLoadingFinishedListener {

    /**
     * Only LOADER_EUROJACKPOT is passed to the base class, so only it is registered with the
     * loading observer and restarted on resume; LOADER_TICKET_LIST is started later, from
     * onLoadingFinished.
     */
    private static final int LOADER_EUROJACKPOT = 24;
    private static final int LOADER_TICKET_LIST = 25;

    /**
     * Draw result parsed in onLoadFinished; a reference is also pushed into the adapter, which
     * reads its own field when it renders.
     */
    private ClosedDrawInfo drawResults;

    public EuroJackpotTabFragment() {
        // Arguments in order: layout, board screen name, game name matching the "game=?" ticket
        // filter, loaders restarted on each resume, the placeholder shown first in the grid, and
        // the request code for the details screen.
        super(R.layout.tab_eurojackpot_content,
                Lotto24Screen.EUROJACKPOT.getName(),
                "JACKPOT",
                new int[] { LOADER_EUROJACKPOT },
                TicketJackpot.mock(ADD_TICKET_VIEW),
                257);
    }

    /**
     * Returns a CursorLoader for the two known ids and null for any other id. The ticket-list
     * query fetches only the "_id" column for rows whose game is "JACKPOT"; full tickets are
     * loaded one by one later.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int type, Bundle bundle) {
        CursorLoader loader = null;
        switch (type) {
            case LOADER_EUROJACKPOT:
                loader = new CursorLoader(getActivity(),
                        Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/5"),
                        null, null, null, null);
                break;
            case LOADER_TICKET_LIST:
                loader = new CursorLoader(getActivity(),
                        LottoStorage.Tickets.CONTENT_URI,
                        new String[]{"_id"},
                        "game=?",
                        new String[]{"JACKPOT"},
                        null);
                break;
        }
        return loader;
    }

    /**
     * Dispatches on the loader id. The adapter is null until onActivityCreated has run with a
     * view. The cursor is closed and the observer is told the loader finished even in that case,
     * so the observer's count still moves forward when nothing can be shown.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        TicketAdapter euroAdapter = (TicketAdapter)adapter;
        if(euroAdapter != null) {
            switch (cursorLoader.getId()) {
                case LOADER_EUROJACKPOT:
                    drawResults = ClosedDrawInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.DRAW_INFO_EURO_JACKPOT);
                    euroAdapter.setJackpotResult(drawResults);
                    break;
                case LOADER_TICKET_LIST:
                    loadTicketList(cursor);
                    break;
            }
        } else {
            L.e("Null EuroJackpot TicketAdapter");
        }
        cursor.close();
        loadingObserver.loadingFinished(cursorLoader.getId());
    }

    /**
     * Called by the loading observer once the tracked loads end. The ticket list is restarted only
     * on success, so a failed draw-info load leaves the grid showing just the placeholder. It goes
     * through the activity's loader manager, but the callbacks still come back to this fragment.
     */
    @Override
    public void onLoadingFinished(boolean success) {
        if (success) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_TICKET_LIST, null, this)
                    .forceLoad();
        }
    }

    /**
     * super.onResume resets the adapter to the placeholder and restarts the loaders before the
     * analytics event is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET);
    }

    /**
     * Runs inside loadTicketList's AsyncTask, off the main thread, so the blocking
     * content-resolver query is acceptable here. It uses the application context, so it does not
     * depend on the fragment still being attached. The detail cursor is closed once it has been
     * parsed.
     */
    @Override
    protected Ticket loadTicketFromCursor(long id) {
        Cursor detailCursor = LottoStorage.JackpotTickets.query(Lotto24Application.getStaticApplicationContext().getContentResolver(),
                id,
                LottoStorage.JackpotTickets.TABLE_COLUMNS);
        TicketJackpot ticket = TicketJackpot.fromCursor(detailCursor);
        detailCursor.close();
        return ticket;
    }

    @Override
    ArrayAdapter initAdapter() {
        return new TicketAdapter(getView().getContext());
    }

    /**
     * Adapter for the ticket grid. Position 0 is assumed to be the placeholder that onResume adds
     * first; real tickets are added after it as their background loads finish.
     */
    private class TicketAdapter extends ArrayAdapter<TicketJackpot> {

        /**
         * Stays null until the draw-info loader delivers. While it is null, rows show the no-data
         * text and hide the draw date.
         */
        private ClosedDrawInfo jackpotResult;

        public TicketAdapter(Context context) {
            super(context, R.layout.euro_jackpot_ticket_item);
        }

        /**
         * Formats the date with the pattern "E, dd.MM.yyyy" (weekday abbreviation, then
         * day.month.year) in German and puts the result into the draw_date_text format string.
         */
        public String getFormattedDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_E_DD_MM_YYYY, Locale.GERMAN);
            return String.format(getString(R.string.draw_date_text), dateFormat.format(calendar.getTime()));
        }

        /**
         * Uses the ViewHolder pattern: the child views are looked up once per inflated row and
         * stored as its tag. Recycled rows keep their old visibility and text, so every call
         * resets visibility in setFirstItem and setDrawDate before the ticket-specific parts are
         * filled in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketJackpot ticket = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.euro_jackpot_ticket_item, null);
                holder = new ViewHolder();
                holder.ticketName = (TextView) convertView.findViewById(R.id.ticketName);
                holder.additionalInformation = (LinearLayout) convertView.findViewById(R.id.additional_information);
                holder.ticketItemDetails = (LinearLayout) convertView.findViewById(R.id.ticket_item_details);
                holder.newLuckyTicket = (LinearLayout) convertView.findViewById(R.id.new_lucky_ticket);
                holder.drawDateTicket = (TextView) convertView.findViewById(R.id.draw_date_ticket);
                holder.winningsInTicket = (TextView) convertView.findViewById(R.id.winnings);
                holder.drawingFrom = (TextView) convertView.findViewById(R.id.drawing_from);
                fillBoardViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setFirstItem(holder, ticket);
            setDrawDate(holder);

            holder.ticketName.setText(ticket.getName());

            // Position 0 holds the placeholder, whose details and boards setFirstItem has already
            // made invisible, so winnings and boards are filled only for real tickets.
            if (position != 0) {
                setResults(holder, ticket);
                fillBoards(holder, ticket.getBoardsMap());
            }

            return convertView;
        }

        public void setJackpotResult(ClosedDrawInfo jackpotResult) {
            this.jackpotResult = jackpotResult;
        }

        private void fillBoardViews(ViewHolder viewHolder, View convertView) {
            viewHolder.board1 = (JPBoardView) convertView.findViewById(R.id.board1);
            viewHolder.board2 = (JPBoardView) convertView.findViewById(R.id.board2);
            viewHolder.board3 = (JPBoardView) convertView.findViewById(R.id.board3);
            viewHolder.board4 = (JPBoardView) convertView.findViewById(R.id.board4);
            viewHolder.board5 = (JPBoardView) convertView.findViewById(R.id.board5);
            viewHolder.board6 = (JPBoardView) convertView.findViewById(R.id.board6);
            viewHolder.board7 = (JPBoardView) convertView.findViewById(R.id.board7);
            viewHolder.board8 = (JPBoardView) convertView.findViewById(R.id.board8);
        }

        /**
         * Boards are keyed 1 to 8. A missing key clears that board with empty sets, so a recycled
         * row never shows the previous ticket's numbers. For example, a board holding 3 and 17 on
         * subboard 0 and 2 on subboard 1 is drawn with numbers {3, 17} and stars {2}.
         */
        private void fillBoards(ViewHolder viewHolder, HashMap<Integer, TicketBoard> boardsMap) {
            for (int i = 1; i <= 8; i++) {
                JPBoardView bv = getBoard(viewHolder, i);
                TicketBoard tb = boardsMap.get(i);
                if (tb == null) {
                    bv.setSelectedSets(new HashSet<Integer>(), new HashSet<Integer>());
                } else {
                    Set<Integer> numbersSet = toNumbersSet(tb.getNumberList());
                    Set<Integer> starsSet = toStarsSet(tb.getNumberList());

                    bv.setSelectedSets(numbersSet, starsSet);
                }
            }
        }

        /**
         * Maps board indexes 1 to 8 to the holder fields and returns null for any other value;
         * fillBoards only passes 1 to 8.
         */
        private JPBoardView getBoard(ViewHolder viewHolder, int i) {
            JPBoardView bv = null;
            switch (i) {
                case 1:
                    bv = viewHolder.board1;
                    break;
                case 2:
                    bv = viewHolder.board2;
                    break;
                case 3:
                    bv = viewHolder.board3;
                    break;
                case 4:
                    bv = viewHolder.board4;
                    break;
                case 5:
                    bv = viewHolder.board5;
                    break;
                case 6:
                    bv = viewHolder.board6;
                    break;
                case 7:
                    bv = viewHolder.board7;
                    break;
                case 8:
                    bv = viewHolder.board8;
                    break;
            }
            return bv;
        }

        /**
         * Without a draw result the date is hidden and the label shows the no-data message. With a
         * result, tablets and phones get different label strings and the date is formatted by
         * getFormattedDate.
         */
        private void setDrawDate(ViewHolder holder) {
            if (jackpotResult == null) {
                holder.drawDateTicket.setVisibility(View.GONE);
                holder.drawingFrom.setText(getString(R.string.no_data_message));
            } else {
                if(Utils.isTablet(getActivity())) {
                    holder.drawingFrom.setText(getString(R.string.tablets_drawing_from));
                } else {
                    holder.drawingFrom.setText(getString(R.string.drawing_from));
                }
                holder.drawDateTicket.setVisibility(View.VISIBLE);
                holder.drawDateTicket.setText(getFormattedDate(jackpotResult.getDrawDate()));
            }
        }

        /**
         * The placeholder is recognised only by its name being equal to ADD_TICKET_VIEW. INVISIBLE
         * rather than GONE keeps the hidden parts' space, so placeholder and ticket cells lay out
         * with the same size.
         */
        private void setFirstItem(ViewHolder holder, TicketJackpot ticket) {
            if (ticket.getName().equals(ADD_TICKET_VIEW)) {
                holder.additionalInformation.setVisibility(View.INVISIBLE);
                holder.ticketItemDetails.setVisibility(View.INVISIBLE);
                holder.newLuckyTicket.setVisibility(View.VISIBLE);
            } else {
                holder.additionalInformation.setVisibility(View.VISIBLE);
                holder.ticketItemDetails.setVisibility(View.VISIBLE);
                holder.newLuckyTicket.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * An IllegalArgumentException thrown while the winnings are computed hides the winnings
         * text instead of ending the render. Without a draw result the text is emptied.
         */
        private void setResults(ViewHolder holder, TicketJackpot ticket) {
            if (jackpotResult != null) {
                try {
                    setTicketWinnings(holder, ticket);
                } catch (java.lang.IllegalArgumentException e) {
                    holder.winningsInTicket.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.winningsInTicket.setText("");
            }
        }

        /**
         * types lists the quota types this ticket hits. With no hits, the text is no_hits if the
         * draw has an empty winning-quota list and no_winnings otherwise. With hits and an empty
         * quota list, one hit shows that type's message and several show a count, for example 3
         * gives "3 " followed by fields_with_hits. Otherwise the prize from JackpotTicketsUtils is
         * shown in German euro currency format.
         */
        private void setTicketWinnings(ViewHolder holder, TicketJackpot ticket) {
            holder.winningsInTicket.setVisibility(View.VISIBLE);
            List<Quota.Type> types = JackpotTicketsUtils.getQuotasForEuroJackpot(jackpotResult, ticket);

            if (types.size() == 0) {
                if (jackpotResult != null && jackpotResult.getWinningQuotas()!= null && jackpotResult.getWinningQuotas().size()==0) {
                    holder.winningsInTicket.setText(getResources().getString(R.string.no_hits));
                    holder.winningsInTicket.setTextColor(getResources().getColor(R.color.gray54));
                } else {
                    holder.winningsInTicket.setText(getResources().getString(R.string.no_winnings));
                    holder.winningsInTicket.setTextColor(getResources().getColor(R.color.gray54));
                }
            } else {
                if (jackpotResult != null && jackpotResult.getWinningQuotas()!= null && jackpotResult.getWinningQuotas().size()==0) {
                    int numberFields = types.size();
                    if (numberFields == 1) {
                        String message = JackpotTicketsUtils.getTextMessageForQuotaType(JackpotTicketsUtils.getMaxQuotaType(types));
                        holder.winningsInTicket.setText(message);
                        holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                    } else if (numberFields > 1) {
                        holder.winningsInTicket.setText(numberFields + " " + getResources().getString(R.string.fields_with_hits));
                        holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                    }
                } else {
                    double prize = JackpotTicketsUtils.getPrizeFromJackpotWinningQuotas(jackpotResult, types);
                    NumberFormat germany = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                    holder.winningsInTicket.setText(germany.format(prize));
                    holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                }
            }
        }

        /**
         * Collects the values on subboard 0, the main numbers. Duplicates collapse in the set, and
         * entries on other subboards are ignored.
         */
        private Set<Integer> toNumbersSet(CopyOnWriteArrayList<TicketNumber> numberList) {
            HashSet<Integer> set = new HashSet<Integer>();
            for (TicketNumber number : numberList) {
                if (number.getSubboard() == 0) {
                    set.add(number.getValue());
                }
            }
            return set;
        }

        /**
         * Collects the values on subboard 1, shown as the star numbers. Values on any other
         * subboard are not used.
         */
        private Set<Integer> toStarsSet(CopyOnWriteArrayList<TicketNumber> numberList) {
            HashSet<Integer> set = new HashSet<Integer>();
            for (TicketNumber number : numberList) {
                if (number.getSubboard() == 1) {
                    set.add(number.getValue());
                }
            }
            return set;
        }

        /**
         * Caches one row's child views so recycled rows skip findViewById; it is attached to the
         * row view as its tag.
         */
        class ViewHolder {
            TextView ticketName;
            LinearLayout additionalInformation;
            LinearLayout ticketItemDetails;
            LinearLayout newLuckyTicket;
            TextView drawDateTicket;

            TextView winningsInTicket;
            TextView drawingFrom;

            JPBoardView board1;
            JPBoardView board2;
            JPBoardView board3;
            JPBoardView board4;
            JPBoardView board5;
            JPBoardView board6;
            JPBoardView board7;
            JPBoardView board8;
        }
    }
}
