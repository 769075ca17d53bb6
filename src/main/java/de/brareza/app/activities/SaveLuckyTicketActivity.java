package de.brareza.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.brareza.app.R;
import de.brareza.app.fragments.SaveTicketEuroJackpotFragment;
import de.brareza.app.fragments.SaveTicketGlucksspiraleFragment;
import de.brareza.app.fragments.SaveTicketLotto6of49Fragment;

/**
 * Names and stores the ticket passed in the extras with the save fragment for the game named by
 * the GAME_NAME extra. The fragment sets the result (with "ticket_saved") and finishes.
 */
public class SaveLuckyTicketActivity extends LottoActivity {

    /**
     * Implemented by the save fragments; while a save runs, Back is ignored.
     */
    public interface Saveable {
        boolean isSaving();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("content");
        if (fragment instanceof Saveable && ((Saveable) fragment).isSaving()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        String gameName = getIntent().getExtras().getString("GAME_NAME");

        setTitle(R.string.glucksschein);

        Fragment fragment;

        switch (gameName) {
            case "LOTTO_6_OF_49":
                fragment = new SaveTicketLotto6of49Fragment();
                setSubtitle(R.string.game_name_lotto_6_of_49_upper_case);
                break;
            case "LOTTO_VOLLSYSTEM":
                fragment = new SaveTicketLotto6of49Fragment();
                setSubtitle(R.string.game_name_vollsystem);
                break;
            case "JACKPOT":
                fragment = new SaveTicketEuroJackpotFragment();
                setSubtitle(R.string.game_name_euro_jackpot);
                break;
            case "GLUCKSSPIRALE":
                fragment = new SaveTicketGlucksspiraleFragment();
                setSubtitle(R.string.game_name_glucksspirale);
                break;
            default:
                throw new IllegalStateException("No fragment for game " + gameName);
        }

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
