/*
 * Scrolls a row of pages horizontally and, when a drag ends, animates into the middle either the
 * page that holds the centre of the visible area or the page after it. The pages live in a
 * LinearLayout that must be the last child. That layout's first and last children act as buffers,
 * and onMeasure sets their widths and the pages' widths from the tablet attribute, the orientation
 * and the type of page 1. The touch listener feeds a GestureDetector, whose horizontal-scroll
 * callback asks onPreDrag whether the drag may go on. After each snap, the new page index in
 * current is passed to onPostDrag. setDisplayedChild scrolls in code and, while widths are not yet
 * known, hands over to a global layout listener that retries.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;

import de.brareza.app.R;
import de.brareza.app.utilities.Utils;

import org.jetbrains.annotations.NotNull;

public class SnappableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Index of the page last snapped to or requested; readers go through getDisplayedChild, which
	 * clamps it.
	 */
	private int current = 0;

    private OnDragListener listener;
	
	private GestureDetector gestureDetector;

	/**
	 * Cleared when onPreDrag vetoes a drag; the touch listener then swallows the event and sets
	 * the flag back to true.
	 */
	private boolean shouldContinue;

	private boolean isPortrait;

    /**
     * Bounds used by getDisplayedChild and by the snap past the leading buffer; these fields are
     * fixed at 1 and 12.
     */
    private int minCurrent = 1;
	
	private int maxCurrent = 12;
	
	private boolean tablet;

    public SnappableHorizontalScrollView(Context context) {
		this(context, null, 0);
	}

	public SnappableHorizontalScrollView(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }
	
	public SnappableHorizontalScrollView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        
        Resources r = getResources();
        if(null != r) {
            // Kept in step by onConfigurationChanged, and read by onMeasure to choose between the
            // portrait and landscape layouts.
            isPortrait = r.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        
        this.gestureDetector = new GestureDetector(context, new GestureListener());

        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SnappableHorizontalScrollView);
        assert attributes != null;

        // Reads the boolean at index 0 of the SnappableHorizontalScrollView styleable; false keeps
        // the phone layouts in onMeasure.
        tablet = attributes.getBoolean(0, false);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOnTouchListener(onTouchListener);
    }

    /**
     * The container is the last child of this {@link android.view.ViewGroup} and must be a
     * {@link LinearLayout}.
     *
     * @return The container which has the scrollable content in it.
     */
    @NotNull
    public LinearLayout getContainer() {
        // Both failure paths throw, so getContainerChildAt, getCurrentView and onMeasure all need
        // the container to be present.
        if(getChildCount() > 0) {
            View container = getChildAt(getChildCount() - 1);
            if(container instanceof LinearLayout) {
                return ((LinearLayout) getChildAt(getChildCount() - 1));
            }
            throw new RuntimeException("container is not LinearLayout type");
        }
        
        throw new IllegalStateException("Missing LinearLayout container");
    }

    /**
     * <p>Getter for the children within the scrollable container.</p>
     *
     * @param i The position of the child.
     *
     * @return Child at given position.
     */
    public View getContainerChildAt(int i) {
        return getContainer().getChildAt(i);
    }

    public View getCurrentView() {
        return getContainer().getChildAt(getDisplayedChild());
    }

    /**
     * Example: current 0, as it stands before any snap or after setDisplayedChild(1), reads as 1,
     * and current 15 reads as 12.
     */
    public int getDisplayedChild() {
        //check boundaries
        if(current < minCurrent) return minCurrent;
        else if(current > maxCurrent) return maxCurrent;
        else return current;
    }

    /**
     * Sums the widths of the children before index pos - 1 into loc, while ds keeps only the
     * centring offset of the last of them, then scrolls to loc - ds. Example: view width 1080,
     * child 0 width 0, child 1 width 1080; for pos 3, loc is 1080 and ds is 0, so the view scrolls
     * to 1080 and current becomes 2.
     */
    public void setDisplayedChild(int pos) {
        int ds = 0;
        int loc = 0;
       for(int i=0; i<pos-1;i++) {
           ds = (getWidth() - getContainerChildAt(i).getWidth()) / 2;
           loc+=getContainerChildAt(i).getWidth();
       }
        smoothScrollTo(loc - ds, getScrollY());
        // current is set at once even though the scroll is animated, so getDisplayedChild reports
        // the target straight away.
        current=pos-1;
        // not laid out yet: retry once the layout is done
        if(pos != 0 && loc <=1) setDisplayedChildWithGuarantees(pos);
    }

    /**
     * Registers a listener that reruns the same offset sum on every global layout until the
     * removal test below passes; each call adds its own separate listener.
     */
    public void setDisplayedChildWithGuarantees(final int pos) {
        ViewTreeObserver.OnGlobalLayoutListener listener;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //to set the pos the view will appear.
                int ds = 0;
                int loc = 0;
                for(int i=0; i<pos-1;i++) {
                    ds = (getWidth() - getContainerChildAt(i).getWidth()) / 2;
                    loc+=getContainerChildAt(i).getWidth();
                }
                // The scroll is skipped while every preceding width is still zero.
                if(pos != 0 && loc != 0) smoothScrollTo(loc - ds, getScrollY());

                // The listener is removed after a pass with real widths, or when only zero-width
                // buffers precede the target; otherwise it stays and runs again on the next layout.
                if (pos != 0 && (loc > 1 || pos == 1
                        || (pos == 2 && getContainerChildAt(0).getLayoutParams().width == 0))) {

                    getContainer().getChildAt(pos);

                    // The removal method was renamed at Jelly Bean, so the older name is used
                    // below that level.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    public void smoothScrollToItemAt(int position) {
        setDisplayedChild(position);
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cached orientation drives onMeasure; postInvalidate requests a redraw on the UI
        // thread.
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the children first. The widths written below go into layout
        // params and take effect on the next layout, and setMeasuredDimension overrides the size
        // the super call chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!tablet) {

            // In phone portrait, both buffers are collapsed to zero and each page takes the scroll
            // view's current width, so one page fills the screen.
            if (isPortrait) {
                int width = 0;

                getContainerChildAt(0).getLayoutParams().width = width;
                getContainerChildAt(getContainer().getChildCount() - 1).getLayoutParams().width = width;

                for (int i = 1; i < getContainer().getChildCount() - 1; i++) {
                    width += getWidth();
                    View container = getContainerChildAt(i);
                    container.getLayoutParams().width = getWidth();
                }

                //size taken from the widthMeasureSpec, i.e. from the parent's measures
                View v = getContainerChildAt(1);
                // The view is made square, using the width the parent offers, only when the first
                // page is a BoardView.
                if (v instanceof BoardView) {
                    float pixelsSpace = MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(Math.round(pixelsSpace), Math.round(pixelsSpace));
                }
            } else {
                int pixelsSpace = MeasureSpec.getSize(heightMeasureSpec);
                getContainerChildAt(0).getLayoutParams().width = 0;
                getContainerChildAt(getContainer().getChildCount() - 1).getLayoutParams().width = 0;

                // Integer steps from the offered height; for a height of 1100, this gives 1100 /
                // 11 = 100, times 9 is 900, divided by 5 is 180, times 10 is 1800, so each page
                // and the view are 1800 wide and 1100 high.
                int width = (pixelsSpace / 11 * 9) / 5 * 10;
                for (int i = 1; i < getContainer().getChildCount() - 1; i++) {
                    getContainerChildAt(i).getLayoutParams().width = width;
                }
                setMeasuredDimension(width, pixelsSpace);
            }
        } else {

            int pixelsSpaceHeight = MeasureSpec.getSize(heightMeasureSpec);
            int pixelsSpace = MeasureSpec.getSize(widthMeasureSpec);
            View v = getContainer().getChildAt(1);
            // With a BoardView, the left buffer is 10 dp plus the offered height and the right
            // buffer is 40 percent of the offered width; the pages keep their widths.
            if (v instanceof BoardView) {
                //left buffer
                getContainerChildAt(0).getLayoutParams().width = (int) Utils.dp2px(getContext(),10) + pixelsSpaceHeight;
                //right view
                getContainerChildAt(getContainer().getChildCount() - 1).getLayoutParams().width = (int) (pixelsSpace * 0.40f);
            }
            // With a JPBoardView, the page width comes from the same height formula as the phone
            // landscape case. The left buffer is 70 dp less than the first page's width as it
            // stood before the loop below sets it.
            if (v instanceof JPBoardView) {
                pixelsSpace = (pixelsSpaceHeight / 11 * 9) / 5 * 10;
                //left buffer
                getContainerChildAt(0).getLayoutParams().width = getContainerChildAt(1).getLayoutParams().width - (int) Utils.dp2px(getContext(), 70);
                //right view
                getContainerChildAt(getContainer().getChildCount() - 1).getLayoutParams().width = (int) (pixelsSpace * 0.40f);

                for (int i = 1; i < getContainer().getChildCount() - 1; i++) {
                    getContainerChildAt(i).getLayoutParams().width = pixelsSpace;

                }

            }
            // The view takes the offered height, and as its width either the offered width for a
            // BoardView or the computed page width for a JPBoardView.
            setMeasuredDimension(Math.round(pixelsSpace), Math.round(pixelsSpaceHeight));
        }
    }

    // Snaps to the nearest child view when a drag ends.
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // onScroll runs inside this call for the same event, so a veto from onPreDrag is seen
            // just below. The field starts false, so the first event after construction is
            // swallowed the same way.
            gestureDetector.onTouchEvent(event);
            if(!shouldContinue) {
                shouldContinue = true;
                // Returning true consumes the event, so the scroll view does not move for it.
                return true;
            }

            boolean handledHere = true;

            // Up and cancel are always consumed here, so the scroll view's own handling of them
            // does not run and the snap animation alone sets the final position; other actions
            // return false and scroll normally.
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                int scrollDest = 0;

                // After each pass, scrollDest is the right edge of child i, and the snap acts on
                // the child whose span contains the centre of the visible area. Example: width
                // 1080, children 0, 1080 and 1080 wide, scroll 1500, so the centre is 2040. Child
                // 2 spans 1080 to 2160. Its right edge is 660 from the scroll position and its
                // left edge 420, so the view snaps to 2160 - 1080 - 0 = 1080 and current becomes
                // 2.
                for(int i = 0; i < getContainer().getChildCount(); i++)
                {
                    //add width
                    scrollDest += getContainerChildAt(i).getWidth();
                    int scrollMiddleOfView = getScrollX()+(getWidth()/2);
                    int scrollToMiddle = (getWidth()- getContainerChildAt(i).getWidth())/2;
                    //snap only within the view that contains the middle of the visible area
                    if(scrollDest>= scrollMiddleOfView && scrollMiddleOfView >= scrollDest-getContainerChildAt(i).getWidth()) {
                        /*
                        Snap to the next view if the end of this view is at least as close to the
                        scroll position as its start, otherwise snap back to this view.
                         */
                        if(Math.abs(scrollDest-getScrollX()) <= Math.abs(scrollDest-getContainerChildAt(i).getWidth() - getScrollX())
                            && i != getContainer().getChildCount() - 1) {
                            // Centres the following child, using child i's width as the centring
                            // offset.
                            slowSmoothScrollTo(scrollDest - scrollToMiddle);
                            current = i + 1;

                            if (listener != null)
                                listener.onPostDrag(current);

                            return handledHere;
                        }
                        else if(i<minCurrent) {
                            //for left screen
                            slowSmoothScrollTo(scrollDest - scrollToMiddle);
                            // The child at index 0, below minCurrent, never counts as a page, so
                            // current is raised to minCurrent.
                            current = minCurrent;
                        }
                        else {
                            // Snaps back so that child i is centred.
                            slowSmoothScrollTo(scrollDest-getContainerChildAt(i).getWidth() - scrollToMiddle);
                            current = i;
                        }

                        if (listener != null)
                            listener.onPostDrag(current);

                        return handledHere;
                    }
                }

                return handledHere;
            }

            return false;
        }
    };

    private void slowSmoothScrollTo(int xpos) {

        // Above API level 10, the scroll is animated over 800 ms through the scrollX property;
        // older devices use the platform's own smooth scroll instead.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollX", xpos).setDuration(800);
            anim.start();
        } else {
            this.smoothScrollTo(xpos, 0);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only drags more horizontal than vertical reach onPreDrag; others return false, so
            // the detector does not claim them.
            boolean scroll = Math.abs(distanceX) > Math.abs(distanceY);
            if(scroll) {
                shouldContinue = true;
                // The detector reports distanceX as previous minus current position, so true means
                // the finger moved left.
                boolean direction = distanceX > 0;
                if(listener != null)
                    shouldContinue = listener.onPreDrag(direction);
            }
            return scroll;
        }
    }

    /**
     * onPreDrag can block a horizontal drag by returning false; onPostDrag receives the page index
     * stored after a snap.
     */
    public interface OnDragListener {

        public boolean onPreDrag(boolean direction);

        public void onPostDrag(int current);
    }
}
