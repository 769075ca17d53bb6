/*
 * Lets the user fill in lotto boards in one of three modes, chosen by the GAME_MODE extra of the
 * launching intent. In mode 1 it shows a pager of twelve boards. The adapter reports each page's
 * fragment tag into viewPagerFragments. On leaving, the current page's numbers are written into
 * selectedNumbersMap and returned as the result. Modes 2 and 3 instead host one
 * LottoSystemBoardFragment, which decides whether the user may leave and builds the result intent.
 * A one-time overlay tip explains the controls, and a flag in the "pref" preferences stops it from
 * coming back once dismissed.
 */
package de.brareza.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.fragments.LottoSystemBoardFragment;
import de.brareza.app.fragments.viewpager.Lotto6of49BoardFragment;
import de.brareza.app.utilities.Utils;
import de.brareza.app.views.Lotto6Of49BoardAdapter;
import de.brareza.app.views.ViewPagerIndicator;

import java.util.Set;

/**
 * Extends the LottoViewPagerActivity; every board page is a Lotto6of49BoardFragment.
 */
public class Lotto6of49BoardActivity extends LottoViewPagerActivity {
    /**
     * Extra key under which noFragmentBack returns selectedNumbersMap to the caller.
     */
    public static final String LOTTO_6_OF_49_SELECTED_NUMBERS_MAP = "lotto_6of49_selected_numbers_map";
    /**
     * GAME_MODE values read by onCreate and setGameTitle; any other value makes onCreate throw and
     * leaves the title empty.
     */
    public static final int LOTTO_6_OF_69 = 1;
    public static final int LOTTO_VOLLSYSTEM = 2;
    public static final int LOTTO_TEILSYSTEM = 3;

    public static final int TIP_DELAY_MILLIS = 2000;
    /**
     * Number of pager pages, and also the count that getKey maps and prePopulateViewPagerIndicator
     * scans.
     */
    public static final int LOTTO_6OF49_BOARD_COUNT = 12;

    /**
     * The tip overlay currently built, kept so showTip can avoid opening a second one while it is
     * visible.
     */
    private Dialog dialog;
    /**
     * Only set in the two system modes; it stays null in mode 1, and goBack uses that to choose
     * how to leave.
     */
    LottoSystemBoardFragment fragment;

    /**
     * Stores the flag that showTip reads, so the tip is not shown again; commit writes it
     * synchronously.
     */
    private static void saveToPreferences(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("BOARD_DETAIL_TIP_SHOWN", true);
        editor.commit();
    }

    /**
     * Routes the hardware back key through the same validation as the Up button.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                goBack();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Opens the tip only when it has never been dismissed and no tip dialog is on screen, so
     * repeated calls while it shows do nothing.
     */
    public void showTip() {
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        boolean tip_shown = preferences.getBoolean("BOARD_DETAIL_TIP_SHOWN", false);
        if (!tip_shown && (dialog == null || !dialog.isShowing())) {
            final Activity ctx = this;
            showDetailViewTipp(ctx);
        }
    }

    /**
     * Colours the counter by count: exactly 6 is dark green and marks the current page in the
     * indicator, more than 6 is claret and also marks it, and fewer is gray and unmarks it. For
     * example, 7 gives claret with the page still marked, while 5 clears the mark.
     */
    public void updateNumberOfSelected(int selected) {
        if (selected == 6) {
            currentSelected.setTextColor(colorDarkGreen);
            xOfY.setTextColor(colorDarkGreen);
            ((TextView) findViewById(R.id.max_number)).setTextColor(colorDarkGreen);
            ((TextView) findViewById(R.id.selected_numbers_label)).setTextColor(colorDarkGreen);
            viewPagerIndicator.markItem(currentPagerItem);
        } else if (selected > 6) {
            currentSelected.setTextColor(colorClaret);
            xOfY.setTextColor(colorClaret);
            ((TextView) findViewById(R.id.max_number)).setTextColor(colorClaret);
            ((TextView) findViewById(R.id.selected_numbers_label)).setTextColor(colorClaret);
            viewPagerIndicator.markItem(currentPagerItem);
        } else {
            currentSelected.setTextColor(colorGray32);
            xOfY.setTextColor(colorGray32);
            ((TextView) findViewById(R.id.max_number)).setTextColor(colorGray32);
            ((TextView) findViewById(R.id.selected_numbers_label)).setTextColor(colorGray32);
            viewPagerIndicator.unMarkItem(currentPagerItem);
        }
        ((TextView) findViewById(R.id.current_selected)).setText(String.valueOf(selected));
    }

