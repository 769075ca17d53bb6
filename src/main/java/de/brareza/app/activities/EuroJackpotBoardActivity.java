/*
 * Screen that edits eight EuroJackpot boards in a view pager, where each board is a fragment with
 * a set of selected numbers and a set of selected stars. Starting selections arrive as serialized
 * HashSets in the intent extras under "boardN_0" keys for numbers and "boardN_1" keys for stars.
 * While the user edits, updateSelectedNumbersAndStars recolours the headers and marks complete
 * boards on the pager indicator. On back or up, the board is validated; if it passes, the current
 * board is saved into the maps and all sixteen sets are returned in the result intent.
 */
package de.brareza.app.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.fragments.viewpager.EuroJackPotBoardFragment;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.Utils;
import de.brareza.app.views.EuroJackPotBoardAdapter;
import de.brareza.app.views.JPBoardView;
import de.brareza.app.views.ViewPagerIndicator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class EuroJackpotBoardActivity extends LottoViewPagerActivity {
    private static final String TAG = EuroJackpotBoardActivity.class.getSimpleName();

    /**
     * getKey and getKeyStars map only indices 0 to 7, so raising this count also requires
     * extending both switches.
     */
    public static final int EJP_BOARD_COUNT = 8;
    /**
     * Keyed by getKeyStars strings; an entry is null when the intent carried no star set for that
     * board.
     */
    protected HashMap<String, HashSet<Integer>> selectedStarsMap = new HashMap<>();

    @Override
    public void onBackPressed() {
        // Back goes through goBack's validation, so an incomplete board can't be left silently.
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow follows the same validation path as the back button.
            case android.R.id.home:
                goBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation toggle is offered only on phones.
        if (!Utils.isTablet(this)) {
            initRotateScreenItem();
        }
        GoogleAnalytics.send(this, GoogleAnalytics.Event.EUROJACKPOT);

    }

    /**
     * Header colours turn dark green only at exactly 5 numbers or exactly 2 stars and stay gray
     * otherwise, and the counts are shown as text; e.g. 6 numbers with 2 stars gives green stars,
     * gray numbers and an unmarked page.
     */
    public void updateSelectedNumbersAndStars(int selectedNumbers, int selectedStars) {
        switch (selectedStars) {
            case 2:
                setHeaderForStars(getResources().getColor(R.color.dark_green), selectedStars);
                break;

            default:
                setHeaderForStars(getResources().getColor(R.color.gray32), selectedStars);
                break;
        }
        switch (selectedNumbers) {
            case 5:
                setHeaderForNumbers(getResources().getColor(R.color.dark_green), selectedNumbers);
                break;

            default:
                setHeaderForNumbers(getResources().getColor(R.color.gray32), selectedNumbers);
                break;
        }

        // The indicator marks the current page only when both counts are exact, while isOk also
        // accepts larger counts.
        if (selectedNumbers == 5 && selectedStars == 2) {
            viewPagerIndicator.markItem(currentPagerItem);
        } else {
            viewPagerIndicator.unMarkItem(currentPagerItem);
        }
    }

    @Override
    protected FragmentPagerAdapter buildAdapter() {
        // The extras are passed so each fragment can read its starting sets; the listener records
        // each fragment's tag by position.
        return new EuroJackPotBoardAdapter(getSupportFragmentManager(), getBoardCount(), getIntent()
                .getExtras(), buildInstantiateListener());
    }

    @Override
    protected void clearBoard() {

        // Null when the current page's fragment isn't available, in which case nothing is cleared.
        EuroJackPotBoardFragment fragment = (EuroJackPotBoardFragment) findCurrentFragment();

        if (fragment != null) {
            fragment.clearBoard();
        }

    }

    @Override
    protected void findUiElements() {
        // The layout chosen in onCreate must contain these ids, or the matching fields are null.
        pager = (ViewPager) findViewById(R.id.pager);
        randomButton = (Button) findViewById(R.id.ejp_random_button);
        deleteButton = (Button) findViewById(R.id.ejp_deselect_all);
        currentSelected = (TextView) findViewById(R.id.current_selected);
        xOfY = (TextView) findViewById(R.id.x_of_y);
        maxNumber = (TextView) findViewById(R.id.max_number);
        selectedNumbersLabel = (TextView) findViewById(R.id.selected_numbers_label);
        gameName = (TextView) findViewById(R.id.title);
        selectedItemsContainer = (LinearLayout) findViewById(R.id.selected_items);
        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);
    }

    @Override
    protected int getBoardCount() {
        return EJP_BOARD_COUNT;
    }

    /**
     * Maps index i from 0 to 7 to "board(i+1)_0", e.g. 3 gives "board4_0"; any other index falls
     * back to board 1's key.
     */
    @Override
    protected String getKey(int index) {
        String result;
        switch (index) {
            case 0:
                result = "board1_0";
                break;
            case 1:
                result = "board2_0";
                break;
            case 2:
                result = "board3_0";
                break;
            case 3:
                result = "board4_0";
                break;
            case 4:
                result = "board5_0";
                break;
            case 5:
                result = "board6_0";
                break;
            case 6:
                result = "board7_0";
                break;
            case 7:
                result = "board8_0";
                break;
            default:
                result = "board1_0";
                break;
        }
        return result;
    }

    /**
     * Same mapping as getKey but with the "_1" suffix used for star sets, e.g. 7 gives "board8_1".
     */
    protected String getKeyStars(int index) {
        String result;
        switch (index) {
            case 0:
                result = "board1_1";
                break;
            case 1:
                result = "board2_1";
                break;
            case 2:
                result = "board3_1";
                break;
            case 3:
                result = "board4_1";
                break;
            case 4:
                result = "board5_1";
                break;
            case 5:
                result = "board6_1";
                break;
            case 6:
                result = "board7_1";
                break;
            case 7:
                result = "board8_1";
                break;
            default:
                result = "board1_1";
                break;
        }
        return result;
    }

    @Override
    protected void initSelectedNumber() {

        // Casts the current fragment without a null check, so a current fragment must already
        // exist.
        updateSelectedNumbersAndStars(
                ((EuroJackPotBoardFragment) findCurrentFragment()).getSelectedNumbersSet().size(),
                ((EuroJackPotBoardFragment) findCurrentFragment()).getSelectedStarsSet().size());

    }

    @Override
    protected void initViewPager() {
        // Expects non-null extras that hold HashSet values or nothing under each star key; a
        // missing key stores null.
        for (int i = 0; i < getBoardCount(); i++) {
            selectedStarsMap.put(getKeyStars(i),
                    (HashSet<Integer>) getIntent().getExtras().getSerializable(getKeyStars(i)));
        }
        // The star sets are in place before the base class sets up the pager.
        super.initViewPager();
    }

    @Override
    protected void insertRandomNumbers() {
        EuroJackPotBoardFragment fragment = (EuroJackPotBoardFragment) findCurrentFragment();

        if (fragment != null) {
            fragment.insertRandomNumbers();
        }
    }

    @Override
    protected boolean isOk() {
        EuroJackPotBoardFragment boardFragment = (EuroJackPotBoardFragment) findCurrentFragment();
        int size = boardFragment.getSelectedNumbersSet().size();
        int starsSize = boardFragment.getSelectedStarsSet().size();

        // Accepts an empty board or one with at least 5 numbers and 2 stars; e.g. 0 and 0 passes,
        // 5 and 2 passes, 0 and 1 fails, 3 and 2 fails.
        return (size <= 0 && starsSize <= 0) || (starsSize >= 2 && size >= 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get their own layout, which must still provide the ids used in findUiElements.
        if (Utils.isTablet(this)) {
            setContentView(R.layout.ejp_form_ticket_detail_tablets);
        } else {
            setContentView(R.layout.ejp_form_ticket_detail);
        }
        // Both maps are reset before initWithoutFragment runs.
        selectedNumbersMap = new HashMap<>();
        selectedStarsMap = new HashMap<>();

        initWithoutFragment();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Requires non-null extras; the "Jackpot" subtitle is optional and skipped when absent.
        String subtitle = getIntent().getExtras().getString("Jackpot");
        if (subtitle != null) {
            setSubtitle(subtitle);
        }

        // Needs pager to be non-null, so it runs after initialisation.
        setViewPagerHeight();
    }

    @Override
    protected void prePopulateViewPagerIndicator(Bundle extras) {
        // Marks a board only when its number set is present and not empty; star sets are not
        // checked.
        for (int i = 0; i < EuroJackpotBoardActivity.EJP_BOARD_COUNT; i++) {
            Set<Integer> set = (Set<Integer>) extras.getSerializable(getKey(i));
            if (set != null) {
                if (!set.isEmpty()) {
                    viewPagerIndicator.markItem(i);
                }
            }
        }
    }

    @Override
    protected void saveCurrentFragmentState() {
        // Looks up the fragment by the tag the instantiate listener stored for the current page;
        // if there is no such fragment, the maps stay unchanged.
        EuroJackPotBoardFragment fragment = (EuroJackPotBoardFragment) ((EuroJackPotBoardFragment) getSupportFragmentManager()
                .findFragmentByTag(viewPagerFragments.get(currentPagerItem)));

        if (fragment != null) {
            // Stores the fragment's own set objects, not copies made here.
            selectedNumbersMap.put(getKey(currentPagerItem), fragment.getSelectedNumbersSet());
            selectedStarsMap.put(getKeyStars(currentPagerItem), fragment.getSelectedStarsSet());
        }
    }

    @Override
    protected void setGameTitle() {
        if (gameName != null) {
            gameName.setText(getResources().getString(R.string.game_name_euro_jackpot));
        }
    }

    /**
     * Records each instantiated fragment's tag by position, which saveCurrentFragmentState uses to
     * find the fragment.
     */
    private EuroJackPotBoardAdapter.InstantiateListener buildInstantiateListener() {
        return new EuroJackPotBoardAdapter.InstantiateListener() {
            @Override
            public void instantiationTag(int i, String tag) {
                viewPagerFragments.put(i, tag);
            }
        };
    }

    private void goBack() {
        // An invalid board shows a warning and keeps the screen open.
        if (!isOk()) {
            showWarningMessage();
        } else {
            saveCurrentFragmentState();
            Intent retIntent = new Intent();
            // Puts both keys for all eight boards into the result, including null entries for
            // boards that have no saved set.
            for (int i = 0; i < EJP_BOARD_COUNT; i++) {
                retIntent.putExtra(getKey(i), selectedNumbersMap.get(getKey(i)));
                retIntent.putExtra(getKeyStars(i), selectedStarsMap.get(getKeyStars(i)));
            }
            setResult(RESULT_OK, retIntent);
            finish();
        }
    }

    private void initRotateScreenItem() {
        ImageView v = new ImageView(this);
        // The icon shows the orientation to switch to, and a click locks the other fixed
        // orientation; any other orientation value leaves the view without an image or listener,
        // but it is still set as the menu item.
        switch(getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                v.setImageResource(R.drawable.icon_landscape_portrait1);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                v.setImageResource(R.drawable.icon_landscape_portrait2);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
                break;
        }
        setRightMenuItemView(v);
    }

    private void setHeaderForNumbers(Integer color, Integer sizeNum) {
        // A null colour or count skips that part of the update.
        if (color != null) {
            ((TextView) findViewById(R.id.ejp_board_current_selected)).setTextColor(color.intValue());
            ((TextView) findViewById(R.id.ejp_header_numbers)).setTextColor(color.intValue());
            ((TextView) findViewById(R.id.ejp_header_numbers_ausgewahlt)).setTextColor(color.intValue());
        }
        if (sizeNum != null) {
            ((TextView) findViewById(R.id.ejp_board_current_selected)).setText(String.valueOf(sizeNum));
        }
    }

    private void setHeaderForStars(Integer color, Integer sizeStars) {
        if (color != null) {
            ((TextView) findViewById(R.id.ejp_board_stars_selected)).setTextColor(color.intValue());
            ((TextView) findViewById(R.id.ejp_header_stars)).setTextColor(color.intValue());
            ((TextView) findViewById(R.id.ejp_header_stars_ausgewahlt)).setTextColor(color.intValue());
        }
        if (sizeStars != null) {
            ((TextView) findViewById(R.id.ejp_board_stars_selected)).setText(String.valueOf(sizeStars));
        }
    }

    private void setViewPagerHeight() {

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels;

        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // The height is derived from the screen width in pixels by
        // JPBoardView.calculateHeightPortraitNoStrip.
        layoutParams.height = JPBoardView.calculateHeightPortraitNoStrip(width);
        pager.setLayoutParams(layoutParams);
    }

}
