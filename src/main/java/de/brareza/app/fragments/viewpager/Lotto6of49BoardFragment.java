/*
 * Shows one Lotto 6 aus 49 tip board in a pager. An optional preset set of numbers from
 * newInstance is put on the BoardView once its view exists. Every later selection change is
 * reported to the hosting Lotto6of49BoardActivity as a count. The border turns orange80 at exactly
 * 6 numbers and orange40 otherwise, and a full tip may open a TipDialogFragment. board is only set
 * in onViewCreated, so getSelectedNumbersSet and insertRandomNumbers need the view first.
 */
package de.brareza.app.fragments.viewpager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brareza.app.R;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.fragments.Lotto24Fragment;
import de.brareza.app.fragments.TipDialogFragment;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.views.BoardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Lotto6of49BoardFragment extends Lotto24Fragment {
    public static final String PRE_FILLED_MAP_KEY = "preFilledMap";

    private BoardView board;

    /**
     * The set is stored as a serializable argument, so onViewCreated can put it back on the board.
     */
    public static Lotto6of49BoardFragment newInstance(HashSet<Integer> map) {
        Bundle b = new Bundle();
        b.putSerializable(PRE_FILLED_MAP_KEY, map);
        Lotto6of49BoardFragment f = new Lotto6of49BoardFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Safe to call before the view exists: it is a no-op while board is still null.
     */
    public void clearBoard() {
        if (board != null) {
            board.setSelectedNumbersSet(new HashSet<Integer>());
        }
    }

    public HashSet<Integer> getSelectedNumbersSet() {
        return board.getSelectedNumbersSet();
    }


    /**
     * Takes one LOTTO_6_OF_49 draw from RandomProvider and copies its first list into a set. If
     * the provider returns an empty array, the board is simply left cleared.
     */
    public void insertRandomNumbers() {

        ArrayList<Integer>[] list = RandomProvider.getInstance().execute(RandomProvider.GenerateMode.LOTTO_6_OF_49, 1);

        clearBoard();

        if (0 < list.length) {
            ArrayList<Integer> numbersList = list[0];
            Set<Integer> numbers = new HashSet<Integer>();
            numbers.addAll(numbersList);
            board.setSelectedNumbersSet(numbers);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lotto_6of49_board_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        board = (BoardView) view.findViewById(R.id.board);

        // Arguments are optional here. Without them the board stays as inflated, and its border is
        // not set until the first selection change.
        if (getArguments() != null && getArguments().containsKey(PRE_FILLED_MAP_KEY)) {
            HashSet<Integer> preFilledMap = (HashSet<Integer>)
                    getArguments().getSerializable(PRE_FILLED_MAP_KEY);
            board.setSelectedNumbersSet(preFilledMap);
            setBorderColor(preFilledMap);
        }

        // Each change passes the new count to the activity and recolors the border. At exactly 6
        // numbers, if TipDialogFragment.shouldShow allows it, the tip dialog opens with argument
        // 0.
        board.setOnSelectedNumberListener(new BoardView.OnSelectedNumberListener() {
            @Override
            public void onSelected(Set<Integer> selectedNumbers) {
                Lotto6of49BoardActivity activity = (Lotto6of49BoardActivity) getActivity();
                activity.updateNumberOfSelected(selectedNumbers.size());
                setBorderColor(selectedNumbers);
                if(selectedNumbers.size() == 6 && TipDialogFragment.shouldShow(getActivity())) {
                    TipDialogFragment.newInstance(0)
                            .show(getFragmentManager(), TipDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * Only a count of exactly 6 gets orange80; any other count, such as 5, gets orange40.
     */
    private void setBorderColor(Set<Integer> selectedNumbers) {
        if (selectedNumbers.size() == 6) {
            board.setBorderColor(getResources().getColor(R.color.orange80));
        } else {
            board.setBorderColor(getResources().getColor(R.color.orange40));
        }
    }

}