    @Override
    protected FragmentPagerAdapter buildAdapter() {
        // Hands the adapter the intent extras and a listener that records each instantiated page's
        // fragment tag in viewPagerFragments, which saveCurrentFragmentState later reads.
        return new Lotto6Of49BoardAdapter(
                getSupportFragmentManager(),
                getBoardCount(),
                getIntent().getExtras(),
                buildInstantiateListener()
        );
    }

    @Override
    protected void clearBoard() {
        // Acts only on the page now shown, and does nothing when no fragment has been found for
        // it.
        Lotto6of49BoardFragment fragment = (Lotto6of49BoardFragment) findCurrentFragment();
        if (fragment != null) {
            fragment.clearBoard();
        }
    }

    @Override
    protected void findUiElements() {
        // Binds the inherited view fields that updateNumberOfSelected, setGameTitle and
        // prePopulateViewPagerIndicator use.
        pager = (ViewPager) findViewById(R.id.pager);
        randomButton = (Button) findViewById(R.id.lotto_random_button);
        deleteButton = (Button) findViewById(R.id.lotto_deselect_all);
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
        return LOTTO_6OF49_BOARD_COUNT;
    }

    /**
     * used to get an id that's used to store the number selected at 1 board
     */
    @Override
    protected String getKey(int i) {
        // Maps page index 0..11 to "board1".."board12". Any other index, including a negative one,
        // falls back to "board1", so for example index 12 would read or overwrite the first
        // board's entry.
        String result;
        switch (i) {
            case 0:
                result = "board1";
                break;
            case 1:
                result = "board2";
                break;
            case 2:
                result = "board3";
                break;
            case 3:
                result = "board4";
                break;
            case 4:
                result = "board5";
                break;
            case 5:
                result = "board6";
                break;
            case 6:
                result = "board7";
                break;
            case 7:
                result = "board8";
                break;
            case 8:
                result = "board9";
                break;
            case 9:
                result = "board10";
                break;
            case 10:
                result = "board11";
                break;
            case 11:
                result = "board12";
                break;
            default:
                result = "board1";
                break;
        }
        return result;
    }

    @Override
    protected void initSelectedNumber() {
        // Casts and dereferences the current fragment directly, so a page must already be
        // instantiated when this runs.
        updateNumberOfSelected(((Lotto6of49BoardFragment) findCurrentFragment()).getSelectedNumbersSet().size());
    }

    @Override
    protected void insertRandomNumbers() {
        Lotto6of49BoardFragment fragment = (Lotto6of49BoardFragment) findCurrentFragment();
        if (fragment != null) {
            fragment.insertRandomNumbers();
        }
    }

    @Override
    protected boolean isOk() {
        // Only the current page is checked: 0 or exactly 6 numbers pass, while for example 3 or 7
        // keep noFragmentBack from leaving.
        int selectedNumbers = ((Lotto6of49BoardFragment) findCurrentFragment()).getSelectedNumbersSet().size();
        return selectedNumbers == 6 || selectedNumbers == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras must be non-null here; a missing GAME_MODE reads as 0 and reaches the default
        // branch below.
        int gameMode = getIntent().getExtras().getInt("GAME_MODE");


        switch (gameMode) {
            case LOTTO_6_OF_69:
                setContentView(R.layout.lotto_form_ticket_detail);
                // Mode 1 returns early, so the system-fragment setup below is skipped and fragment
                // stays null.
                initWithoutFragment();
                initActionBar(getIntent().getExtras());
                return;
            case LOTTO_VOLLSYSTEM:
                setContentView(R.layout.activity_container);
                fragment = new LottoSystemBoardFragment(R.string.game_name_vollsystem);
                break;
            case LOTTO_TEILSYSTEM:
                setContentView(R.layout.activity_container);
                fragment = new LottoSystemBoardFragment(R.string.game_name_teilsystem);
                break;
            default:
                throw new IllegalStateException("GAME_MODE should not be empty ");

        }

        // Runs for both system modes after the chosen layout provides content_frame, which the
        // transaction needs.
        initActionBar(getIntent().getExtras());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The system fragment receives the same extras the activity was started with.
        fragment.setArguments(getIntent().getExtras());
        transaction.add(R.id.content_frame, fragment, "content");
        transaction.commit();
    }

