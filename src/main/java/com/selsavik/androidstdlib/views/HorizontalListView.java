/*
 * Shows adapter items in one horizontally scrolling row, attaching views only for items that
 * overlap the visible width. Scrolling lives in scrollXOffset, the distance from the first
 * attached child's left edge to the view's left edge. Drags change it directly, while flings run a
 * Scroller whose per-frame delta computeScroll adds. Each onLayout clamps the offset, detaches
 * children that left the view, appends then prepends adapter views, places the children and
 * notifies index listeners. Child i stands for adapter position leftChildIndex + i, and detached
 * views are recycled through a small queue.
 */
package com.selsavik.androidstdlib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.LinkedList;
import java.util.Queue;

@Deprecated
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Bounds for Scroller.fling: a fling starts at 1000 and may travel to 1 or 2000, so one fling
	 * moves the list at most about 1000 px either way. Only deltas from lastScrollerX reach the
	 * layout.
	 */
	private static final int SCROLL_MIN_X = 1;
	private static final int SCROLL_MAX_X = 2000;
	private static final int SCROLL_START_X = 1000;
	private static final int SCROLL_START_Y = 0;

	/**
	 * Half the default display's width in pixels, not this view's width; getCenterChildIndex
	 * measures child edges against it.
	 */
	private final int screenMiddle;
	/**
	 * Set by the data observer and consumed by the next onLayout, which rebuilds all children.
	 */
	private boolean dataChanged;
	private ListAdapter adapter;
	private int leftChildIndex = 0;
	private int scrollXOffset;
	/**
	 * Adapter position of the last attached child. With no children it is leftChildIndex - 1, so
	 * the next append starts at leftChildIndex.
	 */
	private int rightChildIndex = -1;
	/**
	 * Sum of the measured widths of all attached children, which is the last child's right edge
	 * before the offset is subtracted.
	 */
	private int rightX;
	private OnScrollListener scrollListener;
	private OnIndexChangedListener onIndexChangedListener;
	private OnListFillFinishedListener onListFillFinishedListener;
	private boolean ignoreTopDownFling = true;
	private boolean scrollEnabled = true;
	/**
	 * Size seen at the previous onMeasure; a change schedules another layout so children are
	 * remeasured.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;
	/**
	 * Adapter position of the child under screenMiddle after the last layout, kept to detect
	 * changes for onMiddleIndexChanged.
	 */
	private int middleChildIndex = -1;

	private OnFlingListener onFlingListener;
	/**
	 * Set when a fling starts and cleared by onLayout once the scroller stops, so onFlingFinished
	 * fires on the first layout after that.
	 */
	private boolean isFlinging = false;

	private final Scroller scroller;
	/**
	 * Scroller X at the previous computeScroll; the difference to the current X is what moves the
	 * list.
	 */
	private int lastScrollerX;

	private AdapterView.OnItemClickListener onItemClickListener;

	private final GestureDetector gestureDetector;

	/**
	 * Placeholder used when the adapter returns null. It has zero width and is never put in the
	 * recycle queue.
	 */
	private final View emptyDefaultView;

	/**
	 * Recycled child views, handed back to the adapter as convertView.
	 */
	private final Queue<View> viewQueue = new LinkedList<View>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		public void onChanged() {
			// The flag is written under the same lock that onLayout holds, and then a layout is
			// requested to apply it.
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			requestLayout();
		}

		public void onInvalidated() {
			// Only remeasures the current children; indices and offset stay as they are.
			for (int i = 0; i < getChildCount(); i++) {
				final View view = getChildAt(i);
				measureChild(view);
			}
		};
	};

	public HorizontalListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		emptyDefaultView = createEmptyView();

		// Read once, so screenMiddle keeps this value for the lifetime of the view.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		screenMiddle = displaymetrics.widthPixels / 2;
	}

	@Override
	public void bringChildToFront(final View child) {
		// Re-adds the child at the index from getPositionForView rather than at the end.
		final int pos = getPositionForView(child);
		removeViewInLayout(child);
		addViewInLayout(child, pos, child.getLayoutParams());
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While a fling runs, the scroller's change in X since the last call is added to the
		// offset. For example, last 1000 and current 1040 raise the offset by 40, moving the
		// children 40 px to the left.
		if (scroller.computeScrollOffset()) {
			final int currentScrollerX = scroller.getCurrX();
			final int delta = currentScrollerX - lastScrollerX;

			scrollXOffset = scrollXOffset + delta;
			lastScrollerX = currentScrollerX;
			
			// The layout is posted rather than run here, so onLayout can detach and add children
			// for the new offset. onLayout also calls computeScroll itself.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			}, 1);
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		if (gestureDetector == null) {
			return false;
		}
		// Children get the event first, and the detector still sees every event. The result is
		// true if either of them handled it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The old observer is removed before the switch, so changes in the old adapter no longer
		// trigger layouts.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// leftChildIndex is reset before removeAllViewsInLayout, which derives rightChildIndex
		// from it (0 - 1 = -1).
		leftChildIndex = 0;
		scrollXOffset = 0;
		removeAllViewsInLayout();
		// Views pushed during removal came from the old adapter, so the queue is emptied instead
		// of reused.
		viewQueue.clear();
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataObserver);
		}
		requestLayout();
	}

	/**
	 * 
	 * @return -1, if no children
	 */
	public int getCenterChildIndex() {
		// Starts from child 0's on-screen right edge and adds child widths until passing
		// screenMiddle. Example: screenMiddle 540, offset 50, widths 300, leftChildIndex 4 gives
		// 250, then 550 after child 1, so the result is 4 + 1 = 5. If child 0 already reaches the
		// middle, child 0 is returned; if the children run out, the last one is returned.
		int retVal = -1;
		if (getChildCount() > 0) {
			int curWidthCounter, childCounter = 1;
			retVal = getLeftChildIndex();

			curWidthCounter = getChildAt(0).getWidth() - scrollXOffset;

			if (curWidthCounter < screenMiddle) {
				while (curWidthCounter <= screenMiddle
						&& childCounter < getChildCount()) {
					curWidthCounter += getChildAt(childCounter).getWidth();
					childCounter++;
				}
				retVal += childCounter - 1;
			}
		}
		return retVal;
	}

	public int getLeftChildIndex() {
		return leftChildIndex;
	}

	/**
	 * @return -1, if adapter has 0 elements
	 */
	public int getRightChildIndex() {
		return rightChildIndex;
	}

	/**
	 * The absolute right position of all children in the list
	 * 
	 * @return
	 */
	public int getRightX() {

		return rightX;
	}

	public int getScrollXOffset() {
		return scrollXOffset;
	}

	@Override
	public View getSelectedView() {
		return null;
		// TODO: implement
	}

	/**
	 * Invalidates HorizontalListView delayed
	 */
	public void invalidateDelayed() {
		// Posted with a 5 ms delay, so the redraw happens after the current call returns; onLayout
		// uses this after a data change.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 5);
	}

	public boolean isFlinging() {
		// Reports whether the scroller is still moving, which can differ from the isFlinging field
		// that onLayout clears.
		return !scroller.isFinished();
	}

	public boolean isScrollingEnabled() {
		return scrollEnabled;
	}

	public void setScrollingEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// Intercepts only when the base class does and the detector also consumes the event.
		return super.onInterceptTouchEvent(ev)
				&& gestureDetector.onTouchEvent(ev);
	}

	@Override
	public void removeAllViewsInLayout() {
		// Children are queued for reuse before removal; pushView skips the placeholder and drops
		// views beyond its cap.
		for (int i = 0; i < getChildCount(); i++) {
			pushView(getChildAt(i));
		}
		super.removeAllViewsInLayout();
		rightX = 0;
		rightChildIndex = leftChildIndex - 1; // set right index to left,
												// because we currently have no
												// right available
	}

	/**
	 * Requests layout for this ListView delayed.
	 */
	public void requestLayoutDelayed() {
		// Posted, so the new layout runs after the pass that asked for it; the fill and measure
		// code relies on this.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		}, 5);
	}

	@Override
	public void scrollBy(final int x, final int y) {
		// A positive x lowers the offset and shifts the children right, which is the reverse sign
		// of a drag in onScroll. y is ignored.
		scrollXOffset -= x;
		requestLayout();
	}

	@Override
	public void scrollTo(final int x, final int y) {
		DebugingUtils.e(getClass().getSimpleName(),
				"scrollTo not implemented");
	}

	/**
	 * Scrolls the list to the item at index. If there is already data displayed
	 * in the gridview, the behavior is undefined
	 * 
	 * @param index
	 */
	public void scrollToItemIndex(int index) {
		if (getAdapter() == null)
			return;
		// Clamps to 0..count-1; for example, index 15 with 10 items becomes 9.
		if (index < 0)
			index = 0;
		// With an empty adapter index ends up 0.
		if (index >= getAdapter().getCount())
			index = Math.max(0, getAdapter().getCount() - 1);

		// removeAllViewsInLayout sets rightChildIndex from the old leftChildIndex, so both indices
		// are set again afterwards.
		removeAllViewsInLayout();

		scrollXOffset = 0;
		leftChildIndex = index;
		rightChildIndex = index - 1; // right will be set during onLayout by
										// appending the views

		requestLayout();
		invalidate();

		return;
	}

	/**
	 * Set this to true to ignore flings that are more vertical than
	 * horizontal, false otherwise
	 * 
	 * @param ignoreTopBottomFling
	 */
	public void setIgnoreTopBottomFling(boolean ignoreTopBottomFling) {
		this.ignoreTopDownFling = ignoreTopBottomFling;
	}

	public void setOnFlingListener(OnFlingListener listener) {
		this.onFlingListener = listener;
	}

	public void setOnIndexChangedListener(OnIndexChangedListener listener) {
		this.onIndexChangedListener = listener;
	}

	@Override
	public void setOnItemClickListener(
			final AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnListFillFinishedListener(
			OnListFillFinishedListener onListFillFinishedListener) {
		this.onListFillFinishedListener = onListFillFinishedListener;
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Scrolls the list to the item at position. If there is already data
	 * displayed in the gridview, the behavior is undefined
	 * 
	 * @param position
	 */
	@Override
	public void setSelection(int position) {
		scrollToItemIndex(position);
	}

	@Override
	synchronized protected void onLayout(final boolean changed,
			final int left, final int top, final int right, final int bottom) {
		// Runs under the instance lock that the data observer and the gesture callbacks also take,
		// so indices and offset are not changed halfway through.
		super.onLayout(changed, left, top, right, bottom);
		if (adapter != null) { // TODO: correct call to super? is this
								// Horizontall?
			int oldleftChildIndex = leftChildIndex;
			int oldrightChildIndex = rightChildIndex;
			int oldMiddleChildIndex = middleChildIndex;

			if (dataChanged) {
				// After a data change the fling is stopped and leftChildIndex is pulled back into
				// range. All children are dropped so they are rebuilt from the new data, and the
				// queue is cleared so views from before the change are not reused.
				scroller.forceFinished(true);
				if (leftChildIndex >= adapter.getCount()) {
					leftChildIndex = Math.max(0, adapter.getCount() - 1);
					scrollXOffset = 0;
				}
				removeAllViewsInLayout();
				viewQueue.clear(); // prevent errors
				dataChanged = false;
				invalidateDelayed();
			}
			// scroll too much to the right
			if (scrollXOffset + getWidth() > rightX
					&& rightChildIndex >= adapter.getCount() - 1) {
				// Reached only when the last adapter item is attached. The offset is clamped so
				// the last child's right edge meets the view's right edge; for example, rightX
				// 1200, width 1080 and offset 200 become offset 120.
				scroller.forceFinished(true);
				scrollXOffset = rightX - getWidth();
			}
			// scroll too much to the left
			if (scrollXOffset < 0 && leftChildIndex <= 0) {
				// Reached only when the first item is attached: a negative offset is reset so
				// child 0 starts at the left edge.
				scroller.forceFinished(true);
				scrollXOffset = 0;
			}
			// Pending scroller movement is applied before children are removed and added for the
			// new offset.
			computeScroll();

			// Removal uses child positions from the previous layout; filling then adds views until
			// the width is covered.
			removeNonVisibleItems();

			fillList();

			if (oldleftChildIndex != leftChildIndex
					&& onIndexChangedListener != null) {
				onIndexChangedListener.onLeftIndexChanged(leftChildIndex);
			}

			if (oldrightChildIndex != rightChildIndex
					&& onIndexChangedListener != null) {
				onIndexChangedListener.onRightIndexChanged(rightChildIndex);
			}

			// Children are laid out in this view's own coordinates, so they start at 0.
			positionItems(0);
			// Computed after positioning because it uses each child's laid-out width.
			middleChildIndex = getCenterChildIndex();

			if (middleChildIndex != oldMiddleChildIndex
					&& onIndexChangedListener != null) {
				onIndexChangedListener.onMiddleIndexChanged(middleChildIndex);
			}

			// Fires onFlingFinished on the first layout after the scroller has stopped.
			if (scroller.isFinished() && isFlinging) {
				isFlinging = false;
				if (onFlingListener != null) {
					onFlingListener.onFlingFinished();
				}
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			final View view = getChildAt(i);
			measureChild(view);
		}
		// check whether the size of the elements was changed
		if (lastWidth != getWidth()) {
			lastWidth = getWidth();
			requestLayoutDelayed();
		}
		if (lastHeight != getHeight()) {
			lastHeight = getHeight();
			requestLayoutDelayed();
		}
	}

	/**
	 * Adds and measures child at viewPos.<br>
	 * if child is null nothing happens.
	 * 
	 * @param child
	 * @param viewPos
	 */
	private void addAndMeasureChild(final View child, final int viewPos) {
		if (child != null) {
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Missing params default to zero width and full height. addViewInLayout is told
				// not to request a layout, because this runs during one.
				params = new ViewGroup.LayoutParams(0, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, viewPos, params, true);
			measureChild(child);
		}
	}

	private View createEmptyView() {
		View view = new View(getContext());
		view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * Prepends items while child 0 starts right of 0 (its own left). Each added width goes into
	 * scrollXOffset and rightX so the children already shown do not jump.
	 */
	private void fillLeft() {
		// Stops once no items remain before leftChildIndex. Each prepend also posts a delayed
		// layout, so the fill is checked again with fresh positions.
		while ((getChildCount() == 0 || getChildAt(0).getLeft() > 0)
				&& leftChildIndex > 0) {
			leftChildIndex--;
			View view = getViewFromAdapter(leftChildIndex);
			if (view == null) {
				view = emptyDefaultView;
			}
			addAndMeasureChild(view, 0);
			int width = view.getMeasuredWidth();

			scrollXOffset += width;
			rightX += width;

			requestLayoutDelayed();
		}
		if (onListFillFinishedListener != null) {
			onListFillFinishedListener.onLeftFillFinished(leftChildIndex);
		}
	}

	private void fillList() {
		// An empty adapter adds nothing. Otherwise views are appended first and then prepended,
		// and both stop at the adapter's ends.
		if (adapter.getCount() == 0) {
			return;
		}

		fillRight();
		fillLeft();
	}

	private void fillRight() {
		// rightX - scrollXOffset is the last child's on-screen right edge. For example, rightX
		// 900, offset 0 and width 1080 need one more item, and a 300 px item brings it to 1200 and
		// ends the loop.
		while (rightX - scrollXOffset < getWidth()
				&& rightChildIndex < adapter.getCount() - 1) {
			View view = getViewFromAdapter(rightChildIndex + 1);
			if (view == null) {
				view = emptyDefaultView;
			}
			// the child is attached to the last position
			addAndMeasureChild(view, getChildCount());
			rightX += view.getMeasuredWidth();
			rightChildIndex++;

			requestLayoutDelayed();
		}
		// The listener is told after every fill, even when no item was appended.
		if (onListFillFinishedListener != null) {
			onListFillFinishedListener.onRightFillFinished(rightChildIndex);
		}
	}

	private View getViewFromAdapter(final int position) {
		// A recycled view from the queue is passed as convertView, or null when the queue is
		// empty.
		return adapter.getView(position, popView(), this);
	}

	private void measureChild(final View child) {
		// TODO: minimum size?
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.AT_MOST));
	}

	private View popView() {
		return viewQueue.poll();
	}

	private void positionItems(final int startX) {
		int left = startX;
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			int childWidth = child.getMeasuredWidth();
			// Children sit side by side from startX, shifted left by the offset, with top 0 and
			// their measured height.
			child.layout(left - scrollXOffset, 0, left + childWidth
					- scrollXOffset, child.getMeasuredHeight());
			left += childWidth;
		}
	}

	private void pushView(final View view) {
		if (view != emptyDefaultView) {
			// Views are accepted while the queue holds at most five, so it never exceeds six
			// entries.
			if (viewQueue.size() <= 5) {
				viewQueue.offer(view);
			}
		}
	}

	private void removeNonVisibleItems() {
		// Iterates from the end, so removals don't shift indices still to be visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child != null) {
				if (child.getRight() < 0 || child.getLeft() > getWidth()) {
					pushView(child);
					removeViewInLayout(child);
					// A child left of the view advances leftChildIndex and takes its width off the
					// offset, so the remaining children keep their place. A child right of the
					// view lowers rightChildIndex instead.
					if (child.getRight() < 0) {
						leftChildIndex++;
						scrollXOffset -= child.getMeasuredWidth();
					} else {
						rightChildIndex--;
					}
					rightX -= child.getMeasuredWidth();
				}
			}
		}
	}

	private final GestureDetector.OnGestureListener gestureListener =

	new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(final MotionEvent e) {
			// This becomes the detector's answer for the down event, so with scrolling disabled
			// the detector does not claim the gesture.
			return scrollEnabled;
		};

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {
			if (!scrollEnabled) {
				return false; // scrolling not enabled
			}
			// A fling is dropped when the finger moved further vertically than horizontally.
			if (ignoreTopDownFling) {
				final float xDiff = Math.abs(e1.getX() - e2.getX());
				final float yDiff = Math.abs(e1.getY() - e2.getY());
				if (yDiff > xDiff) {
					return false;
				}
			}

			synchronized (HorizontalListView.this) {
				// Velocity is negated because a leftward fling (negative velocityX) must raise the
				// offset and bring later items in.
				scroller.fling(SCROLL_START_X, SCROLL_START_Y,
						(int) -velocityX, 0, SCROLL_MIN_X, SCROLL_MAX_X, 0, 0);
				lastScrollerX = scroller.getStartX();
			}

			// TODO: kann ich das nicht ersetzen?
			postDelayed(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			}, 1);

			if (onFlingListener != null) {
				onFlingListener.onFling(e1, e2, velocityX, velocityY);
			}

			isFlinging = true;

			return true;
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
				final float distanceX, final float distanceY) {
			if (!scrollEnabled) {
				return false; // scrolling not enabled
			}
			// Mostly vertical drags are not consumed.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return false;
			}
			synchronized (HorizontalListView.this) {
				// distanceX is the previous X minus the current X, so dragging the finger left
				// raises the offset and moves the children left.
				scrollXOffset += (int) distanceX;
				if (scrollListener != null) {
					scrollListener.onScrolled();
				}
			}
			requestLayout();
			return true;
		};

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			// Each child under the tap is reported with adapter position leftChildIndex + i, and
			// the tap is consumed either way.
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(HorizontalListView.this,
								child, leftChildIndex + i,
								adapter.getItemId(leftChildIndex + i));
					}
				}
			}
			return true;
		}

		private boolean isEventWithinView(final MotionEvent e, final View child) {
			if (e != null && child != null) {
				Rect viewRect = new Rect();
				int[] childPosition = new int[2];

				// Both the child rectangle and the event use screen coordinates, so scrolling and
				// parent offsets don't skew the hit test.
				child.getLocationOnScreen(childPosition);

				int left = childPosition[0];
				int right = left + child.getWidth();
				int top = childPosition[1];
				int bottom = top + child.getHeight();

				viewRect.set(left, top, right, bottom);

				return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
			}
			return false;
		}
	};

	public interface OnScrollListener {
		/**
		 * Listens on scrolling events of the horizontal listview. Doesn't fire
		 * if the scrolling is done via scroller
		 */
		void onScrolled();
	}

	/**
	 * Called at the end of every fillRight and fillLeft with the resulting edge index, even if
	 * nothing was added.
	 */
	public interface OnListFillFinishedListener {
		void onLeftFillFinished(int leftIndex);

		void onRightFillFinished(int rightIndex);
	}

	/**
	 * Called from onLayout only when an index differs from its value before that layout.
	 */
	public interface OnIndexChangedListener {
		void onLeftIndexChanged(int newLeftIndexValue);

		void onRightIndexChanged(int newRightIndexValue);

		void onMiddleIndexChanged(int newMiddleIndexValue);
	}

	/**
	 * onFling receives the detector's raw values after the scroller has been started.
	 */
	public interface OnFlingListener {
		void onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY);

		void onFlingFinished();
	}
}
