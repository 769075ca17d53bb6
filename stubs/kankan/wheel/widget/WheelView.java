/*
 * Stand-in for the WheelView of the android-wheel library (kankan.wheel.widget, not served): a
 * digit wheel with the items 0..9 that holds its current item and shows it as its text. As on a
 * non-cyclic wheel, setCurrentItem ignores an index outside the items. It is a TextView, so code
 * that reads or writes the ticket digits as text sees the current item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The library's WheelView extends View and draws the items of an adapter, so it is no TextView.
 */
public class WheelView extends TextView {
	private static final int ITEMS_COUNT = 10;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setCurrentItem(int index) {
		if (index >= 0 && index < ITEMS_COUNT) {
			setText(String.valueOf(index));
		}
	}
}