    @Override
    protected void prePopulateViewPagerIndicator(Bundle extras) {
        // Marks each board whose saved set in the extras is non-empty, looking it up by the same
        // key getKey gives that index.
        for (int i = 0; i < LOTTO_6OF49_BOARD_COUNT; i++) {
            Set<Integer> set = (Set<Integer>) extras.getSerializable(getKey(i));
            if (set != null && !set.isEmpty()) {
                viewPagerIndicator.markItem(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void saveCurrentFragmentState() {
        // Does nothing unless the map already has entries and at least one page tag has been
        // recorded, so an empty map is never filled here.
        if (selectedNumbersMap != null && !selectedNumbersMap.isEmpty() && viewPagerFragments != null && !viewPagerFragments.isEmpty()) {
            String tag = viewPagerFragments.get(currentPagerItem);
            String key = getKey(currentPagerItem);
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(key)) {
                // Finds the page through the tag the adapter reported, since the pager creates the
                // fragment and its tag.
                Lotto6of49BoardFragment currentFragment = (Lotto6of49BoardFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (currentFragment != null) {
                    // Replaces this board's entry with the fragment's current selection.
                    selectedNumbersMap.put(key, currentFragment.getSelectedNumbersSet());
                }
            }

        }
    }

    @Override
    protected void setGameTitle() {
        // Picks the title from the same GAME_MODE extra as onCreate; an unknown mode clears the
        // title instead of throwing.
        int gameMode = getIntent().getExtras().getInt("GAME_MODE");

        switch (gameMode) {
            case LOTTO_6_OF_69:
                gameName.setText(getResources().getString(R.string.game_name_lotto_6_of_49));
                break;
            case LOTTO_VOLLSYSTEM:
                gameName.setText(getResources().getString(R.string.game_name_vollsystem));
                break;
            case LOTTO_TEILSYSTEM:
                gameName.setText(getResources().getString(R.string.game_name_teilsystem));
                break;
            default:
                gameName.setText(null);
                break;
        }
    }

    /**
     * Builds a top-aligned overlay whose header copies the real one, with orange backgrounds,
     * white text and a counter of "0". It places that header just below the action bar and game
     * title, so it lines up with the screen behind it.
     */
    protected void showDetailViewTipp(Activity ctx) {
        dialog = new Dialog(ctx, R.style.ShamrockDialog) {
            /**
             * any touch dismisses the tip and marks it as shown
             */
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The base dispatch is not called, so no touch reaches the overlay's own views;
                // the first touch only dismisses it and stores the flag.
                dialog.dismiss();
                saveToPreferences(ctx);
                return false;
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(wmlp);
        // Set the semi-transparent background
        dialog.getWindow().setBackgroundDrawable(ctx.getResources().getDrawable(R.color.transparent_80percent_black));
        dialog.setContentView(R.layout.ticket_detail_overlay);
        LinearLayout overlayHeader = (LinearLayout) dialog.findViewById(R.id.header_overlay);
        // When the overlay layout has no header, the positioning below is skipped and only the
        // texts are filled.
        if (overlayHeader != null) {
            final Button randomBtn = (Button) overlayHeader.findViewById(R.id.lotto_random_button);
            final Button clearBtn = (Button) overlayHeader.findViewById(R.id.lotto_deselect_all);
            final ViewGroup vg = (ViewGroup) overlayHeader.findViewById(R.id.selected_items);
            randomBtn.setBackgroundResource(R.color.orange);
            clearBtn.setBackgroundResource(R.color.orange);
            vg.setBackgroundResource(R.color.orange);
            final TextView selected = (TextView) overlayHeader.findViewById(R.id.current_selected);
            final TextView von = (TextView) overlayHeader.findViewById(R.id.x_of_y);
            final TextView maxNumbers = (TextView) overlayHeader.findViewById(R.id.max_number);
            final TextView selectedDesc = (TextView) overlayHeader.findViewById(R.id.selected_numbers_label);
            selected.setTextColor(Color.WHITE);
            von.setTextColor(Color.WHITE);
            maxNumbers.setTextColor(Color.WHITE);
            selectedDesc.setTextColor(Color.WHITE);
            selected.setText("0");
            // Top margin: the action bar height, or if there is no action bar, the theme's
            // actionBarSize in pixels. To that it adds the title height and 2 dp. For example, a
            // 168 px bar and a 120 px title give 288 px plus the padding. getHeight is 0 for views
            // not yet laid out.
            int totalTopMargin = 0;
            if (getActionBar() != null) {
                totalTopMargin = getActionBar().getHeight();
            } else {
                TypedValue tv = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                    totalTopMargin = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            View title = ctx.findViewById(R.id.title);
            if (title != null) {
                totalTopMargin += title.getHeight();
            }
            int paddingInDp = 2;
            totalTopMargin +=  Utils.dp2px(this, paddingInDp);
            ViewGroup.LayoutParams params = overlayHeader.getLayoutParams();
            // Copies the width and height of the existing params into RelativeLayout params so
            // margins can be set on them.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(params);
            p.topMargin = totalTopMargin;
            int dimensionPixelSize = ctx.getResources().getDimensionPixelSize(R.dimen.ticket_form_detail_margin);
            p.rightMargin = dimensionPixelSize;
            p.leftMargin = dimensionPixelSize;
            overlayHeader.setLayoutParams(p);
            overlayHeader.setGravity(Gravity.CENTER_HORIZONTAL);
            if (Utils.isTablet(this)) {
                View header = overlayHeader.findViewById(R.id.header_layout_parent);
                View arrows = dialog.findViewById(R.id.arrows_container);
            }
        }
        // The texts come from HTML string resources, rendered as spannable text.
        TextView msg = (TextView) dialog.findViewById(R.id.ticket_overlay_msg);
        msg.setText(Html.fromHtml(ctx.getString(R.string.random_clear_buttons_description)), TextView.BufferType.SPANNABLE);
        TextView statusMsg = (TextView) dialog.findViewById(R.id.status_desc);
        statusMsg.setText(Html.fromHtml(ctx.getString(R.string.status_overlay_desc)), TextView.BufferType.SPANNABLE);
        TextView swypeDesc = (TextView) dialog.findViewById(R.id.swype_desc);
        swypeDesc.setText(Html.fromHtml(ctx.getString(R.string.swype_overlay_desc)), TextView.BufferType.SPANNABLE);
        TextView backDesc = (TextView) dialog.findViewById(R.id.back_overlay_desc);
        backDesc.setText(Html.fromHtml(ctx.getString(R.string.back_overlay_desc)), TextView.BufferType.SPANNABLE);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back closes the tip and stores the flag like a touch does; returning true for
                // every key means all keys are consumed while the overlay shows.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    saveToPreferences(ctx);
                }
                return true;
            }
        });
        dialog.show();
    }


    /**
     * In system modes the fragment decides validity. If it is valid, its return intent is sent
     * back with the BOARD_ID taken from the launching intent, so the caller knows which board
     * changed.
     */
    private void fragmentBack() {
        if (!fragment.isFilledProperly()) {
            fragment.showWarningMessage();
        } else {
            Intent retIntent = fragment.getReturnIntent();
            retIntent.putExtra("BOARD_ID", getIntent().getExtras().getInt("BOARD_ID"));
            setResult(Activity.RESULT_OK, retIntent);
            finish();
        }
    }

    /**
     * Ignores back while a warning is visible. Otherwise it takes the single-fragment path in
     * system modes and the pager path in mode 1.
     */
    private void goBack() {
        if (!warningVisible) {
            if (fragment == null)
                noFragmentBack();
            else
                fragmentBack();
        }
    }

    /**
     * Saves the current page into selectedNumbersMap before returning it, since that page's latest
     * edits may not be in the map yet.
     */
    private void noFragmentBack() {
        if (!isOk()) {
            showWarningMessage();
        } else {
            saveCurrentFragmentState();
            Intent retIntent = new Intent();
            retIntent.putExtra(
                    LOTTO_6_OF_49_SELECTED_NUMBERS_MAP,
                    selectedNumbersMap
            );
            setResult(RESULT_OK, retIntent);
            finish();
        }
    }

    /**
     * Records position-to-tag pairs so saveCurrentFragmentState can find a page's fragment by tag.
     */
    private Lotto6Of49BoardAdapter.InstantiateListener buildInstantiateListener() {
        return new Lotto6Of49BoardAdapter.InstantiateListener() {
            @Override
            public void instantiationTag(int position, String tag) {
                viewPagerFragments.put(position, tag);
            }
        };
    }
}
