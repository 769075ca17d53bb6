/*
 * Lets the user pick a fixed count of numbers on one BoardView and hands that selection back to
 * the caller. onViewCreated reads the required count and the title from the fragment arguments,
 * and restores any earlier selection stored under "board1". Each change to the selection updates
 * the counter and the border colour. Once the count is reached exactly, the fragment asks the
 * hosting Lotto6of49BoardActivity to show a tip. If the board holds too many numbers,
 * showWarningMessage shows an overlay that asks the user to delete some, and getReturnIntent
 * returns the selection under the same "board1" key.
 */
package de.brareza.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.brareza.app.R;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.utilities.Utils;
import de.brareza.app.views.BoardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LottoSystemBoardFragment extends LottoBoardFragment implements BoardView.OnSelectedNumberListener {
	/**
	 * Null until onViewCreated runs. Apart from setBorderColor, every method that reads it
	 * dereferences it directly, so those methods must only be called after the view exists.
	 */
	BoardView board;

	public LottoSystemBoardFragment() {
		super(R.layout.lotto_vollsystem_form_ticket_detail, R.string.game_name_teilsystem);
	}

	/**
	 * Lint warns about fragment constructors that take arguments, because the framework recreates
	 * fragments through the no-argument constructor, which passes the fixed title key instead.
	 */
	@SuppressLint("ValidFragment")
	public LottoSystemBoardFragment(int titleKey) {
		super(R.layout.lotto_vollsystem_form_ticket_detail, titleKey);
	}

	@Override
	public Intent getReturnIntent() {
		Intent intent = new Intent();
		intent.putExtra("board1", board.getSelectedNumbersSet());
		return intent;
	}

    @Override
    public boolean isFilledProperly() {
        int boardSize = board.getSelectedNumbersSet().size();
        // An empty board counts as filled properly, and so does an exactly full one. For example,
        // with numbersToSelect 8, sizes 0 and 8 pass, while 5 and 9 fail.
        return boardSize == 0 || boardSize == numbersToSelect;
    }

	@Override
	public void onSelected(Set<Integer> selection) {
		updateNumberOfSelected(selection.size());
		setBorderColor(selection);
		// This fires only at the exact count, not above it. The cast assumes the host activity is
		// Lotto6of49BoardActivity.
		if (selection.size() == numbersToSelect)
			((Lotto6of49BoardActivity) getActivity()).showTip();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// getInt gives 0 if the key is absent. The arguments bundle itself must be set, or this
		// method throws.
		numbersToSelect = args.getInt("NUMBERS_TO_SELECT");
		String title = args.getString("TITLE");
		board = (BoardView) getView().findViewById(R.id.board1);
		board.setOnSelectedNumberListener(this);
		board.setMaxSelected(numbersToSelect);
		board.setSelectedNumbersSet(getSet(args, "board1"));

		// The border is set here from the restored set, so a board that is already full starts
		// with the stronger colour.
		setBorderColor(getSet(args, "board1"));
		((TextView) getView().findViewById(R.id.max_number)).setText(String.valueOf(numbersToSelect));
		getActivity().setTitle(title);
        setHeaderLayoutWidth(view);
	}

	@Override
	public void showWarningMessage() {
		int selectedNumbers = board.getSelectedNumbersSet().size();
		// Only an overfilled board gets the delete-numbers overlay. Underfilled boards fall back
		// to the superclass warning.
		if (selectedNumbers > numbersToSelect)
			showTooMuchSelectedMessage();
        else
            super.showWarningMessage();
	}

    @Override
    protected void clearBoard() {
        board.setSelectedNumbersSet(new HashSet<Integer>());
    }

    @Override
    protected void hideDialogInfo() {
        super.hideDialogInfo();
        getView().findViewById(R.id.lotto_system_schein_overlay).setVisibility(View.GONE);
    }

    @Override
    protected void insertRandomNumbers() {
        RandomProvider.GenerateMode mode = RandomProvider.GenerateMode.LOTTO_SYSTEM;
        mode.setNumbersToSelect(numbersToSelect);
        ArrayList<Integer>[] randomBoard = RandomProvider.getInstance().execute(mode, 1);
        // The board is cleared first, so an empty generator result leaves it empty instead of
        // keeping old numbers.
        clearBoard();
        if (0 < randomBoard.length) {
            ArrayList<Integer> numbersList = randomBoard[0];
            Set<Integer> randomNumbers = new HashSet<Integer>();
            // Copying into a set drops any duplicate numbers from the generated list.
            randomNumbers.addAll(numbersList);
            board.setSelectedNumbersSet(randomNumbers);
        }
    }

    protected void showTooMuchSelectedMessage() {
		int selectedNumbers = board.getSelectedNumbersSet().size();
		getView().findViewById(R.id.selected_items).setBackgroundColor(getResources().getColor(R.color.orange));
		View overlay = getView().findViewById(R.id.lotto_system_schein_overlay);
		TextView detailMessage = (TextView) overlay.findViewById(R.id.dialogMessageDetail);
		// The excess count picks the plural form and also fills its placeholder. For example, 10
		// selected with 8 required passes 2.
		detailMessage.setText(getResources().getQuantityString(R.plurals.delete_numbers, selectedNumbers - numbersToSelect, selectedNumbers - numbersToSelect));
		overlay.findViewById(R.id.btn_continue_editing).setOnClickListener(btnContinueEditingListener);
		overlay.findViewById(R.id.btn_delete_numbers).setOnClickListener(btnDeleteNumbersListener);
		// Setting even a null listener marks the overlay clickable, so taps on its background are
		// consumed and do not reach the board below.
		overlay.setOnClickListener(null);
		overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		overlay.setVisibility(View.VISIBLE);
	}

	private void setBorderColor(Set<Integer> selection) {
		if (board != null) {
			// A full board gets orange80; any other count, including an overfilled one, gets
			// orange40.
			if (selection.size() == numbersToSelect)
				board.setBorderColor(getResources().getColor(R.color.orange80));
			else
				board.setBorderColor(getResources().getColor(R.color.orange40));
		}
	}

    private void setHeaderLayoutWidth(final View view){
        if (Utils.isTablet(getActivity())){
            final View headerParent = view.findViewById(R.id.header_layout_parent);
            ViewTreeObserver vto = headerParent.getViewTreeObserver();
            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    final View headerParent = view.findViewById(R.id.header_layout_parent);
                    final ViewFlipper mPager = (ViewFlipper) view.findViewById(R.id.pager);
                    float possiblePadding = Utils.dp2px(getActivity(), 10);
                    // The header width is the current pager page width minus 10dp in pixels. For
                    // example, an 800px page at density 2 gives 800 - 20 = 780.
                    headerWidth = (int) (mPager.getCurrentView().getWidth() - possiblePadding);
                    headerParent.getLayoutParams().width = headerWidth;
                    // The listener is removed only once a real width has been measured, so it
                    // keeps adjusting the header on each layout pass until the page width is
                    // nonzero. Before Jelly Bean, only the older method name exists.
                    if (mPager.getCurrentView().getWidth() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            headerParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            headerParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }});
        }
    }
}
