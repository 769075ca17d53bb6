package de.brareza.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * This class is used to keep 1..N CheckableButtons in one layout, making sure only one of them is
 * checked and notifying a listener about the checked View.
 *
 */
public class CheckableGroup extends LinearLayout implements CheckableButton.OnCheckedChangeListener {

	/**
	 * OnCheckedChangeListener
	 * 
	 * @see OnCheckedChangeListener
	 */
	private OnCheckedChangeListener groupChangeListener;
	
	/**
	 * This list stores all CheckableButton child-views, including nested ones.
	 * 
	 *  @see CheckableButton
	 */
	private ArrayList<CheckableButton> checkables = new ArrayList<CheckableButton>();
	
	/**
	 * Delegates to the three-argument constructor with no attributes and default style 0.
	 */
	public CheckableGroup(Context context) {
		this(context,null,0);
	}
	
	public CheckableGroup(Context context, AttributeSet attrs) {
		this(context,attrs,0);		
	}
	
	/**
	 * defStyle is accepted but not passed on; only context and attrs reach LinearLayout.
	 */
	public CheckableGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	/**
	 * This method is used to add a view to the parent-layout. In this case we need the inserted
	 * view to look for into the view-hierarchy. In case we have found any CheckableButton we will
	 * store this view in the checkables-list. We need this list later to uncheck all views except
	 * the current checked View.
	 * 
	 * @param child
	 * 		The view which is to be added.
	 * @param index
	 * 		At which position in the list of the layout the view should be added.
	 * @param params
	 * 		Some layout parameters like width, height,..
	 * 
	 * @see ViewGroup#addView(View, int, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The child is attached before it is scanned, so a child that the layout rejects is never
		// registered as a checkable.
		super.addView(child, index, params);
		// Only views added through this overload are scanned; buttons added later inside an
		// already attached ViewGroup are not found.
		addToCheckableButtons(child);
	}

	/**
	 * Checks the given view, unchecks all other stored views and notifies the group listener.
	 * 
	 * @param checkedView
	 * 		The view which has been checked.
	 */
	public void onCheckedChanged(CheckableButton checkedView) {
		// Iterates every registered button so the group ends with exactly the checked one set; a
		// button registered twice gets set twice and notifies the listener twice.
		for (CheckableButton view : checkables) {
			if (view == checkedView) {
				checkedView.setChecked(true);
				// The listener is notified once per matching entry, and only after that button has
				// been set checked.
				if (groupChangeListener != null) {
					groupChangeListener.onCheckedChanged(view);
				}
			} else
				view.setChecked(false);
		}
	}
	
	/**
	 * Sets a listener that must be called when the checked value of the Checkable Views changes.
	 * 
	 * @param listener
	 * 		On this listener the listener's {@link CheckableGroup.OnCheckedChangeListener#onCheckedChanged} 
	 * 		must be called when the checked value changes.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		groupChangeListener = listener;
	}
	
	/**
	 * Recursive search for CheckableButtons.
	 * 
	 * @param child
	 * 		Is from the type ViewGroup so maybe we can find some CheckableButtons in it
	 * 		and add them to the checkables list.
	 */
	private void addChildren(ViewGroup child) {
		// Recurses into nested groups, so a CheckableButton at any depth under the added child
		// joins this group.
		for (int i = 0; i < child.getChildCount(); i++) {	
			addToCheckableButtons(child.getChildAt(i));	
		}
	}
	
	/**
	 * This method adds a View to the checkables-list if it is a CheckableButton.
	 * If it is a ViewGroup its children will be searched recursively.
	 * 
	 * @param child
	 */
	private void addToCheckableButtons(View child) {
		if (child instanceof CheckableButton) {
			CheckableButton checkableButton = (CheckableButton) child;
			// The group becomes the button's listener, replacing any listener set on it earlier.
			checkableButton.setOnCheckedChangeListener(this);
			checkables.add((CheckableButton) child);	
		}
		else {
			if (child instanceof ViewGroup) {
				addChildren((ViewGroup) child);
			}					
		}
	}
	
	/**
	 * This interface gets called whenever the checked value of a Checkable View changes.
	 * 
	 *
	 */
	public interface OnCheckedChangeListener {
		/**
		 * Method must be implemented by the working class.
		 * 
		 * @param checkedView
		 * 			The checkedView is the new checked view.
		 */
		public void onCheckedChanged(View checkedView);
	}
}
