/*
 * Shows a grid of saved tickets for one game and lets the user pick one, returning its numbers to
 * the calling activity. The game comes from the "GAME_NAME" argument. On every resume the adapter
 * is emptied and one loader is restarted, which yields only ticket ids. For each id,
 * onLoadFinished starts a separate AsyncTask that reads the full ticket and adds it to the adapter
 * on the main thread. Tapping a row copies the numbers shown in that row's twelve board views,
 * plus some ticket fields, into a result intent and finishes the activity. The save button is
 * enabled only when the fragment arguments already hold a non-empty board, and it forwards those
 * arguments to SaveLuckyTicketActivity.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.activities.SaveLuckyTicketActivity;
import de.brareza.app.models.games.TicketBoard;
import de.brareza.app.models.games.TicketLotto;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.models.games.TicketLottoVollsystem;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.views.BoardView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lotto6of49LuckyTicketChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Loader ids, compared against cursorLoader.getId() in onLoadFinished to decide which ticket
     * type to build.
     */
    private static final int LOADER_TICKET_LIST = 1;
    private static final int LOADER_VOLLSYSTEM_TICKET_LIST = 2;
    /**
     * Request code for SaveLuckyTicketActivity, matched again in onActivityResult.
     */
    private static final int ACTION_SAVE = 17;

    /**
     * Filled only from the background tasks' onPostExecute and emptied in onResume, so it always
     * mirrors the most recent load.
     */
    private TicketAdapter adapter;
    private Button saveBtn;
    private TextView info;
    private GridView grid;
    /**
     * Selects the loader in onResume; a value other than the two handled game names starts no
     * loader and leaves the grid empty.
     */
    private String gameName;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because onActivityCreated runs before onResume, which clears the adapter
        // and would otherwise find it unset.
        adapter = new TicketAdapter(getActivity());
        grid = (GridView) getView().findViewById(R.id.gridView);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        info = (TextView) getView().findViewById(R.id.info);

        // getArguments() must be non-null here and in the save checks; the fragment is expected to
        // be created with an arguments bundle.
        gameName = getArguments().getString("GAME_NAME");

        // When no board is present, the button is never looked up, so it gets no listener and
        // keeps its layout state.
        handleAktuellenScheinButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the save request is handled; a cancelled save shows no dialog.
        switch (requestCode) {
            case ACTION_SAVE: {
                if (resultCode == Activity.RESULT_OK) {
                    DialogUtils.displayLottoDialog(getActivity(), getString(R.string.ticket_saved));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeats the isAktuelleScheinAvailable test so a click never opens the save screen
        // without at least one non-empty board; the whole arguments bundle is forwarded unchanged.
        Bundle extras = getArguments();
        boolean isEmpty = true;
        for (String key : TicketLotto.BOARD_KEYS) {
            HashSet<Integer> board = (HashSet<Integer>) extras.getSerializable(key);
            if (board != null && !board.isEmpty()) {
                isEmpty = false;
                break;
            }
        }

        if (!isEmpty) {
            Intent intent = new Intent(getActivity(), SaveLuckyTicketActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, ACTION_SAVE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int type, Bundle bundle) {
        CursorLoader loader = null;
        switch (type) {
            case LOADER_TICKET_LIST: {
                loader = new CursorLoader(getActivity(),
                        LottoStorage.Tickets.CONTENT_URI,
                        new String[]{"_id"},
                        "game=?",
                        new String[]{"LOTTO_6_OF_49"}, null);
                break;
            }
            case LOADER_VOLLSYSTEM_TICKET_LIST: {
                loader = new CursorLoader(getActivity(),
                        LottoStorage.Tickets.CONTENT_URI,
                        new String[]{"_id"},
                        "game=?",
                        new String[]{"LOTTO_VOLLSYSTEM"}, null);
                break;
            }
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lotto_6_of_49_lucky_ticket_chooser, container, false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketLotto ticket = (TicketLotto) parent.getAdapter().getItem(position);
        Bundle extras = new Bundle();

        // The sets come from the tapped row's BoardViews, not from the ticket model. fillBoards
        // wrote them from the ticket in getView, so a board missing from the ticket arrives here
        // as an empty set.
        extras.putSerializable("board1", getSet(view, R.id.board1));
        extras.putSerializable("board2", getSet(view, R.id.board2));
        extras.putSerializable("board3", getSet(view, R.id.board3));
        extras.putSerializable("board4", getSet(view, R.id.board4));
        extras.putSerializable("board5", getSet(view, R.id.board5));
        extras.putSerializable("board6", getSet(view, R.id.board6));
        extras.putSerializable("board7", getSet(view, R.id.board7));
        extras.putSerializable("board8", getSet(view, R.id.board8));
        extras.putSerializable("board9", getSet(view, R.id.board9));
        extras.putSerializable("board10", getSet(view, R.id.board10));
        extras.putSerializable("board11", getSet(view, R.id.board11));
        extras.putSerializable("board12", getSet(view, R.id.board12));

        // The ticket's number map goes under its own key next to the twelve boards.
        extras.putSerializable("special_board", ticket.getTicketNumberMap());

        extras.putString("term", ticket.getTerm());

        extras.putBoolean("glucksspirale", ticket.isSetGlucksspirale());

        extras.putBoolean("spiel77", ticket.isSetSpiel77());

        extras.putBoolean("super6", ticket.isSetSuper6());

        Intent retIntent = new Intent();
        retIntent.putExtras(extras);

        // The chosen ticket is delivered as the activity's result, and finishing closes the
        // chooser straight away.
        getActivity().setResult(Activity.RESULT_OK, retIntent);
        getActivity().finish();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Captured as a final local so the anonymous tasks below can use it without touching the
        // fragment.
        final ContentResolver resolver = getActivity().getContentResolver();
        switch (cursorLoader.getId()) {
            case LOADER_TICKET_LIST: {
                // The info text only tells whether any ids were found, because the tickets
                // themselves arrive later.
                if (cursor.getCount() == 0) {
                    info.setText(R.string.lucky_ticket_message_if_empty);
                } else {
                    info.setText(R.string.lucky_ticket_chooser_info);
                }

                // One task per id: with three ids, three tasks run and each adds one ticket when
                // it finishes.
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    new AsyncTask<Void, Void, TicketLotto6of49>() {

                        @Override
                        protected TicketLotto6of49 doInBackground(Void... params) {
                            // The resolver is taken on the main thread before the task starts.
                            Cursor cursor = LottoStorage.Lotto6of49Tickets.query(resolver, id, LottoStorage.Lotto6of49Tickets.TABLE_COLUMNS);
                            // The per-ticket cursor is closed once fromCursor has read it, before
                            // the ticket is returned to onPostExecute.
                            TicketLotto6of49 ticket = TicketLotto6of49.fromCursor(cursor);
                            cursor.close();
                            return ticket;
                        }

                        @Override
                        protected void onPostExecute(TicketLotto6of49 ticket) {
                            // onPostExecute runs on the main thread, where the adapter and the
                            // grid it feeds may be changed.
                            adapter.add(ticket);
                        }
                    }.execute();
                }
                // Closing the id cursor does not affect the tasks, which hold only the copied id
                // and open their own cursors.
                cursor.close();
                break;
            }

            // Same flow as the branch above, except each task builds a TicketLottoVollsystem.
            case LOADER_VOLLSYSTEM_TICKET_LIST: {
                if (cursor.getCount() == 0) {
                    info.setText(R.string.lucky_ticket_message_if_empty);
                } else {
                    info.setText(R.string.lucky_ticket_chooser_info);
                }

                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    new AsyncTask<Void, Void, TicketLottoVollsystem>() {

                        @Override
                        protected TicketLottoVollsystem doInBackground(Void... params) {
                            Cursor cursor = LottoStorage.Lotto6of49Tickets.query(resolver, id, LottoStorage.Lotto6of49Tickets.TABLE_COLUMNS);
                            TicketLottoVollsystem ticket = TicketLottoVollsystem.fromCursor(cursor);
                            cursor.close();
                            return ticket;
                        }

                        @Override
                        protected void onPostExecute(TicketLottoVollsystem ticket) {
                            adapter.add(ticket);
                        }
                    }.execute();
                }
                cursor.close();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        switch (gameName) {
            case "LOTTO_6_OF_49": {
                getLoaderManager().restartLoader(LOADER_TICKET_LIST, null, this).forceLoad();
                break;
            }
            case "LOTTO_VOLLSYSTEM": {
                getLoaderManager().restartLoader(LOADER_VOLLSYSTEM_TICKET_LIST, null, this).forceLoad();
                break;
            }
        }
    }

    /**
     * The view with this id inside the row must be a BoardView.
     */
    private HashSet<Integer> getSet(View parent, int id) {
        BoardView board = (BoardView) parent.findViewById(id);
        return board.getSelectedNumbersSet();
    }

    private void handleAktuellenScheinButton() {
        if (isAktuelleScheinAvailable()) {
            saveBtn = (Button) getView().findViewById(R.id.saveBtn);
            saveBtn.setEnabled(true);
            saveBtn.setOnClickListener(this);
        }
    }

    /**
     * True as soon as any key in TicketLotto.BOARD_KEYS maps to a non-empty set; missing or empty
     * entries are skipped.
     */
    private boolean isAktuelleScheinAvailable() {
        boolean found = false;
        for (String key : TicketLotto.BOARD_KEYS) {
            HashSet<Integer> board = (HashSet<Integer>) getArguments().getSerializable(key);
            if (board != null && !board.isEmpty()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Rows reuse R.layout.lotto_6_of_49_ticket_item, and their views are cached in a ViewHolder
     * stored as the view's tag.
     */
    private class TicketAdapter extends ArrayAdapter<TicketLotto> {

        public TicketAdapter(Context context) {
            super(context, R.layout.lotto_6_of_49_ticket_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketLotto ticket = getItem(position);

            ViewHolder viewHolder = null;

            if (convertView == null) {
                // "layout_inflater" is the service name behind Context.LAYOUT_INFLATER_SERVICE.
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
                convertView = inflater.inflate(R.layout.lotto_6_of_49_ticket_item, null);

                viewHolder = new ViewHolder();

                viewHolder.ticketName = (TextView) convertView.findViewById(R.id.ticketName);

                fillBoardViews(viewHolder, convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.ticketName.setText(ticket.getName());

            // Every board is rewritten on each bind, because a recycled row still shows the
            // previous ticket's numbers.
            fillBoards(viewHolder, ticket.getBoardsMap());

            return convertView;
        }

        private void fillBoardViews(ViewHolder viewHolder, View convertView) {
            viewHolder.board1 = (BoardView) convertView.findViewById(R.id.board1);
            viewHolder.board2 = (BoardView) convertView.findViewById(R.id.board2);
            viewHolder.board3 = (BoardView) convertView.findViewById(R.id.board3);
            viewHolder.board4 = (BoardView) convertView.findViewById(R.id.board4);
            viewHolder.board5 = (BoardView) convertView.findViewById(R.id.board5);
            viewHolder.board6 = (BoardView) convertView.findViewById(R.id.board6);
            viewHolder.board7 = (BoardView) convertView.findViewById(R.id.board7);
            viewHolder.board8 = (BoardView) convertView.findViewById(R.id.board8);
            viewHolder.board9 = (BoardView) convertView.findViewById(R.id.board9);
            viewHolder.board10 = (BoardView) convertView.findViewById(R.id.board10);
            viewHolder.board11 = (BoardView) convertView.findViewById(R.id.board11);
            viewHolder.board12 = (BoardView) convertView.findViewById(R.id.board12);
        }

        /**
         * Boards are keyed 1 to 12. A missing key sets an empty set, so no stale selection
         * survives recycling.
         */
        private void fillBoards(ViewHolder viewHolder, HashMap<Integer, TicketBoard> boardsMap) {
            for (int i = 1; i <= 12; i++) {
                BoardView bv = getBoard(viewHolder, i);
                TicketBoard tb = boardsMap.get(i);
                if (tb == null) {
                    bv.setSelectedNumbersSet(new HashSet<Integer>());
                } else {
                    Set<Integer> set = toSet(tb.getNumberList());
                    bv.setSelectedNumbersSet(set);
                }
            }
        }

        /**
         * Returns null for an index outside 1 to 12; fillBoards only passes 1 to 12.
         */
        private BoardView getBoard(ViewHolder viewHolder, int i) {
            BoardView bv = null;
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

        /**
         * Keeps only the number values, so duplicate values collapse into one entry.
         */
        private Set<Integer> toSet(CopyOnWriteArrayList<TicketNumber> numberList) {
            Set<Integer> set = new HashSet<>();
            Iterator<TicketNumber> it = numberList.iterator();

            while (it.hasNext()) {
                TicketNumber number = it.next();
                set.add(number.getValue());
            }

            return set;
        }

        class ViewHolder {
            TextView ticketName;
            BoardView board1;
            BoardView board2;
            BoardView board3;
            BoardView board4;
            BoardView board5;
            BoardView board6;
            BoardView board7;
            BoardView board8;
            BoardView board9;
            BoardView board10;
            BoardView board11;
            BoardView board12;
        }
    }
}
