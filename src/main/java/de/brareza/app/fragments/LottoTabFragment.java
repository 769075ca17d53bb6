/*
 * Shows the user's Lotto 6 aus 49 tickets in a list, each with its boards and its winnings for the
 * latest draws. The three draw-result loaders, whose ids are given to the superclass, each feed
 * their parsed result into TicketAdapter and report completion to the inherited loadingObserver.
 * When the observer reports success, the ticket-list loader is restarted. TicketAdapter reads the
 * stored Lotto, Spiel 77 and Super 6 results while rendering each row, to work out the prize or a
 * hit summary. Row 0 stands for the add-ticket placeholder passed to the superclass, and its
 * boards and winnings are never filled in.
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
import de.brareza.app.models.games.GameInfo;
import de.brareza.app.models.games.Quota;
import de.brareza.app.models.games.Ticket;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.LuckyTicketsUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.views.BoardView;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LottoTabFragment extends GameTabFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        LoadingObserver.OnLoadingFinishedListener {

    /**
     * Ids tell the loader callbacks apart. The ticket-list id is not in the array given to the
     * superclass; it is started only from onLoadingFinished, after the draw results have arrived.
     */
    private static final int LOADER_TICKET_LIST = 0x1;
    private static final int LOADER_LOTTO_6_OF_49 = 0x2;

    private static final int LOADER_SUPER_6 = 0x3;
    private static final int LOADER_SPIEL_77 = 0x4;
    private GameInfo spiel77Results;
    private GameInfo super6Results;

    public LottoTabFragment() {
        // The mock is named "add ticket view", which is the exact name setFirstItem checks to
        // render the placeholder row.
        super(R.layout.tab_lotto_content,
                Lotto24Screen.LOTTO6OF49.getName(),
                "LOTTO_6_OF_49",
                new int[] { LOADER_LOTTO_6_OF_49,
                            LOADER_SUPER_6,
                            LOADER_SPIEL_77 },
                TicketLotto6of49.mock("add ticket view"), 0x100);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_TICKET_LIST:
                // Only the _id column of tickets whose game column is LOTTO_6_OF_49 is queried. A
                // full ticket is read later, per id, through loadTicketFromCursor.
                loader = new CursorLoader(getActivity(),
                                                   LottoStorage.Tickets.CONTENT_URI,
                                                   new String[] { "_id" }, "game=?",
                                                   new String[] { "LOTTO_6_OF_49" }, null);
                break;
            case LOADER_LOTTO_6_OF_49:
                // Each draw-result loader reads the SimpleREST provider at its own path suffix,
                // with no projection, selection or sort order.
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/2"), null, null, null, null);
                break;
            case LOADER_SUPER_6:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/7"), null, null, null, null);
                break;
            case LOADER_SPIEL_77:
                loader = new CursorLoader(getActivity(), Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/8"), null, null, null, null);
                break;
            default:
                AppLog.d("LOTTOTABFRAGMENT", String.format("unrecognized loader id: 0x%0x", id));
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // adapter is inherited and is expected to be the TicketAdapter built by initAdapter.
        TicketAdapter lottoAdapter = (TicketAdapter) adapter;
        // Without an adapter, the loaded data is dropped, but the loader is still reported as
        // finished below.
        if (lottoAdapter != null) {
            switch (loader.getId()) {
                case LOADER_TICKET_LIST:
                    loadTicketList(cursor);
                    break;
                case LOADER_LOTTO_6_OF_49:
                    // drawResults is the inherited field that setDrawDate also reads for the date
                    // shown in each row.
                    drawResults = ClosedDrawInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.DRAW_INFO_LOTTO);
                    lottoAdapter.setLottoResult(drawResults);
                    break;
                case LOADER_SUPER_6:
                    try {
                        super6Results = GameInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.DRAW_INFO_SUPER_6);
                    } catch (Lotto24ParserException e) {
                        e.printStackTrace();
                        super6Results = null;
                    }
                    // The setters only store the value and do not refresh the list, so rows pick
                    // up new results the next time getView runs.
                    lottoAdapter.setSuper6Result(super6Results);
                    break;
                case LOADER_SPIEL_77:
                    try {
                        spiel77Results = GameInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.DRAW_INFO_SPIEL_77);
                    } catch (Lotto24ParserException e) {
                        e.printStackTrace();
                        spiel77Results = null;
                    }
                    lottoAdapter.setSpiel77Result(spiel77Results);
                    break;
            }
        } else {
            L.e("Null Lotto TicketAdapter");
        }
        // The draw-result cursors are left open here, because the loader owns them and closes
        // them itself; the ticket-list cursor is closed by loadTicketList.
        // Each finished loader is reported by id; onLoadingFinished runs once the observer has
        // them all.
        loadingObserver.loadingFinished(loader.getId());
    }



    @Override
    public void onLoadingFinished(boolean success) {
        // The observer is cleared so that the next round of loads is tracked from scratch.
        // restartLoader drops any earlier ticket-list loader, and forceLoad starts the query at
        // once.
        if (success) {
            loadingObserver.clear();
            getActivity().getSupportLoaderManager().restartLoader(LOADER_TICKET_LIST, null, this).forceLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.LUCKY_TICKET);
    }

    @Override
    protected Ticket loadTicketFromCursor(long ticketId) {
        // The application context is used, so the query does not depend on the fragment being
        // attached. The cursor is closed once the ticket has been built from it.
        Cursor cursor = LottoStorage.Lotto6of49Tickets.query(Lotto24Application.getStaticApplicationContext()
                                                                           .getContentResolver(), ticketId,
                                                             LottoStorage.Lotto6of49Tickets.TABLE_COLUMNS);
        TicketLotto6of49 ticket = TicketLotto6of49.fromCursor(cursor);
        cursor.close();
        return ticket;
    }

    @Override
    ArrayAdapter initAdapter() {
        return new TicketAdapter(getView().getContext());
    }

    /**
     * Each loader fills one of the three result fields, and every row rendered afterwards reads
     * them. Any of them may still be null.
     */
    private class TicketAdapter extends ArrayAdapter<TicketLotto6of49> {
        private ClosedDrawInfo lottoResult;
        private GameInfo super6Result;
        private GameInfo spiel77Result;

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView ticketName, winningsInTicket, drawingFrom;
            LinearLayout newLuckyTicket, ticketItemDetails, additionalInformation;
            BoardView board1, board2, board3, board4, board5, board6, board7, board8, board9, board10, board11, board12;
            TextView drawDateTicket;
        }

        public TicketAdapter(Context context) {
            super(context, R.layout.lotto_6_of_49_ticket_item);
        }

        /**
         * Counts the fields with hits: one per Lotto quota type reached, plus one each for Spiel
         * 77 and Super 6 when they are played and hit. For example, two Lotto quota types and a
         * Spiel 77 hit give 3.
         */
        public int getNumberOfFieldsWon(TicketLotto6of49 ticket) {
            int numberOfFieldsWon = 0;
            boolean isHitAnyNumberLotto = LuckyTicketsUtils.isHitAnyNumberLotto();
            if (isHitAnyNumberLotto) {
                numberOfFieldsWon = LuckyTicketsUtils.getQuotaTypesForLotto(lottoResult, ticket).size();
            }
            if (ticket.isSetSpiel77()) {
                boolean isHitAnyNumberSpiel77 = LuckyTicketsUtils.isHitAnyNumberSpiel77(spiel77Result, ticket);
                if (isHitAnyNumberSpiel77) {
                    numberOfFieldsWon++;
                }
            }
            if (ticket.isSetSuper6()) {
                boolean isHitAnyNumberSuper6 = LuckyTicketsUtils.isHitAnyNumberSuper6(super6Result, ticket);
                if (isHitAnyNumberSuper6) {
                    numberOfFieldsWon++;
                }
            }
            return numberOfFieldsWon;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            TicketLotto6of49 ticket = getItem(position);
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is passed in; otherwise the holder
            // stored in its tag is reused.
            if (rowView == null) {

                rowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lotto_6_of_49_ticket_item, null);

                // configure view holder
                viewHolder = new ViewHolder();
                viewHolder.ticketName = (TextView) rowView.findViewById(R.id.ticketName);
                viewHolder.additionalInformation = (LinearLayout) rowView.findViewById(R.id.additional_information);
                viewHolder.ticketItemDetails = (LinearLayout) rowView.findViewById(R.id.ticket_item_details);
                viewHolder.newLuckyTicket = (LinearLayout) rowView.findViewById(R.id.new_lucky_ticket);
                viewHolder.drawDateTicket = (TextView) rowView.findViewById(R.id.draw_date_ticket);
                viewHolder.winningsInTicket = (TextView) rowView.findViewById(R.id.winnings);
                viewHolder.drawingFrom = (TextView) rowView.findViewById(R.id.drawing_from);

                fillBoardViews(viewHolder, rowView);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            // The placeholder visibility, the draw date and the name are set on every row, so a
            // recycled view never shows stale values for them.
            setFirstItem(viewHolder, ticket);
            setDrawDate(viewHolder);
            viewHolder.ticketName.setText(ticket.getName());

            // fill boards
            if (position != 0) {
                setResults(viewHolder, ticket);
                fillBoards(viewHolder, ticket.getBoardsMap());
            }

            return rowView;
        }

        /**
         * @param result The lottoResult to set.
         */
        public void setLottoResult(ClosedDrawInfo result) {
            this.lottoResult = result;
        }

        /**
         * @param result The spiel77Result to set.
         */
        public void setSpiel77Result(GameInfo result) {
            this.spiel77Result = result;
        }

        /**
         * @param result The super6Result to set.
         */
        public void setSuper6Result(GameInfo result) {
            this.super6Result = result;
        }

        private void fillBoardViews(ViewHolder viewHolder, View rowView) {
            viewHolder.board1 = (BoardView) rowView.findViewById(R.id.board1);
            viewHolder.board2 = (BoardView) rowView.findViewById(R.id.board2);
            viewHolder.board3 = (BoardView) rowView.findViewById(R.id.board3);
            viewHolder.board4 = (BoardView) rowView.findViewById(R.id.board4);
            viewHolder.board5 = (BoardView) rowView.findViewById(R.id.board5);
            viewHolder.board6 = (BoardView) rowView.findViewById(R.id.board6);
            viewHolder.board7 = (BoardView) rowView.findViewById(R.id.board7);
            viewHolder.board8 = (BoardView) rowView.findViewById(R.id.board8);
            viewHolder.board9 = (BoardView) rowView.findViewById(R.id.board9);
            viewHolder.board10 = (BoardView) rowView.findViewById(R.id.board10);
            viewHolder.board11 = (BoardView) rowView.findViewById(R.id.board11);
            viewHolder.board12 = (BoardView) rowView.findViewById(R.id.board12);
        }

        private void fillBoards(ViewHolder viewHolder, HashMap<Integer, TicketBoard> boardsMap) {
            // Every one of the 12 board views is set. Indices missing from the map get an empty
            // set, so a recycled row cannot keep another ticket's numbers.
            for (int idx = 1; idx <= 12; ++idx) {
                BoardView bv = getBoard(viewHolder, idx);

                TicketBoard tb = boardsMap.get(idx);
                if (tb == null) {
                    bv.setSelectedNumbersSet(new HashSet<Integer>());
                } else {
                    Set<Integer> set = toSet(tb.getNumberList());
                    bv.setSelectedNumbersSet(set);
                }
            }
        }

        /**
         * Maps 1..12 to the matching holder field and returns null for any other index. fillBoards
         * only passes 1..12.
         */
        private BoardView getBoard(ViewHolder viewHolder, int idx) {
            BoardView bv = null;
            switch (idx) {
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
                case 9:
                    bv = viewHolder.board9;
                    break;
                case 10:
                    bv = viewHolder.board10;
                    break;
                case 11:
                    bv = viewHolder.board11;
                    break;
                case 12:
                    bv = viewHolder.board12;
                    break;
            }
            return bv;
        }

        private double getPrize(TicketLotto6of49 ticket) {
            // The three game prizes are summed; for example, 10.0 + 5.0 + 0.0 gives 15.0.
            double lottoPrize = LuckyTicketsUtils.getPrizeForLotto(lottoResult, ticket);
            double spiel77Prize = LuckyTicketsUtils.getPrizeForSpiel77(spiel77Result, ticket);
            double super6Prize = LuckyTicketsUtils.getPrizeForSuper6(super6Result, ticket);

            double prize = lottoPrize + spiel77Prize + super6Prize;
            return prize;
        }

        private void setDrawDate(ViewHolder holder) {
            // Without Lotto draw info, the date is hidden and the label shows the no-data message.
            if (drawResults == null) {
                holder.drawDateTicket.setVisibility(View.GONE);
                holder.drawingFrom.setText(getString(R.string.no_data_message));
            } else {
                if (Utils.isTablet(getActivity())) {
                    holder.drawingFrom.setText(getString(R.string.tablets_drawing_from));
                } else {
                    holder.drawingFrom.setText(getString(R.string.drawing_from));
                }
                holder.drawDateTicket.setVisibility(View.VISIBLE);
                holder.drawDateTicket.setText(getFormattedDate(drawResults.getDrawDate()));
            }
        }

        private void setFirstItem(ViewHolder holder, TicketLotto6of49 ticket) {
            if (ticket.getName().equals("add ticket view")) {
                // INVISIBLE rather than GONE keeps the hidden parts' space, so placeholder and
                // ticket rows keep the same layout size.
                holder.additionalInformation.setVisibility(View.INVISIBLE);
                holder.ticketItemDetails.setVisibility(View.INVISIBLE);
                holder.newLuckyTicket.setVisibility(View.VISIBLE);
            } else {
                holder.additionalInformation.setVisibility(View.VISIBLE);
                holder.ticketItemDetails.setVisibility(View.VISIBLE);
                holder.newLuckyTicket.setVisibility(View.INVISIBLE);
            }
        }

        private void setResults(ViewHolder holder, TicketLotto6of49 ticket) {
            // Winnings are only worked out once all three draw results are there. Until then the
            // winnings text is left empty.
            if (lottoResult != null && spiel77Result != null && super6Result != null) {
                double prize = getPrize(ticket);
                setTicketWinnings(holder, prize, ticket);
            } else {
                holder.winningsInTicket.setText("");
            }
        }

        private void setTicketWinnings(ViewHolder holder, double prize, TicketLotto6of49 ticket) {
            // With no prize, the text summarises hits instead: none, a single field's hit, or a
            // count of fields with hits.
            if (prize == 0) {
                int numberFields = getNumberOfFieldsWon(ticket);
                if (numberFields == 0) {
                    // "No winnings" shows when the Lotto quotas are missing or non-empty. "No
                    // hits" shows only when a quota list exists and is empty.
                    if (lottoResult == null || lottoResult.getWinningQuotas() == null || lottoResult.getWinningQuotas()
                                                                                                   .size() != 0) {
                        holder.winningsInTicket.setText(getResources().getString(R.string.no_winnings));
                        holder.winningsInTicket.setTextColor(getResources().getColor(R.color.gray54));
                    } else {
                        holder.winningsInTicket.setText(getResources().getString(R.string.no_hits));
                        holder.winningsInTicket.setTextColor(getResources().getColor(R.color.gray54));
                    }
                } else if (numberFields == 1) {
                    // With one field hit, the game is picked in order: Lotto first, then Spiel 77,
                    // then Super 6.
                    boolean isHitAnyNumberLotto = LuckyTicketsUtils.isHitAnyNumberLotto();
                    if (isHitAnyNumberLotto) {
                        Quota.Type quotaType = LuckyTicketsUtils.getQuotaTypeForLotto(lottoResult, ticket);
                        holder.winningsInTicket.setText(String.valueOf(LuckyTicketsUtils.getTextMessageForQuotaType(quotaType,
                                                                                                                    getResources())));
                        holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                    } else {
                        boolean isHitAnyNumberSpiel77 = LuckyTicketsUtils.isHitAnyNumberSpiel77(spiel77Result, ticket);
                        if (isHitAnyNumberSpiel77) {
                            holder.winningsInTicket.setText(LuckyTicketsUtils.getHitsNumberForSpiel77(spiel77Result,
                                                                                                      ticket) + " " + getResources()
                                                                                                                          .getString(R.string.hit));
                            holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                        } else {
                            boolean isHitAnyNumberSuper6 = LuckyTicketsUtils.isHitAnyNumberSuper6(super6Result, ticket);
                            if (isHitAnyNumberSuper6) {
                                holder.winningsInTicket.setText(LuckyTicketsUtils.getHitsNumberForSuper6(super6Result,
                                                                                                         ticket) + " " + getResources()
                                                                                                                             .getString(R.string.hit));
                                holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                        }
                    }
                } else if (numberFields > 1) {
                    // For example, 3 fields give "3 " followed by the fields_with_hits text.
                    holder.winningsInTicket.setText(numberFields + " " + getResources().getString(R.string.fields_with_hits));
                    holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
                }
            } else {
                // Any nonzero prize is shown as German currency; for example, 15.0 becomes "15,00
                // €".
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                holder.winningsInTicket.setText(format.format(prize));
                holder.winningsInTicket.setTextColor(getResources().getColor(R.color.dark_green));
            }
        }

        /**
         * Only the number values are kept. Duplicate values collapse into a single entry.
         */
        private Set<Integer> toSet(CopyOnWriteArrayList<TicketNumber> numberList) {
            HashSet<Integer> set = new HashSet<Integer>();
            for (TicketNumber number : numberList) {
                set.add(number.getValue());
            }
            return set;
        }
    }
}
