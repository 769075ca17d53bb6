/*
 * Lists the stored GLUCKSSPIRALE tickets in a grid so the user can pick one. Picking a ticket
 * returns its seven digits and its spiel77 and super6 flags to the hosting activity, which is then
 * finished. On every resume the adapter is cleared and a cursor loader fetches the matching ticket
 * ids. For each id an AsyncTask loads the full ticket in the background and adds it to the adapter
 * when done. If the fragment arguments hold exactly seven numbers under "numbersKey", a save
 * button is enabled that forwards those arguments to SaveLuckyTicketActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.activities.SaveLuckyTicketActivity;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.log.AppLog;

import java.util.ArrayList;

public class GlucksspiraleLuckyTicketChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult matches to recognise the answer from
     * SaveLuckyTicketActivity.
     */
    private static final int ACTION_SAVE = 17;
    /**
     * Loader id; onCreateLoader and onLoadFinished act only on this id.
     */
    private static final int LOADER_TICKET_LIST = 1;
    private GridView grid;
    private TicketAdapter adapter;
    private TextView info;
    /**
     * Looked up and wired only when isAktuelleScheinAvailable returns true, otherwise it stays
     * null.
     */
    private Button saveBtn;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onResume; onResume runs later in the fragment lifecycle and
        // clears it before each reload.
        adapter = new TicketAdapter(getActivity());

        grid = (GridView) getView().findViewById(R.id.gridView);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        info = (TextView) getView().findViewById(R.id.info);
        // Reads getArguments and getView, so it must run after onCreateView has inflated the
        // layout.
        handleAktuellenScheinButton();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled or failed save are ignored, so only RESULT_OK shows
        // the confirmation dialog.
        switch (requestCode) {
            case ACTION_SAVE:
                if (resultCode == Activity.RESULT_OK) {
                    DialogUtils.displayLottoDialog(getActivity(), getString(R.string.ticket_saved));
                }
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // The button gets this listener only after the seven-number check, so the list is not null
        // when the click comes from it.
        final Bundle extras = getArguments();
        final ArrayList<Integer> numbers = extras.getIntegerArrayList("numbersKey");
        if (!numbers.isEmpty()) {
            final Intent intent = new Intent(getActivity(), SaveLuckyTicketActivity.class);
            // The whole argument bundle is forwarded, not only the numbers.
            intent.putExtras(extras);
            startActivityForResult(intent, ACTION_SAVE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int type, final Bundle bundle) {
        CursorLoader loader = null;
        switch (type) {
            case LOADER_TICKET_LIST:
                // Projects only _id; each ticket's full columns are queried separately per id in
                // onLoadFinished.
                loader = new CursorLoader(getActivity(),
                        LottoStorage.Tickets.CONTENT_URI,
                        new String[]{"_id"},
                        "game=?",
                        new String[]{"GLUCKSSPIRALE"}, null);
        }
        // Any id other than LOADER_TICKET_LIST yields null.
        return loader;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_glucksspirale_lucky_ticket_chooser, container, false);
        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is a ticket that one of the background tasks in onLoadFinished added.
        final TicketGlucksspirale ticket = (TicketGlucksspirale) parent.getAdapter().getItem(position);

        final Bundle extras = new Bundle();
        // The digits are read back from the tapped row's TextViews rather than from the ticket, so
        // they match what fillBoards displayed; a row showing 0012345 yields [0, 0, 1, 2, 3, 4,
        // 5].
        final int[] ids = {R.id.ticketTV1, R.id.ticketTV2, R.id.ticketTV3, R.id.ticketTV4, R.id.ticketTV5, R.id.ticketTV6, R.id.ticketTV7};
        final ArrayList<Integer> numbers = new ArrayList<>();
        for (int viewId : ids) {
            numbers.add(getNumber(view, viewId));
        }
        extras.putIntegerArrayList("numbersKey", numbers);
        extras.putBoolean("spiel77", ticket.isSetSpiel77());
        extras.putBoolean("super6", ticket.isSetSuper6());

        final Intent retIntent = new Intent();
        retIntent.putExtras(extras);
        // The chosen ticket goes back to whoever started the hosting activity, and the activity
        // closes at once.
        getActivity().setResult(Activity.RESULT_OK, retIntent);
        getActivity().finish();
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_TICKET_LIST:
                // The hint text depends only on whether any id rows came back, before any ticket
                // has finished loading.
                if (cursor.getCount() == 0) {
                    info.setText(R.string.lucky_ticket_message_if_empty);
                } else {
                    info.setText(R.string.lucky_ticket_chooser_info);
                }
                // The resolver is fetched once on the main thread and captured by every task, so
                // the background code never calls getActivity.
                final ContentResolver resolver = getActivity().getContentResolver();
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // Starts one task per id, and each ticket is appended to the adapter when its
                    // own task finishes.
                    new AsyncTask<Void, Void, TicketGlucksspirale>() {
                        @Override
                        protected TicketGlucksspirale doInBackground(final Void... params) {
                            // This local cursor shadows the loader's cursor; it holds the full row
                            // for one id and is closed once the ticket is built.
                            Cursor cursor = LottoStorage.GlucksspiraleTickets.query(resolver, id, LottoStorage.GlucksspiraleTickets.TABLE_COLUMNS);
                            final TicketGlucksspirale ticket = TicketGlucksspirale.fromCursor(cursor);
                            cursor.close();
                            return ticket;
                        }

                        @Override
                        protected void onPostExecute(final TicketGlucksspirale ticket) {
                            adapter.add(ticket);
                        }
                    }.execute();
                }
                cursor.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps tickets from piling up twice when the fragment resumes again;
        // restartLoader drops the old results and forceLoad starts the query at once.
        adapter.clear();
        getLoaderManager().restartLoader(LOADER_TICKET_LIST, null, this).forceLoad();
    }

    // private helper methods

    private int getNumber(final View parent, final int numberViewId) {
        final TextView textView = (TextView) parent.findViewById(numberViewId);
        // Integer.valueOf throws NumberFormatException if the view's text is not a plain integer.
        final int number = Integer.valueOf(textView.getText().toString());
        return number;
    }

    // handle the optional "aktuellen schein"

    private void handleAktuellenScheinButton() {
        if (isAktuelleScheinAvailable()) {
            saveBtn = (Button) getView().findViewById(R.id.saveBtn);
            saveBtn.setEnabled(true);
            saveBtn.setOnClickListener(this);
        }
    }

    private boolean isAktuelleScheinAvailable() {
        final Bundle arguments = getArguments();
        final ArrayList<Integer> numbers = arguments.getIntegerArrayList("numbersKey");
        // Needs exactly seven entries; a missing key gives null, which fails the check instead of
        // throwing.
        return numbers != null && !numbers.isEmpty() && numbers.size() == 7;
    }

    private class TicketAdapter extends ArrayAdapter<TicketGlucksspirale> {

        private final LayoutInflater inflater;

        public TicketAdapter(final Context context) {
            super(context, R.layout.glucksspirale_ticket_item);
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Formats the number and turns each character into one int, so the array is as long as the
         * formatted string; with "%07d", 4711 becomes "0004711" and then [0, 0, 0, 4, 7, 1, 1].
         */
        public int[] getDigitsArray(final String format, final int number) {
            final String s = String.format(format, number);
            final int[] digits = new int[s.length()];
            for (int i = 0; i < s.length(); i++) {
                digits[i] = Integer.parseInt(s.substring(i, i + 1));
            }
            return digits;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup root) {

            ViewHolder holder;
            final TicketGlucksspirale ticket = getItem(position);
            View view = convertView;
            // Inflates and builds a holder only when no recycled row is given; recycled rows reuse
            // the holder stored in their tag.
            if (view == null) {
                view = inflater.inflate(R.layout.glucksspirale_ticket_item, null);

                // change the layout params for the "not_editable_numbers"
                final View parentView = view.findViewById(R.id.not_editable_numbers);
                // Widens the numbers container to MATCH_PARENT so the digits fill the grid cell.
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parentView.setLayoutParams(layoutParams);

                holder = new ViewHolder();
                holder.ticketName = (TextView) view.findViewById(R.id.ticketName);
                fillBoardViews(holder, view);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Name and digits are set on every call because a recycled row still shows the
            // previous ticket.
            holder.ticketName.setText(ticket.getName());

            fillBoards(holder, ticket.getTicketNumber());

            return view;
        }

        private void fillBoardViews(final ViewHolder holder, final View view) {
            holder.number1 = (TextView) view.findViewById(R.id.ticketTV1);
            holder.number2 = (TextView) view.findViewById(R.id.ticketTV2);
            holder.number3 = (TextView) view.findViewById(R.id.ticketTV3);
            holder.number4 = (TextView) view.findViewById(R.id.ticketTV4);
            holder.number5 = (TextView) view.findViewById(R.id.ticketTV5);
            holder.number6 = (TextView) view.findViewById(R.id.ticketTV6);
            holder.number7 = (TextView) view.findViewById(R.id.ticketTV7);
        }

        private void fillBoards(final ViewHolder holder, final String ticketNumber) {
            try {
                // Zero-pads the ticket number to seven digits, one per TextView; if it is not a
                // valid integer, the error is logged and the digit views keep their earlier text.
                final int[] numbers = getDigitsArray("%07d", Integer.valueOf(ticketNumber));
                for (int i = 0; i < numbers.length; i++) {
                    final int number = numbers[i];
                    final TextView tv = getBoard(holder, i);
                    tv.setText(String.valueOf(number));
                }
            } catch (final NumberFormatException e) {
                AppLog.e("NumberFormatException", "Error:", e);
            }
        }

        /**
         * Maps index 0 to 6 onto number1 to number7; any other index returns null.
         */
        private TextView getBoard(final ViewHolder holder, final int i) {
            TextView bv = null;
            switch (i) {
                case 0:
                    bv = holder.number1;
                    break;
                case 1:
                    bv = holder.number2;
                    break;
                case 2:
                    bv = holder.number3;
                    break;
                case 3:
                    bv = holder.number4;
                    break;
                case 4:
                    bv = holder.number5;
                    break;
                case 5:
                    bv = holder.number6;
                    break;
                case 6:
                    bv = holder.number7;
                    break;
            }
            return bv;
        }

        /**
         * Caches a row's views so findViewById runs once per inflated row, not on every getView
         * call.
         */
        class ViewHolder {
            TextView number1;
            TextView number2;
            TextView number3;
            TextView number4;
            TextView number5;
            TextView number6;
            TextView number7;
            TextView ticketName;
        }
    }
}
