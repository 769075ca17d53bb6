/*
 * Supplies a fragment pager with one board fragment per position, each built from a single Integer
 * set stored in the extras Bundle under a key derived from the position. getItem builds fragments
 * the FragmentManager does not already hold. instantiateItem passes the tag of every fragment it
 * uses to the optional listener, so the host can find that fragment later.
 */
package de.brareza.app.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import de.brareza.app.fragments.viewpager.Lotto6of49BoardFragment;

import java.util.HashSet;

public class Lotto6Of49BoardAdapter extends FragmentPagerAdapter {
	int itemCount;
	Bundle extras;
	InstantiateListener instantiateListener;

	public Lotto6Of49BoardAdapter(FragmentManager fm, int itemCount, Bundle extras,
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
		// A missing key yields null from Bundle.getSerializable, and that null is passed on
		// unchanged; position 4, for example, reads "board5".
		return Lotto6of49BoardFragment.newInstance((HashSet<Integer>) extras.getSerializable(getKey(position)));
	}

	@Override
	public Fragment instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment restored by the FragmentManager, so the tag is
		// reported for both new and restored fragments.
		Fragment result = (Fragment) super.instantiateItem(container, position);
		if (instantiateListener != null) {
			instantiateListener.instantiationTag(position, result.getTag());
		}
		return result;
	}

	/**
	 * Positions 0 to 11 map to the keys for boards 1 to 12; any other position reads the first
	 * board's key.
	 */
	private String getKey(int position) {
		String key;
		switch (position) {
			case 0:
				key = "board1";
				break;
			case 1:
				key = "board2";
				break;
			case 2:
				key = "board3";
				break;
			case 3:
				key = "board4";
				break;
			case 4:
				key = "board5";
				break;
			case 5:
				key = "board6";
				break;
			case 6:
				key = "board7";
				break;
			case 7:
				key = "board8";
				break;
			case 8:
				key = "board9";
				break;
			case 9:
				key = "board10";
				break;
			case 10:
				key = "board11";
				break;
			case 11:
				key = "board12";
				break;
			default:
				key = "board1";
		}
		return key;
	}

	public interface InstantiateListener {
		void instantiationTag(int position, String tag);
	}
}
