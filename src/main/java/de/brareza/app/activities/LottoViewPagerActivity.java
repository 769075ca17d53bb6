/*
 * Hosts a swipeable set of lottery boards and holds the user's picked numbers per board, with
 * subclasses supplying the board count, keys, adapter, validity check and board actions.
 * initWithoutFragment drives setup: it looks up views, fills selectedNumbersMap from the intent
 * extras, attaches the adapter, opens the start page and wires the buttons. A page listener stops
 * the user leaving a board that isOk rejects: it shows a blocking overlay and snaps back to
 * currentPagerItem. The warningVisible flag is shared by the overlay, its three buttons and the
 * page listener, and it stays set until a dialog button clears it.
 */
package de.brareza.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.views.ViewPagerIndicator;

import java.util.HashMap;
import java.util.HashSet;

public abstract class LottoViewPagerActivity extends LottoActivity {

    /**
     * Bundle key under which the map from page index to fragment tag is saved and restored.
     */
    public static final String SAVED_VIEW_PAGER_FRAGMENT_TAGS_KEY = "saved_view_pager_fragment_tags";
    /**
     * Index of the page the user is on, which the pager snaps back to while a warning blocks a
     * move; it is updated only after a page change is accepted.
     */
    protected int currentPagerItem = 0;
    protected TextView maxNumber;
    protected TextView gameName;
    protected TextView selectedNumbersLabel;
    protected Button randomButton;
    protected Button deleteButton;
    protected TextView xOfY;
    /**
     * While true, the page listener refuses every page change; hideDialogInfo is the only place
     * that clears it.
     */
    protected boolean warningVisible = false;
    protected int colorDarkGreen;
    protected int colorGray32;
    protected int colorClaret;
    protected ViewPager pager;
    protected ViewPagerIndicator viewPagerIndicator;
    protected LinearLayout selectedItemsContainer;
    protected TextView currentSelected;
    /**
     * Maps a pager position to the tag of its fragment, so findCurrentFragment can get the
     * fragment for the current page from the fragment manager.
     */
    protected HashMap<Integer, String> viewPagerFragments;
    /**
     * Dismisses the warning and leaves the board as it is, so the user can keep editing.
     */
    protected View.OnClickListener btnContinueEditingListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideDialogInfo();
        }
    };
    /**
     * Fills the board with random numbers before dismissing, so the board can then pass isOk.
     */
    protected View.OnClickListener btnInsertRandomNumbersListener = new View.OnClickListener() {
        public void onClick(View v) {
            insertRandomNumbers();
            hideDialogInfo();
        }
    };
    /**
     * Clears the board before dismissing the warning.
     */
    protected View.OnClickListener btnDeleteNumbersListener = new View.OnClickListener() {
        public void onClick(View v) {
            clearBoard();
            hideDialogInfo();
        }
    };

    /**
     * Holds each board's selected numbers under the key getKey gives for its index; initViewPager
     * fills it from the intent extras.
     */
    protected HashMap<String, HashSet<Integer>> selectedNumbersMap = new HashMap<>();

    public void showWarningMessage() {
        // Set first, so that page events fired while the overlay is shown snap back rather than
        // switch page.
        warningVisible = true;
        View lottoScheinOverlay = findViewById(R.id.lotto_schein_overlay);
        lottoScheinOverlay.setVisibility(View.VISIBLE);
        // Make the overlay take all available space in the parent, i.e. the entire screen.
        // Remove any click listener and stop event propagation when the dialog is clicked.
        // This will prevent onTouch events to propagate to underlying views.
        lottoScheinOverlay.setOnClickListener(null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        lottoScheinOverlay.setLayoutParams(params);
    }

    protected abstract void saveCurrentFragmentState();

    protected abstract void clearBoard();

    protected abstract void initSelectedNumber();

    protected abstract void prePopulateViewPagerIndicator(Bundle bundle);

    protected abstract int getBoardCount();

    protected abstract void setGameTitle();

    protected abstract void insertRandomNumbers();

    protected abstract FragmentPagerAdapter buildAdapter();

    protected abstract boolean isOk();

    protected abstract void findUiElements();

    protected abstract String getKey(int position);


    /**
     * Resolves the current page's fragment through the tag recorded for currentPagerItem.
     */
    protected Fragment findCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(viewPagerFragments.get(currentPagerItem));
    }

    protected void initActionBar(Bundle bundle) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The subtitle is set only when the bundle carries a "Jackpot" string; otherwise the
        // subtitle is left unchanged.
        String playDateTitle = bundle.getString("Jackpot");
        if (playDateTitle != null) {
            setSubtitle(playDateTitle);
        }

    }

    protected void initViewPager() {
        // Requires intent extras, because getExtras is dereferenced for every board. A key with no
        // entry stores null for that board.
        for (int i = 0; i < getBoardCount(); i++) {
            selectedNumbersMap.put(getKey(i), (HashSet<Integer>) getIntent().getExtras().getSerializable(getKey(i)));
        }
        pager.setAdapter(buildAdapter());

        // Bundle.getInt returns 0 when the key is missing, so the first board is the default.
        currentPagerItem = getIntent().getExtras().getInt("STARTING_TICKET_PAGE");
        pager.setCurrentItem(currentPagerItem);
        setActionBarTitle(currentPagerItem);
        viewPagerIndicator.activateItem(currentPagerItem);

        // Called after the start page is active, so a subclass can mark other indicator items from
        // the same extras.
        prePopulateViewPagerIndicator(getIntent().getExtras());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                initSelectedNumber();
                // Only a real drag (non-zero offset) of an invalid board triggers the warning; the
                // pager is sent back to the page being left.
                if (v != 0 && !warningVisible && !isOk()) {
                    showWarningMessage();
                    pager.setCurrentItem(currentPagerItem);
                }
            }

            @Override
            public void onPageSelected(int nextItem) {
                // The title is updated before the check, and a blocked move then resets the pager
                // to currentPagerItem.
                setActionBarTitle(nextItem);
                if (warningVisible) {
                    pager.setCurrentItem(currentPagerItem);
                } else {
                    viewPagerIndicator.activateItem(nextItem);
                    // This must run before currentPagerItem changes, so the state saved belongs to
                    // the page being left and not the new one.
                    saveCurrentFragmentState();
                    currentPagerItem = nextItem;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * The order matters: views must be found before initViewPager and the wire-up methods use
     * them, and viewPagerFragments is created fresh here, which replaces any map restored in
     * onCreate.
     */
    protected void initWithoutFragment() {
        findUiElements();

        setGameTitle();

        viewPagerFragments = new HashMap<>();

        initViewPager();
        wireUpRandomButton();
        wireUpDeleteButton();
        wireUpWarningDialog();
        colorDarkGreen = this.getResources().getColor(R.color.dark_green);
        colorGray32 = this.getResources().getColor(R.color.gray32);
        colorClaret = this.getResources().getColor(R.color.claret);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            viewPagerFragments = (HashMap<Integer, String>) savedInstanceState.getSerializable(SAVED_VIEW_PAGER_FRAGMENT_TAGS_KEY);
        }
    }

    private void setActionBarTitle(int currentPagerItem) {
        // Formats game_board_title with the one-based page and the total, for example index 2 of 5
        // boards gives the arguments 3 and 5.
        setTitle(String.format(getResources().getString(R.string.game_board_title), currentPagerItem + 1, getBoardCount()));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(SAVED_VIEW_PAGER_FRAGMENT_TAGS_KEY, viewPagerFragments);
    }

    protected void wireUpDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBoard();
            }
        });
    }

    protected void wireUpRandomButton() {
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertRandomNumbers();
            }
        });
    }

    protected void wireUpWarningDialog() {
        findViewById(R.id.btn_continue_editing).setOnClickListener(btnContinueEditingListener);

        findViewById(R.id.btn_insert_random_numbers).setOnClickListener(btnInsertRandomNumbersListener);

        findViewById(R.id.btn_delete_numbers).setOnClickListener(btnDeleteNumbersListener);
    }

    /**
     * Clearing the flag lets the page listener allow page changes again.
     */
    private void hideDialogInfo() {
        warningVisible = false;
        View lottoScheinOverlay = findViewById(R.id.lotto_schein_overlay);
        lottoScheinOverlay.setVisibility(View.GONE);
    }
}
