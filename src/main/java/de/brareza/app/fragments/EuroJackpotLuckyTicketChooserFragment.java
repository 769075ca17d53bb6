/*
 * Shows the saved EuroJackpot tickets in a grid so the user can pick one, and offers to save the
 * boards passed in through the fragment arguments as a new ticket. Each resume clears the adapter
 * and restarts the ticket-list loader; onLoadFinished reads the ticket ids for game "JACKPOT" and
 * starts one background task per id that loads the full ticket and appends it to the adapter.
 * Tapping a grid item reads the selected numbers and stars from that item's eight board views and
 * finishes the hosting activity with them as its result. The save button is wired only when at
 * least one argument board is non-empty.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.models.games.TicketNumber;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.views.JPBoardView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EuroJackpotLuckyTicketChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for SaveLuckyTicketActivity, matched again in onActivityResult.
     */
    private static final int ACTION_SAVE = 17;

    private static final int LOADER_TICKET_LIST = 1;

    private Button saveBtn;

    private GridView grid;

    private TextView info;

    private TicketAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new TicketAdapter(getActivity());
        grid = (GridView) getView().findViewById(R.id.gridView);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        info = (TextView) getView().findViewById(R.id.info);

        // Needs fragment arguments to be set, since the check reads getArguments() directly. When
        // every board is empty, the button is never looked up or given a listener, so onClick is
        // not reached through it.
        handleAktuellenScheinButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTION_SAVE:
                // A cancelled save returns silently; only RESULT_OK shows the confirmation dialog.
                if (resultCode == Activity.RESULT_OK) {
                    DialogUtils.displayLottoDialog(getActivity(), getString(R.string.ticket_saved));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Bundle extras = getArguments();
        boolean isEmpty = true;
        // Same emptiness test as isAktuelleScheinAvailable, repeated at click time; with all keys
        // null or empty, nothing is started.
        for (String key : TicketJackpot.BOARD_KEYS) {
            // Each board argument must be a HashSet<Integer> or missing; any other Serializable
            // type fails this cast.
            HashSet<Integer> board = (HashSet<Integer>) extras.getSerializable(key);

            if(board != null && !board.isEmpty()) {
                isEmpty = false;
                break;
            }
        }
        if (!isEmpty) {
            Intent intent = new Intent(getActivity(), SaveLuckyTicketActivity.class);
            // All arguments are forwarded, not just the board keys.
            intent.putExtras(extras);
            startActivityForResult(intent, ACTION_SAVE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int type, Bundle bundle) {
        CursorLoader loader = null;
        switch (type) {
            case LOADER_TICKET_LIST:
                // Only the _id column is fetched here; each ticket's full details are queried
                // separately in onLoadFinished.
                loader = new CursorLoader(getActivity(),
                        LottoStorage.Tickets.CONTENT_URI,
                        new String[]{"_id"},
                        "game=?",
                        new String[]{"JACKPOT"},
                        null);
                break;
        }
        // Any loader id other than LOADER_TICKET_LIST yields null.
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_euro_jackpot_lucky_ticket_chooser, container, false);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ticket supplies only its number; the board sets below are read from the clicked
        // row's views, which fillBoards filled from this ticket.
        TicketJackpot ticket = (TicketJackpot) parent.getAdapter().getItem(position);

        Bundle extras = new Bundle();
        // Key suffix _0 holds main numbers and _1 holds stars, matching subboard 0 and 1 in
        // toNumbersSet and toStarsSet.
        extras.putSerializable("board1_0",getNumbersSet(view, R.id.board1));
        extras.putSerializable("board1_1",getStarsSet(view, R.id.board1));
        extras.putSerializable("board2_0",getNumbersSet(view, R.id.board2));
        extras.putSerializable("board2_1",getStarsSet(view, R.id.board2));
        extras.putSerializable("board3_0",getNumbersSet(view, R.id.board3));
        extras.putSerializable("board3_1",getStarsSet(view, R.id.board3));
        extras.putSerializable("board4_0",getNumbersSet(view, R.id.board4));
        extras.putSerializable("board4_1",getStarsSet(view, R.id.board4));
        extras.putSerializable("board5_0",getNumbersSet(view, R.id.board5));
        extras.putSerializable("board5_1",getStarsSet(view, R.id.board5));
        extras.putSerializable("board6_0",getNumbersSet(view, R.id.board6));
        extras.putSerializable("board6_1",getStarsSet(view, R.id.board6));
        extras.putSerializable("board7_0",getNumbersSet(view, R.id.board7));
        extras.putSerializable("board7_1",getStarsSet(view, R.id.board7));
        extras.putSerializable("board8_0",getNumbersSet(view, R.id.board8));
        extras.putSerializable("board8_1",getStarsSet(view, R.id.board8));
        extras.putString("ticket_number", ticket.getTicketNumber());

        Intent retIntent = new Intent();
        retIntent.putExtras(extras);
        // The result goes to whichever activity started the host, and finishing closes the
        // chooser.
        getActivity().setResult(Activity.RESULT_OK, retIntent);
        getActivity().finish();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_TICKET_LIST:
                // With no saved jackpot tickets the info text switches to the empty message, and
                // the loop below adds nothing.
                if (cursor.getCount() == 0) {
                    info.setText(R.string.lucky_ticket_message_if_empty);
                } else {
                    info.setText(R.string.lucky_ticket_chooser_info);
                }
                // One AsyncTask per id, so tickets reach the grid one at a time as their tasks
                // complete rather than in a single batch.
                while (cursor.moveToNext()) {
                    // Copied into a final local so the anonymous task can use it after the cursor
                    // is closed.
                    final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // Load each ticket's details in the background and add it to the grid
                    new AsyncTask<Void, Void, TicketJackpot>() {
                        @Override
                        protected TicketJackpot doInBackground(final Void... params) {
                            FragmentActivity activity = getActivity();
                            TicketJackpot jackpot;
                            // Once the fragment is detached or the activity is finishing, the
                            // query is skipped and null is returned, which onPostExecute ignores.
                            if (activity != null && !activity.isFinishing()) {
                                Cursor detailCursor = LottoStorage.JackpotTickets.query(activity.getContentResolver(), id, LottoStorage.JackpotTickets.TABLE_COLUMNS);
                                jackpot = TicketJackpot.fromCursor(detailCursor);
                                detailCursor.close();
                            } else {
                                jackpot = null;
                            }
                            return jackpot;
                        }

                        @Override
                        protected void onPostExecute(final TicketJackpot ticket) {
                            if (ticket != null) {
                                adapter.add(ticket);
                            }
                        }
                    }.execute();
                }
                // Safe to close right after the loop because each task already holds its own id.
                cursor.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every load appends to the adapter, so clearing first keeps a second resume from showing
        // each ticket twice.
        adapter.clear();
        // forceLoad makes the restarted loader query immediately.
        getLoaderManager().restartLoader(LOADER_TICKET_LIST, null, this).forceLoad();
    }

    /**
     * The id must name a JPBoardView inside parent, such as R.id.board1 within a grid row.
     */
    private HashSet<Integer> getNumbersSet(View parent, int id) {
        JPBoardView board = (JPBoardView) parent.findViewById(id);
        return board.getSelectedNumbersSet();
    }

    private HashSet<Integer> getStarsSet(View parent, int id) {
        JPBoardView board = (JPBoardView) parent.findViewById(id);
        return board.getSelectedStarsSet();
    }

    private void handleAktuellenScheinButton(){
        if(isAktuelleScheinAvailable()){
            saveBtn = (Button) getView().findViewById(R.id.saveBtn);
            saveBtn.setEnabled(true);
            saveBtn.setOnClickListener(this);
        }
    }

    /**
     * Returns true at the first board key with a non-empty set; false when all are null or empty,
     * or when BOARD_KEYS is empty.
     */
    private boolean isAktuelleScheinAvailable(){
        boolean isAvailable = false;
        for(String key : TicketJackpot.BOARD_KEYS){
            HashSet<Integer> board = (HashSet<Integer>) getArguments().getSerializable(key);

            isAvailable = board != null && !board.isEmpty();
            if (isAvailable) {
                break;
            }
        }

        return isAvailable;
    }

    /**
     * Binds each TicketJackpot to a row with a name and eight board views.
     */
    private class TicketAdapter extends ArrayAdapter<TicketJackpot> {

        public TicketAdapter(Context context) {
            super(context, R.layout.euro_jackpot_ticket_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketJackpot ticket = getItem(position);
            ViewHolder viewHolder;

            // Board views are looked up only when a row is inflated, then reused from the
            // ViewHolder tag on recycled rows.
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.euro_jackpot_ticket_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ticketName = (TextView) convertView.findViewById(R.id.ticketName);

                fillBoardViews(viewHolder, convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.ticketName.setText(ticket.getName());

            // Boards are rewritten on every bind so a recycled row never keeps the previous
            // ticket's selections.
            fillBoards(viewHolder, ticket.getBoardsMap());

            return convertView;
        }

        private void fillBoardViews(ViewHolder viewHolder, View convertView){
            viewHolder.board1 = (JPBoardView) convertView.findViewById(R.id.board1);
            viewHolder.board2 = (JPBoardView) convertView.findViewById(R.id.board2);
            viewHolder.board3 = (JPBoardView) convertView.findViewById(R.id.board3);
            viewHolder.board4 = (JPBoardView) convertView.findViewById(R.id.board4);
            viewHolder.board5 = (JPBoardView) convertView.findViewById(R.id.board5);
            viewHolder.board6 = (JPBoardView) convertView.findViewById(R.id.board6);
            viewHolder.board7 = (JPBoardView) convertView.findViewById(R.id.board7);
            viewHolder.board8 = (JPBoardView) convertView.findViewById(R.id.board8);
        }

        private void fillBoards(ViewHolder viewHolder, HashMap<Integer,TicketBoard> boardsMap){
            JPBoardView bv;
            TicketBoard tb;

            // Slots 1 to 8 map to boardsMap keys 1 to 8; a missing key gets two empty sets so the
            // board shows nothing selected.
            for(int i=1; i<=8; i++) {
                bv = getBoard(viewHolder, i);
                tb = boardsMap.get(i);

                if(tb == null) {
                    bv.setSelectedSets(new HashSet<Integer>(), new HashSet<Integer>());
                } else {
                    // The same number list is split twice by subboard; for example, entries with
                    // subboard 0 values 3 and 17 and subboard 1 value 5 give numbers {3, 17} and
                    // stars {5}.
                    Set<Integer> numbersSet = toNumbersSet(tb.getNumberList());
                    Set<Integer> starsSet = toStarsSet(tb.getNumberList());
                    bv.setSelectedSets(numbersSet, starsSet);
                }
            }
        }

        /**
         * Returns null for any i outside 1 to 8; fillBoards calls it only with 1 to 8.
         */
        private JPBoardView getBoard(ViewHolder viewHolder, int i){
            JPBoardView bv = null;
            switch (i) {
                case 1:  bv = viewHolder.board1;
                    break;
                case 2:  bv = viewHolder.board2;
                    break;
                case 3:  bv = viewHolder.board3;
                    break;
                case 4:  bv = viewHolder.board4;
                    break;
                case 5:  bv = viewHolder.board5;
                    break;
                case 6:  bv = viewHolder.board6;
                    break;
                case 7:  bv = viewHolder.board7;
                    break;
                case 8:  bv = viewHolder.board8;
                    break;
            }

            return bv;
        }

        /**
         * Keeps subboard 0 values only; duplicates collapse in the set, and entries with other
         * subboard values are dropped.
         */
        private Set<Integer> toNumbersSet(CopyOnWriteArrayList<TicketNumber> numberList){
            HashSet<Integer> set = new HashSet<>();

            for (TicketNumber number : numberList) {
                if(number.getSubboard() == 0)
                    set.add(number.getValue());
            }

            return set;
        }

        /**
         * Keeps subboard 1 values only, the stars counterpart of toNumbersSet.
         */
        private Set<Integer> toStarsSet(CopyOnWriteArrayList<TicketNumber> numberList){
            HashSet<Integer> set = new HashSet<>();

            for (TicketNumber number : numberList) {
                if(number.getSubboard() == 1)
                    set.add(number.getValue());
            }

            return set;
        }

        /**
         * Stored as the row's tag so getView can reach the child views without searching again.
         */
        class ViewHolder {

            TextView ticketName;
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
