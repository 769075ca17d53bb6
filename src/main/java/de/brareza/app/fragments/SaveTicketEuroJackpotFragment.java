/*
 * Lets the user name and save a EuroJackpot ticket whose boards arrive in the fragment arguments.
 * Eight boards are drawn from keys "boardN_0" (numbers) and "boardN_1" (stars), where N runs 1 to
 * 8. On done, a content provider query rejects a name already used for a JACKPOT ticket; otherwise
 * the ticket is built and inserted off the main thread. The activity then finishes with RESULT_OK
 * and the arguments plus "ticket_saved". isSaving lets the activity know a save has begun.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.brareza.app.R;
import de.brareza.app.activities.SaveLuckyTicketActivity;
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.views.JPBoardView;

import java.util.HashSet;

public class SaveTicketEuroJackpotFragment extends Fragment implements SaveLuckyTicketActivity
        .Saveable {

    private EditText name;
    private Button   done;
    /**
     * Set to true from the background thread once the insert starts and never reset, because the
     * activity finishes afterwards.
     */
    private boolean  isSaving = false;

    @Override
    public boolean isSaving() {
        return isSaving;
    }

    /**
     * Needs getView() to be non-null here and the arguments to contain the board sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        name = (EditText) getView().findViewById(R.id.name);
        done = (Button) getView().findViewById(R.id.done);
        Lotto24Fragment.setTextWatcherAction(name, done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is only whitespace is not saved; the field is cleared instead.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    name.setText("");
                } else {
                    // Checks that the name is unique per game: a ticket with the same name but a
                    // different game does not block saving. The query runs on the main thread and
                    // its cursor is closed right after counting.
                    Cursor c = getActivity().getContentResolver().query(LottoStorage.Tickets.CONTENT_URI,
                                                                        new String[]{"_id"},
                                                                        "name=? AND game=?",
                                                                        new String[]{name.getText()
                                                                                .toString(),
                                                                            "JACKPOT"},
                                                                        null);

                    int cCount = c.getCount();
                    c.close();
                    if (cCount == 0) {
                        // Blocks a second tap from starting another insert while the first is
                        // running.
                        done.setClickable(false);
                        Utils.hideSoftKeyboard(getActivity());
                        // The resolver is taken on the main thread, while the fragment is
                        // attached, because getActivity() may be null by the time doInBackground
                        // runs.
                        final ContentResolver resolver = getActivity().getContentResolver();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // createTicket below reads the name field and the arguments from
                                // this background thread.
                                isSaving = true;
                                TicketJackpot ticket = createTicket(getArguments());
                                ticket.insert(resolver);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // If the fragment was detached during the insert, no result is
                                // delivered.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                Intent retIntent = new Intent();
                                // Sends back all original arguments along with "ticket_saved" =
                                // true, so the caller gets the boards as well as the outcome.
                                retIntent.putExtras(getArguments());
                                retIntent.putExtra("ticket_saved", true);
                                activity.setResult(Activity.RESULT_OK, retIntent);
                                activity.finish();
                            }
                        }.execute();
                    } else {
                        DialogUtils.displayLottoDialog(getActivity(), getString(R.string
                                                                                        .name_already_exists));
                    }
                }
            }
        });
        fillBoards(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_ticket_euro_jackpot, container, false);
        return view;
    }

    /**
     * Adds boards 1 to 8 in order, each from its numbers set and its stars set. A missing key
     * gives null sets, which are passed on to the builder as they are.
     */
    private TicketJackpot createTicket(Bundle b) {
        TicketJackpot.Builder builder = new TicketJackpot.Builder();
        builder.addBoardSets(getSet(b, "board1_0"), getSet(b, "board1_1"), 1);
        builder.addBoardSets(getSet(b, "board2_0"), getSet(b, "board2_1"), 2);
        builder.addBoardSets(getSet(b, "board3_0"), getSet(b, "board3_1"), 3);
        builder.addBoardSets(getSet(b, "board4_0"), getSet(b, "board4_1"), 4);
        builder.addBoardSets(getSet(b, "board5_0"), getSet(b, "board5_1"), 5);
        builder.addBoardSets(getSet(b, "board6_0"), getSet(b, "board6_1"), 6);
        builder.addBoardSets(getSet(b, "board7_0"), getSet(b, "board7_1"), 7);
        builder.addBoardSets(getSet(b, "board8_0"), getSet(b, "board8_1"), 8);
        builder.setTicketName(name.getText().toString());
        builder.setTicketNumber(b.getString("ticket_number"));
        return builder.build();
    }

    private void fillBoards(Bundle b) {
        setBoardNumbers(b, R.id.board1, "board1_0");
        setBoardStars(b, R.id.board1, "board1_1");
        setBoardNumbers(b, R.id.board2, "board2_0");
        setBoardStars(b, R.id.board2, "board2_1");
        setBoardNumbers(b, R.id.board3, "board3_0");
        setBoardStars(b, R.id.board3, "board3_1");
        setBoardNumbers(b, R.id.board4, "board4_0");
        setBoardStars(b, R.id.board4, "board4_1");
        setBoardNumbers(b, R.id.board5, "board5_0");
        setBoardStars(b, R.id.board5, "board5_1");
        setBoardNumbers(b, R.id.board6, "board6_0");
        setBoardStars(b, R.id.board6, "board6_1");
        setBoardNumbers(b, R.id.board7, "board7_0");
        setBoardStars(b, R.id.board7, "board7_1");
        setBoardNumbers(b, R.id.board8, "board8_0");
        setBoardStars(b, R.id.board8, "board8_1");
    }

    /**
     * Unchecked cast: null when the key is absent, a ClassCastException if the value is some other
     * Serializable.
     */
    private HashSet<Integer> getSet(Bundle b, String key) {
        Object obj = b.getSerializable(key);
        HashSet<Integer> numbers = (HashSet<Integer>) obj;
        return numbers;
    }

    /**
     * A null or empty set shows an empty board with the orange40 overlay; a filled board gets
     * orange80.
     */
    private void setBoardNumbers(Bundle b, int boardId, String board) {
        HashSet<Integer> boardNumbers = getSet(b, board);
        JPBoardView boardNumberView = (JPBoardView) getView().findViewById(boardId);
        if ((boardNumbers != null) && !boardNumbers.isEmpty()) {
            boardNumberView.setSelectedNumbersSet(boardNumbers);
            boardNumberView.setOverlayColor(getResources().getColor(R.color.orange80));
        } else {
            boardNumberView.setSelectedNumbersSet(new HashSet<Integer>());
            boardNumberView.setOverlayColor(getResources().getColor(R.color.orange40));
        }
    }

    /**
     * Same handling for the star selection; the overlay color is set only by setBoardNumbers.
     */
    private void setBoardStars(Bundle b, int boardId, String board) {
        HashSet<Integer> boardStars = getSet(b, board);
        JPBoardView boardNumberView = (JPBoardView) getView().findViewById(boardId);
        if ((boardStars != null) && !boardStars.isEmpty()) {
            boardNumberView.setSelectedStarsSet(boardStars);
        } else {
            boardNumberView.setSelectedStarsSet(new HashSet<Integer>());
        }
    }

}
