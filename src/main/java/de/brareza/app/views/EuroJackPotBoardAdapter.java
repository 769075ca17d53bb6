/*
 * Supplies a fragment pager with one board fragment per position, each built from two Integer sets
 * read out of the shared extras Bundle under keys derived from the position. getCount reports the
 * fixed itemCount given at construction. getItem builds a new fragment when the FragmentManager
 * has none for a position. instantiateItem passes the tag of whichever fragment is used to the
 * optional listener, so the host can later look that fragment up by tag.
 */
package de.brareza.app.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import de.brareza.app.fragments.viewpager.EuroJackPotBoardFragment;

import java.util.HashSet;

public class EuroJackPotBoardAdapter extends FragmentPagerAdapter {
	int itemCount;
	/**
	 * Holds the serialized HashSet values for every board, under the keys produced by getKey and
	 * getKeyStars for each position below itemCount.
	 */
	Bundle extras;
	InstantiateListener instantiateListener;

	public EuroJackPotBoardAdapter(FragmentManager fm, int itemCount, Bundle extras,
								   InstantiateListener instantiateListener) {
		super(fm);
		this.itemCount = itemCount;
		this.extras = extras;
		this.instantiateListener = instantiateListener;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Fragment getItem(int position) {
		// Bundle.getSerializable returns null for an absent key, so a board without saved numbers
		// receives null sets. Example: position 3 reads "board4_0" and "board4_1".
		return EuroJackPotBoardFragment.newInstance((HashSet<Integer>) extras.getSerializable(getKey(position)),
				(HashSet<Integer>) extras.getSerializable(getKeyStars(position)));
	}

	@Override
	public Fragment instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment the FragmentManager already holds instead of
		// calling getItem, so the tag is reported for new and reused fragments alike.
		Fragment result = (Fragment) super.instantiateItem(container, position);
		if (instantiateListener != null) {
			instantiateListener.instantiationTag(position, result.getTag());
		}
		return result;
	}

	/**
	 * Positions 0 to 7 map to the first-set keys of boards 1 to 8; any other position falls back
	 * to the first board's key.
	 */
	private String getKey(int position) {
		String key;
		switch (position) {
			case 0:
				key = "board1_0";
				break;
			case 1:
				key = "board2_0";
				break;
			case 2:
				key = "board3_0";
				break;
			case 3:
				key = "board4_0";
				break;
			case 4:
				key = "board5_0";
				break;
			case 5:
				key = "board6_0";
				break;
			case 6:
				key = "board7_0";
				break;
			case 7:
				key = "board8_0";
				break;
			default:
				key = "board1_0";
		}
		return key;
	}

	/**
	 * Same mapping as getKey for the second set of each board, with the same fallback for
	 * out-of-range positions.
	 */
	private String getKeyStars(int position) {
		String key;
		switch (position) {
			case 0:
				key = "board1_1";
				break;
			case 1:
				key = "board2_1";
				break;
			case 2:
				key = "board3_1";
				break;
			case 3:
				key = "board4_1";
				break;
			case 4:
				key = "board5_1";
				break;
			case 5:
				key = "board6_1";
				break;
			case 6:
				key = "board7_1";
				break;
			case 7:
				key = "board8_1";
				break;
			default:
				key = "board1_1";
		}
		return key;
	}

	/**
	 * Receives the position and the fragment tag each time instantiateItem runs.
	 */
	public interface InstantiateListener {
		void instantiationTag(int position, String tag);
	}
}
