/*
 * Shows the boards passed in the fragment's arguments and saves them as a named ticket. Saving
 * happens only when the user confirms a non-blank name that no saved ticket of the same game
 * already uses. The arguments bundle is the single data source: "GAME_NAME" selects one of two
 * ticket kinds, and "boardN", "special_board", "term" and the extra flags supply the content. The
 * ticket is built and inserted on a background thread, and the activity then finishes with the
 * arguments plus a "ticket_saved" flag as its result. While that task runs, isSaving tells the
 * host activity through the Saveable interface.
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
import de.brareza.app.models.games.TicketLotto;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.models.games.TicketLottoVollsystem;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.views.BoardView;

import java.util.ArrayList;
import java.util.HashSet;

public class SaveTicketLotto6of49Fragment extends Fragment implements SaveLuckyTicketActivity.Saveable {

    private EditText name;
    private Button done;

    // Set while a ticket is being constructed and saved
    private boolean isSaving = false;

    /**
     * Read by the hosting activity through Saveable; the flag becomes true as soon as the
     * background task starts building the ticket.
     */
    @Override
    public boolean isSaving() {
        return isSaving;
    }

    @Override
    public void onActivityCreated(Bundle savedBundle) {
        super.onActivityCreated(savedBundle);
        // Captured as final so both the click listener and the background task can use it; it must
        // be "LOTTO_6_OF_49" or "LOTTO_VOLLSYSTEM", or fillBoards below throws.
        final String gameName = getArguments().getString("GAME_NAME");
        name = (EditText) getView().findViewById(R.id.name);
        done = (Button) getView().findViewById(R.id.done);
        // Register the text watcher on the name EditText
        Lotto24Fragment.setTextWatcherAction(name, done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A name made only of whitespace counts as empty, so the field is cleared and
                // nothing is saved. The lookup and the ticket use the untrimmed text, so "Max "
                // and "Max" are different names.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    name.setText("");
                } else {
                    // Check if the same name exists already and don't create a new entry if yes
                    Cursor c = getActivity().getContentResolver().query(LottoStorage.Tickets.CONTENT_URI,
                            new String[]{"_id"},
                            "name=? AND game=?",
                            new String[]{name.getText().toString(), gameName},
                            null);
                    // Zero rows means no ticket with exactly this name exists for this game; the
                    // same name under the other game does not block saving.
                    int rows = c.getCount();
                    c.close();
                    if (rows == 0) {
                        // Disable this button, we will save a ticket now
                        done.setClickable(false);
                        Utils.hideSoftKeyboard(getActivity());
                        final ContentResolver resolver = getActivity().getContentResolver();

                        // Building and inserting run in doInBackground, while onPostExecute runs
                        // on the main thread and may touch the activity.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                isSaving = true;

                                TicketLotto ticket;

                                // Uses the same game names as fillBoards, so an unknown name never
                                // reaches this point.
                                switch (gameName) {
                                    case "LOTTO_6_OF_49":
                                        ticket = createTicketNormal(getArguments());
                                        break;
                                    case "LOTTO_VOLLSYSTEM":
                                        ticket = createTicketVollsystem(getArguments());
                                        break;
                                    default:
                                        throw new IllegalStateException("Cannot create ticket for " + gameName);
                                }

                                // The insert runs off the main thread, with the resolver taken
                                // before the task started.
                                ticket.insert(resolver);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The result carries every original argument back to the caller,
                                // plus "ticket_saved" = true.
                                Intent retIntent = new Intent();
                                retIntent.putExtras(getArguments());
                                retIntent.putExtra("ticket_saved", true);

                                // The activity may have gone away while the insert ran; in that
                                // case no result is set.
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, retIntent);
                                    getActivity().finish();
                                }
                            }
                        }.execute();

                    } else {
                        // Display an error
                        DialogUtils.displayLottoDialog(getActivity(), getString(R.string.name_already_exists));
                    }
                }
            }
        });

        // Runs after the listener is set up and throws IllegalStateException for an unknown game.
        fillBoards(getArguments(), gameName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_ticket_lotto_6_of_49, container, false);

        return view;
    }

    /**
     * Slot 0 takes the special board as a list, and slots 1 to 12 take the numbered board sets at
     * matching indexes. Extra flags that are missing from the arguments default to false.
     */
    private TicketLotto6of49 createTicketNormal(Bundle args) {

        TicketLotto6of49.Builder builder = new TicketLotto6of49.Builder();
        builder.addBoardList((ArrayList<Integer>) args.getSerializable("special_board"), 0);
        builder.addBoardSet(getSet(args, "board1"), 1);
        builder.addBoardSet(getSet(args, "board2"), 2);
        builder.addBoardSet(getSet(args, "board3"), 3);
        builder.addBoardSet(getSet(args, "board4"), 4);
        builder.addBoardSet(getSet(args, "board5"), 5);
        builder.addBoardSet(getSet(args, "board6"), 6);
        builder.addBoardSet(getSet(args, "board7"), 7);
        builder.addBoardSet(getSet(args, "board8"), 8);
        builder.addBoardSet(getSet(args, "board9"), 9);
        builder.addBoardSet(getSet(args, "board10"), 10);
        builder.addBoardSet(getSet(args, "board11"), 11);
        builder.addBoardSet(getSet(args, "board12"), 12);
        builder.setTicketName(name.getText().toString());
        builder.setTerm(args.getString("term"));
        // Set extras
        builder.setExtraFlag("glucksspirale", args.getBoolean("glucksspirale", false));
        builder.setExtraFlag("spiel77", args.getBoolean("spiel77", false));
        builder.setExtraFlag("super6", args.getBoolean("super6", false));

        return builder.build();
    }

    /**
     * Same as createTicketNormal, but with only three boards, each paired with its "boardN_type"
     * string.
     */
    private TicketLotto createTicketVollsystem(Bundle args){

        TicketLottoVollsystem.Builder builder = new TicketLottoVollsystem.Builder();
        builder.addBoardList((ArrayList<Integer>) args.getSerializable("special_board"), 0);
        builder.addBoardSet(getSet(args, "board1"), 1, args.getString("board1_type"));
        builder.addBoardSet(getSet(args, "board2"), 2, args.getString("board2_type"));
        builder.addBoardSet(getSet(args, "board3"), 3, args.getString("board3_type"));
        builder.setTicketName(name.getText().toString());
        builder.setTerm(args.getString("term"));
        // Set extras
        builder.setExtraFlag("glucksspirale", args.getBoolean("glucksspirale", false));
        builder.setExtraFlag("spiel77", args.getBoolean("spiel77", false));
        builder.setExtraFlag("super6", args.getBoolean("super6", false));

        return builder.build();
    }

    /**
     * For "LOTTO_6_OF_49", boards 4 to 12 are filled first and the case then falls through to
     * boards 1 to 3, so 12 boards are shown; "LOTTO_VOLLSYSTEM" shows only boards 1 to 3.
     */
    private void fillBoards(Bundle extras, String gameName) {
        switch (gameName) {
            case "LOTTO_6_OF_49":
                setBoard(extras, R.id.board4, "board4");
                setBoard(extras, R.id.board5, "board5");
                setBoard(extras, R.id.board6, "board6");
                setBoard(extras, R.id.board7, "board7");
                setBoard(extras, R.id.board8, "board8");
                setBoard(extras, R.id.board9, "board9");
                setBoard(extras, R.id.board10, "board10");
                setBoard(extras, R.id.board11, "board11");
                setBoard(extras, R.id.board12, "board12");
                // Falls through: the first three boards are shared by both games
            case "LOTTO_VOLLSYSTEM":
                setBoard(extras, R.id.board1, "board1");
                setBoard(extras, R.id.board2, "board2");
                setBoard(extras, R.id.board3, "board3");
                break;
            default:
                throw new IllegalStateException("Cannot create ticket for " + gameName);
        }
    }

    /**
     * Unchecked cast of the serialized value; a missing key gives null.
     */
    private HashSet<Integer> getSet(Bundle b, String key) {
        return (HashSet<Integer>) b.getSerializable(key);
    }

    /**
     * The key must be present, because isEmpty is called on the set. An empty board gets the
     * orange40 overlay and a board with any number gets orange80.
     */
    private void setBoard(Bundle extras, int board, String boardKey) {
        HashSet<Integer> numbers = getSet(extras, boardKey);
        BoardView view = (BoardView) getView().findViewById(board);
        view.setSelectedNumbersSet(numbers);
        if (numbers.isEmpty()) {
            view.setOverlayColor(getResources().getColor(R.color.orange40));
        } else {
            view.setOverlayColor(getResources().getColor(R.color.orange80));
        }
    }
}
