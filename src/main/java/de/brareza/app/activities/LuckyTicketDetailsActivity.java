/*
 * Shows the details of a lucky ticket for the game named by the GAME_NAME extra, choosing one of
 * three game-specific fragments and a subtitle. The fragment receives the intent extras and is
 * added under the tag "content" on first creation only. Each resume sends a LUCKY_TICKET_DETAIL
 * analytics event, and the up button acts like back.
 */
package de.brareza.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.brareza.app.R;
import de.brareza.app.fragments.LuckyTicketDetailsFragment;
import de.brareza.app.fragments.LuckyTicketEuroJackpotDetailsFragment;
import de.brareza.app.fragments.LuckyTicketGlucksspiraleDetailsFragment;
import de.brareza.app.utilities.GoogleAnalytics;

public class LuckyTicketDetailsActivity extends LottoActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Returns true to mark the up press as handled, so the superclass never sees it.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        setUpActionBar();

        String gameName = getIntent().getExtras().getString("GAME_NAME");

        Fragment fragment;

        // Unlike the chooser, there is no full-system case here, so that name reaches the default
        // and throws.
        switch (gameName) {
            case "LOTTO_6_OF_49":
                fragment = new LuckyTicketDetailsFragment();
                setSubtitle(R.string.game_name_lotto_6_of_49_upper_case);
                break;
            case "JACKPOT":
                fragment = new LuckyTicketEuroJackpotDetailsFragment();
                setSubtitle(R.string.game_name_euro_jackpot);
                break;
            case "GLUCKSSPIRALE":
                fragment = new LuckyTicketGlucksspiraleDetailsFragment();
                setSubtitle(R.string.game_name_glucksspirale);
                break;
            default:
                throw new IllegalStateException("No fragment for game " + gameName);
        }

        // Adds the fragment only on first creation, because the fragment manager restores the
        // earlier one after recreation.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragment.setArguments(getIntent().getExtras());
            fragmentTransaction.add(R.id.content_frame, fragment, "content");
            fragmentTransaction.commit();
        }
        // Clears the title, so only the game subtitle set above shows.
        setTitle("");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen sends the event again.
        GoogleAnalytics.send(getBaseContext(), GoogleAnalytics.Event.LUCKY_TICKET_DETAIL);
    }

    private void setUpActionBar() {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
