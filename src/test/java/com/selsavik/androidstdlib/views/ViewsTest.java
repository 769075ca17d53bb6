/*
 * These Robolectric tests build real view trees, measure and lay them out at fixed sizes, then
 * read the positions that result. The list test puts a HorizontalListView with five 100x50 items
 * inside a 500x200 FrameLayout, offsets it by a left margin, then scrolls it and lays it out again
 * to see which items stay attached. The fraction test shows that FractionRelativeLayout's Y
 * fraction only becomes an offset once layout has given it a height.
 */
package com.selsavik.androidstdlib.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

    /**
     * Every box reports 100x50 whatever spec it gets, so item positions in the list step by 100.
     */
    private static View box(Context context) {
        return new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(100, 50);
            }
        };
    }

    /**
     * EXACTLY specs of 500x200 give the root the same frame on every call, and the FrameLayout
     * then sizes its children from their own layout params.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 500, 200);
    }

    @Test
    public void horizontalListLaysOutChildrenFromItsOwnLeft() {
        final Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        HorizontalListView list = new HorizontalListView(context, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(250, 50);
        params.leftMargin = 40;
        // The list is 250 wide, so it holds item 0 at 0, item 1 at 100 and item 2 at 200, which is
        // only partly visible: three children.
        parent.addView(list, params);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                View view = box(context);
                view.setTag(position);
                return view;
            }
        });

        layout(parent);

        // Child lefts are relative to the list, so item 0 is at 0 even though the list itself sits
        // 40 into its parent.
        assertEquals(40, list.getLeft());
        assertEquals(3, list.getChildCount());
        assertEquals(0, list.getChildAt(0).getLeft());
        assertEquals(100, list.getChildAt(1).getLeft());
        // getRightChildIndex is the adapter position of the last attached child, 2 here.
        assertEquals(2, list.getRightChildIndex());

        // Scrolled by 70, item 0 ends at x=30, left of where the list stands in its parent but
        // still in view: it stays, and no item is added twice.
        list.scrollBy(-70, 0);
        layout(parent);
        // requestLayout marks the list for a new pass, so the next layout reaches its onLayout
        // even though no size has changed.
        list.requestLayout();
        layout(parent);
        // After the 70 scroll, items 1 to 3 start at 30, 130 and 230, and 230 is still inside the
        // 250-wide list, so item 3 joins. Tags 0 to 3 in order show nothing was skipped or
        // doubled.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(i, list.getChildAt(i).getTag());
        }
    }

    @Test
    public void fractionLayoutMovesByItsHeight() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        FractionRelativeLayout layout = new FractionRelativeLayout(context);
        View child = box(context);
        layout.addView(child);
        parent.addView(layout, new FrameLayout.LayoutParams(300, 200));

        // Before layout the height is 0, and the test expects getY to read -9999 in that state.
        layout.setYFraction(0.5f);
        assertEquals(-9999f, layout.getY(), 0.01f);
        layout(parent);
        // After layout the height is 200, so fraction 0.5 gives a Y of 0.5 × 200 = 100.
        layout.setYFraction(0.5f);

        // A width of 100 shows the child was measured with the box's fixed size inside the 300x200
        // layout.
        assertEquals(100, child.getWidth());
        assertEquals(100f, layout.getY(), 0.01f);
        assertEquals(0.5f, layout.getYFraction(), 0.001f);
    }
}
