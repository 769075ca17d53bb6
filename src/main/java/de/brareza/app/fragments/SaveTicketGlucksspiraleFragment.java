/*
 * Lets the user name and save a GlücksSpirale ticket made of the digits and flags passed in the
 * fragment arguments. The seven digits in "numbersKey" fill seven text views. On done, a query
 * rejects a name already used for a GLUCKSSPIRALE ticket; otherwise the ticket is built with the
 * "spiel77" and "super6" flags and inserted in the background. The activity then finishes with
 * RESULT_OK and the arguments plus "ticket_saved".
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
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.activities.SaveLuckyTicketActivity;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.Utils;

import java.util.ArrayList;

public class SaveTicketGlucksspiraleFragment extends Fragment implements SaveLuckyTicketActivity.Saveable {

    private EditText name;
    private Button   done;
    private boolean  isSaving = false;

    @Override
    public boolean isSaving() {
        return isSaving;
    }


    /**
     * Same save flow as the EuroJackpot screen; only the game key, the ticket builder and the
     * board display differ.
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
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    name.setText("");
                } else {
                    // Names are unique only within the GLUCKSSPIRALE game; the cursor is only
                    // counted, then closed.
                    Cursor c = getActivity().getContentResolver().query(LottoStorage.Tickets.CONTENT_URI,
                                                                        new String[]{"_id"},
                                                                        "name=? AND game=?",
                                                                        new String[]{name.getText()
                                                                                .toString(),
                                                                            "GLUCKSSPIRALE"},
                                                                        null);

                    int cCount = c.getCount();
                    c.close();
                    if (cCount == 0) {
                        done.setClickable(false);
                        Utils.hideSoftKeyboard(getActivity());
                        final ContentResolver resolver = getActivity().getContentResolver();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // isSaving turns true before the build, so the activity sees a
                                // save in progress even if nothing is inserted.
                                isSaving = true;
                                TicketGlucksspirale ticket = createTicket(getArguments());
                                // When the builder yields null, no row is inserted.
                                if (ticket != null) {
                                    ticket.insert(resolver);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                Intent retIntent = new Intent();
                                // The caller gets back its own arguments together with
                                // "ticket_saved" = true.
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
        View view = inflater.inflate(R.layout.fragment_save_ticket_glucksspirale, container, false);
        return view;
    }

    /**
     * All digits go in as one board with index 0. A missing flag counts as false.
     */
    private TicketGlucksspirale createTicket(Bundle b) {
        TicketGlucksspirale.Builder builder = new TicketGlucksspirale.Builder();
        ArrayList<Integer> digitList = b.getIntegerArrayList("numbersKey");
        builder.addBoardList(digitList, 0);
        builder.setExtraFlag("spiel77", b.getBoolean("spiel77", false));
        builder.setExtraFlag("super6", b.getBoolean("super6", false));
        builder.setTicketName(name.getText().toString());
        return builder.build();
    }

    /**
     * Needs "numbersKey" to be present with at least seven entries: a null list throws on the
     * first get, and a shorter list runs out of range.
     */
    private void fillBoards(Bundle b) {
        int[] numberViews = {R.id.ticketTV1,
            R.id.ticketTV2,
            R.id.ticketTV3,
            R.id.ticketTV4,
            R.id.ticketTV5,
            R.id.ticketTV6,
            R.id.ticketTV7};
        ArrayList<Integer> digitList = b.getIntegerArrayList("numbersKey");
        int i = 0;
        for (int digitViewId : numberViews) {
            TextView digitsView = (TextView) getView().findViewById(digitViewId);
            // Position i of the list goes to the i-th text view. For example, [3, 0, 7, 1, 9, 2,
            // 5] makes ticketTV1 show "3" and ticketTV7 show "5".
            digitsView.setText(String.valueOf(digitList.get(i++)));
        }
    }
}
