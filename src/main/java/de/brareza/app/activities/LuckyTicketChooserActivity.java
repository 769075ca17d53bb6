/*
 * Shows a lucky-ticket chooser screen for the game named by the GAME_NAME extra, choosing a
 * game-specific fragment and subtitle. The fragment gets all intent extras as its arguments and
 * goes into content_frame under the tag "content". The action bar's up button acts like back.
 */
package de.brareza.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.brareza.app.R;
import de.brareza.app.fragments.EuroJackpotLuckyTicketChooserFragment;
import de.brareza.app.fragments.GlucksspiraleLuckyTicketChooserFragment;
import de.brareza.app.fragments.Lotto6of49LuckyTicketChooserFragment;

public class LuckyTicketChooserActivity extends LottoActivity {


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After going back, the item also falls through to the superclass, whose result is
            // returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Bundle extras = getIntent().getExtras();
        assert extras != null;
        String gameName = extras.getString("GAME_NAME");

        setTitle(R.string.glucksschein);

        Fragment fragment;

        // A GAME_NAME outside the four cases throws IllegalStateException; a null name makes the
        // String switch throw NullPointerException.
        switch (gameName) {
            case "LOTTO_6_OF_49":
                fragment = new Lotto6of49LuckyTicketChooserFragment();
                setSubtitle(R.string.game_name_lotto_6_of_49_upper_case);
                break;
            case "JACKPOT":
                fragment = new EuroJackpotLuckyTicketChooserFragment();
                setSubtitle(R.string.game_name_euro_jackpot);
                break;
            // The full-system game reuses the 6-of-49 chooser fragment and differs only in its
            // subtitle.
            case "LOTTO_VOLLSYSTEM":
                fragment = new Lotto6of49LuckyTicketChooserFragment();
                setSubtitle(R.string.game_name_vollsystem);
                break;
            case "GLUCKSSPIRALE":
                fragment = new GlucksspiraleLuckyTicketChooserFragment();
                setSubtitle(R.string.game_name_glucksspirale);
                break;
            default:
                throw new IllegalStateException("No fragment for game " + gameName);
        }

        // On recreation the fragment manager restores the fragment added before, so adding again
        // would stack a second copy; the new instance built above is not used then.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragment.setArguments(getIntent().getExtras());
            fragmentTransaction.add(R.id.content_frame, fragment, "content");
            fragmentTransaction.commit();
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
