/*
 * Turns a table of CheckBoxes into a picker that lets at most max boxes be checked, with max read
 * from the layout attributes. Views added to the table are searched recursively for CheckBoxes.
 * Each one found gets this layout as its click listener and is kept in checkables. onClick keeps a
 * running count in checkedItems and refuses a check beyond the limit, and every change of that
 * count is reported to the optional listener.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;

import de.brareza.app.R;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;
import java.util.List;

public class LottoTableLayout extends TableLayout implements View.OnClickListener {
    
    /**
     * Upper limit for checked boxes; it stays 1 when the layout attribute is absent.
     */
    public int max = 1;
    /**
     * Running count kept by onClick, clearSelected and setCheckedItems rather than read from the
     * boxes; it decides whether a new check is allowed and is the value the listener receives.
     */
    private int checkedItems = 0;
    
    private OnCheckedChangeListener groupChangeListener;
    
    private List<CheckBox> checkables = new ArrayList<CheckBox>();
    
    public LottoTableLayout(Context context) {
        this(context, null);
    }

    public LottoTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Rows and other groups added through this overload are walked, so nested CheckBoxes are
        // registered as well.
        super.addView(child, params);
        setOnClickListener(child);
    }

    public void clearSelected() {
        for(CheckBox button : checkables) {
            if(button.isChecked())
                button.setChecked(false);
        }
        checkedItems = 0;
        if(groupChangeListener != null)
            groupChangeListener.onCheckedChanged(checkedItems);
    }
    
    /**
     * Recounts the checked boxes directly, so the result can differ from the running counter when
     * boxes were changed with setChecked, which does not go through onClick.
     */
    public int getCheckedItems() {            
        return getNumberOfSelectedItems();
    }
    
    /**
     * Lets a caller bring the counter in line after checking boxes in code, since such changes
     * bypass onClick; the boxes themselves are left untouched.
     */
    public void setCheckedItems(int numberOfSelected) {
    	checkedItems = numberOfSelected;
    	if(groupChangeListener != null)
            groupChangeListener.onCheckedChanged(checkedItems);
    }
   
    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked already shows the new
     * state. Example with max 6 and six boxes counted: clicking a seventh box leaves it checked,
     * the test 6 < 6 fails, the unchecked branch is skipped, and the else branch unchecks it again
     * without notifying the listener.
     */
    public void onClick(View v) {
        if(v instanceof CheckBox) {

            CheckBox checkedView = (CheckBox) v;
            if(checkedView.isChecked() && checkedItems < max) {
                    checkedItems++;
                    if(groupChangeListener != null)
                        groupChangeListener.onCheckedChanged(checkedItems);
            }
            else if(!checkedView.isChecked()) {
                checkedItems--;
                if(groupChangeListener != null)
                    groupChangeListener.onCheckedChanged(checkedItems);
            }
            else {
            	// limit reached: undo the check
            	checkedView.setChecked(false);
            }
        }
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        groupChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int checkedItems);
    }
    
    private int getNumberOfSelectedItems() {
        int numberOfSelected = 0;
        for (CheckBox button : checkables) {
            if(button.isChecked())
                numberOfSelected++;
        }
        return numberOfSelected;
    }
    
    private void init(Context context, AttributeSet attributeSet) {
        // Only the attribute at index 0 of the LottoTable styleable is handled; getIndex yields
        // only the attributes actually set in the layout.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.LottoTable);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            switch(attr) {
                case 0: 
                    max = a.getInt(attr, 1);
                    L.d("max = " + max);
                    break;
                default:
                break;
            }
        }
        // Returns the TypedArray to the shared pool, so it must not be used after this line.
        a.recycle(); 
    }
    
    private void setListenerForChildren(ViewGroup child) {
    	for (int i = 0; i < child.getChildCount(); i++) {	
    		setOnClickListener(child.getChildAt(i));	
    	}	
    }
    
    private void setOnClickListener(View child) {
    	if (child instanceof CheckBox) {
    		CheckBox checkboxButton = (CheckBox) child;
    		checkboxButton.setOnClickListener(this);
    		checkables.add((CheckBox) child);
    	}
    	else {
    		if (child instanceof ViewGroup) {
    			setListenerForChildren((ViewGroup) child);
    		}					
    	}		
    }
}
