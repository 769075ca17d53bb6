/*
 * Shows one EuroJackpot tip board in a pager. The numbers and stars passed to newInstance are put
 * on the JPBoardView once its view exists. Each later change on the board is reported as two
 * counts to the hosting EuroJackpotBoardActivity, recolors the border and may open a
 * TipDialogFragment. The host can replace the selection through insertRandomNumbers and
 * clearBoard. board is only set in onViewCreated, so the getters and insertRandomNumbers need the
 * view to have been created first.
 */
package de.brareza.app.fragments.viewpager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brareza.app.R;
import de.brareza.app.activities.EuroJackpotBoardActivity;
import de.brareza.app.fragments.Lotto24Fragment;
import de.brareza.app.fragments.TipDialogFragment;
import de.brareza.app.utilities.RandomProvider;
import de.brareza.app.views.JPBoardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EuroJackPotBoardFragment extends Lotto24Fragment {

    public static final String PRE_FILLED_MAP_KEY = "preFilledMap";
    public static final String PRE_FILLED_MAP_STARS_KEY = "preFilledMapStars";

    private JPBoardView board;

    /**
     * Both sets travel as serializable fragment arguments, so they are kept with the fragment.
     * onViewCreated reads them back under the same two keys.
     */
    public static EuroJackPotBoardFragment newInstance(HashSet<Integer> map, HashSet<Integer> starsMap) {
        Bundle b = new Bundle();
        b.putSerializable(PRE_FILLED_MAP_KEY, map);
        b.putSerializable(PRE_FILLED_MAP_STARS_KEY, starsMap);
        EuroJackPotBoardFragment f = new EuroJackPotBoardFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Does nothing until onViewCreated has set board, so it can be called on a fragment whose view
     * does not exist yet.
     */
    public void clearBoard() {
        if (board != null) {
            board.setSelectedNumbersSet(new HashSet<Integer>());
            board.setSelectedStarsSet(new HashSet<Integer>());
        }
    }

    /**
     * Reads straight from the board view, so the view must have been created before this is
     * called.
     */
    public HashSet<Integer> getSelectedNumbersSet() {
        return board.getSelectedNumbersSet();
    }

    public HashSet<Integer> getSelectedStarsSet() {
        return board.getSelectedStarsSet();
    }

    /**
     * Asks RandomProvider for a single draw (count 1) in each of two modes: the main numbers and
     * the 2-of-8 stars. Each draw comes back as an array of lists. Only the first list is used,
     * copied into a set so any duplicates collapse.
     */
    public void insertRandomNumbers() {

        ArrayList<Integer>[] list = RandomProvider.getInstance().execute(RandomProvider.GenerateMode.EUROJACKPOT,
                1);
        ArrayList<Integer>[] listStars = RandomProvider.getInstance().execute(RandomProvider.GenerateMode.EUROJACKPOT_2_OF_8,
                1);

        // Clearing first means that if a mode returns an empty array, that half of the board ends
        // up empty rather than keeping the old picks.
        clearBoard();

        if (0 < list.length) {
            ArrayList<Integer> numbersList = list[0];
            Set<Integer> numbers = new HashSet<Integer>();
            numbers.addAll(numbersList);
            board.setSelectedNumbersSet(numbers);
        }
        if (0 < listStars.length) {
            ArrayList<Integer> numbersList = listStars[0];
            Set<Integer> numbers = new HashSet<Integer>();
            numbers.addAll(numbersList);
            board.setSelectedStarsSet(numbers);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ejp_board_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        board = (JPBoardView) view.findViewById(R.id.board);

        // There is no containsKey check here, unlike the 6 of 49 board. The arguments set by
        // newInstance must be present, and their sizes decide the first border color.
        HashSet<Integer> selectedNumbers = (HashSet<Integer>) getArguments().getSerializable(PRE_FILLED_MAP_KEY);
        HashSet<Integer> selectedStars = (HashSet<Integer>) getArguments().getSerializable(PRE_FILLED_MAP_STARS_KEY);
        board.setSelectedNumbersSet(selectedNumbers);
        board.setSelectedStarsSet(selectedStars);
        setBorderColor(selectedNumbers, selectedStars);

        // On each selection change the activity gets the current counts and the border is
        // recolored. When the tip is complete (5 numbers, 2 stars) and
        // TipDialogFragment.shouldShow allows it, the tip dialog opens with argument 1.
        board.setOnSelectedNumberListener(new JPBoardView.OnSelectedNumberListener() {
            @Override
            public void onSelected(Set<Integer> selectedNumbers, Set<Integer> selectedStars) {
                ((EuroJackpotBoardActivity) getActivity()).updateSelectedNumbersAndStars(selectedNumbers.size(),
                        selectedStars.size());
                setBorderColor(selectedNumbers, selectedStars);
                if (selectedNumbers.size() == 5 && selectedStars.size() == 2 && TipDialogFragment.shouldShow(getActivity())) {
                    TipDialogFragment.newInstance(1).show(getFragmentManager(),
                            TipDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * A complete tip is exactly 5 numbers and 2 stars. For example, 5 numbers with 1 star still
     * gets the lighter orange40.
     */
    private void setBorderColor(Set<Integer> selectedNumbers, Set<Integer> selectedStars) {
        if (selectedNumbers.size() == 5 && selectedStars.size() == 2) {
            board.setBorderColor(getResources().getColor(R.color.orange80));
        } else {
            board.setBorderColor(getResources().getColor(R.color.orange40));
        }
    }
}
