/*
 * Base class for board-entry fragments. The constructor fixes the layout and the title string
 * resource. onViewCreated wires the random and clear buttons, and the three overlay buttons, to
 * the subclass hooks insertRandomNumbers and clearBoard. showWarningMessage and hideDialogInfo
 * switch a warning overlay on and off. updateNumberOfSelected colours the selection counter
 * against numbersToSelect.
 */
package de.brareza.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brareza.app.R;

import java.util.HashSet;

public abstract class LottoBoardFragment extends Lotto24Fragment implements View.OnClickListener {

    private final int layoutId;
    private final int gameNameId;

    /**
     * Resolved in onCreateView, so updateNumberOfSelected relies on the view having been created
     * first.
     */
    private int colorDarkGreen;
    private int colorGray32;
    private int colorClaret;

    public LottoBoardFragment(int layoutId, int gameNameResId) {
        this.layoutId = layoutId;
        this.gameNameId = gameNameResId;
    }

    // Make sure these are initialized in the subclass
    protected int headerWidth;
    protected int numbersToSelect;

    /**
     * Always 0 here.
     */
    public int getCurrentPage() {
        return 0;
    }

    public int getHeaderWidth() {
        return headerWidth;
    }

    public int getNumbersToSelect() {
        return numbersToSelect;
    }

    public abstract Intent getReturnIntent();

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onViewCreated reach this listener; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.lotto_random_button:
                insertRandomNumbers();
                break;
            case R.id.lotto_deselect_all:
                clearBoard();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        colorDarkGreen = getResources().getColor(R.color.dark_green);
        colorGray32 = getResources().getColor(R.color.gray32);
        colorClaret = getResources().getColor(R.color.claret);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(getString(gameNameId));
        view.findViewById(R.id.lotto_random_button).setOnClickListener(this);
        view.findViewById(R.id.lotto_deselect_all).setOnClickListener(this);
        view.findViewById(R.id.btn_continue_editing).setOnClickListener(btnContinueEditingListener);
        view.findViewById(R.id.btn_insert_random_numbers).setOnClickListener(btnInsertRandomNumbersListener);
        view.findViewById(R.id.btn_delete_numbers).setOnClickListener(btnDeleteNumbersListener);
    }

    public void showWarningMessage() {
        // The overlay is stretched to match its parent. Setting a listener, even null, makes the
        // view clickable, so the overlay takes touches aimed at the board below.
        View info = getView().findViewById(R.id.selected_items);
        info.setBackgroundColor(getResources().getColor(R.color.orange));

        View lottoScheinOverlay = getView().findViewById(R.id.lotto_schein_overlay);
        lottoScheinOverlay.setVisibility(View.VISIBLE);
        lottoScheinOverlay.setOnClickListener(null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lottoScheinOverlay.setLayoutParams(params);
    }

    protected abstract void clearBoard();

    protected abstract void insertRandomNumbers();

    /**
     * Unchecked cast; returns null when the key is absent.
     */
    protected HashSet<Integer> getSet(Bundle b, String key) {
        return (HashSet<Integer>) b.getSerializable(key);
    }

    /**
     * All three overlay buttons hide the overlay after their action, so the user is back on the
     * board.
     */
    protected View.OnClickListener btnContinueEditingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideDialogInfo();
        }
    };

    protected View.OnClickListener btnInsertRandomNumbersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            insertRandomNumbers();
            hideDialogInfo();
        }
    };

    protected View.OnClickListener btnDeleteNumbersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearBoard();
            hideDialogInfo();
        }
    };

    /**
     * Undoes showWarningMessage by restoring the gray80 background and removing the overlay from
     * layout.
     */
    protected void hideDialogInfo() {
        getView().findViewById(R.id.selected_items).setBackgroundColor(getResources().getColor(R.color.gray80));
        getView().findViewById(R.id.lotto_schein_overlay).setVisibility(View.GONE);
    }

    /**
     * With numbersToSelect = 6: 6 selected turns the four labels dark green, 7 turns them claret,
     * and 5 turns them gray32. Nothing happens while the fragment has no view.
     */
    protected void updateNumberOfSelected(int selected) {
        if (getView() != null) {
            if (selected == numbersToSelect) {
                ((TextView) getView().findViewById(R.id.current_selected)).setTextColor(colorDarkGreen);
                ((TextView) getView().findViewById(R.id.x_of_y)).setTextColor(colorDarkGreen);
                ((TextView) getView().findViewById(R.id.max_number)).setTextColor(colorDarkGreen);
                ((TextView) getView().findViewById(R.id.selected_numbers_label)).setTextColor(colorDarkGreen);
            } else if (selected > numbersToSelect) {
                ((TextView) getView().findViewById(R.id.current_selected)).setTextColor(colorClaret);
                ((TextView) getView().findViewById(R.id.x_of_y)).setTextColor(colorClaret);
                ((TextView) getView().findViewById(R.id.max_number)).setTextColor(colorClaret);
                ((TextView) getView().findViewById(R.id.selected_numbers_label)).setTextColor(colorClaret);
            } else {
                ((TextView) getView().findViewById(R.id.current_selected)).setTextColor(colorGray32);
                ((TextView) getView().findViewById(R.id.x_of_y)).setTextColor(colorGray32);
                ((TextView) getView().findViewById(R.id.max_number)).setTextColor(colorGray32);
                ((TextView) getView().findViewById(R.id.selected_numbers_label)).setTextColor(colorGray32);
            }
            ((TextView) getView().findViewById(R.id.current_selected)).setText(String.valueOf(selected));
        }
    }

    public abstract boolean isFilledProperly();
}
